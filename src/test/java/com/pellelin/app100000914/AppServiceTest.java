/*
 * Runs MainActivity against a local HTTPS app service in a separate JVM and checks the
 * first-start, later-start and service-down paths. The process is started before each test and
 * killed after it, and the service-down test kills it early. The expected first-start url is found
 * in two steps: the value under url in the app's url.properties is looked up as a key in the
 * service's data file. The stored url is read back through a UserStore on the Robolectric
 * application, the same preferences the activity writes.
 */
package com.pellelin.app100000914;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app asks the app service (the stand-in in stubs/, started here) which page to
 * show. Needs app-service.example pointed at 127.0.0.1, as the README's command does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
	Process standIn;

	@Before
	public void startStandIn() throws Exception {
		// Launches the service's single source file with the JDK running the tests, passing its
		// data file and key store; inheritIO sends its output to the test log.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/appservice/AppService.java", "stubs/appservice/apps.properties",
				"target/app-service.p12").inheritIO().start();
		// Polls port 443 every 100 ms until a connection opens, so tests begin only once the
		// service listens; after 301 failed tries, about 30 s, the last IOException fails the
		// setup.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", 443)) {
				return;
			} catch (java.io.IOException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopStandIn() throws Exception {
		standIn.destroy();
		// Waiting for the process to end means port 443 is released before the next test's setup
		// starts a new one.
		standIn.waitFor();
	}

	/**
	 * Returns null when the key is absent; a missing file throws FileNotFoundException.
	 */
	static String load(String name, String key) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(name)) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	UserStore store() {
		return new UserStore(RuntimeEnvironment.getApplication());
	}

	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartLoadsAndStoresTheServiceUrl() throws Exception {
		String expected = load("stubs/appservice/apps.properties", load("src/main/resources/url.properties", "url"));
		assertNotNull(expected);
		// awaitLoadedUrl idles the main looper, so the service's answer has up to 30 s to reach
		// the WebView.
		assertEquals(expected, Launch.awaitLoadedUrl(start().mWebView));
		assertEquals(expected, store().getString("url", null));
	}

	@Test
	public void laterStartLoadsStoredUrlWithoutRequest() throws Exception {
		UserStore store = store();
		// The url must be committed before start, because the activity reads it while being
		// created.
		store.putString("url", "http://shop.example/kept");
		store.commit();
		MainActivity activity = start();
		// The stored url is already loaded by the time setup returns.
		assertEquals("http://shop.example/kept", shadowOf(activity.mWebView).getLastLoadedUrl());
		// The pause and idle let any background request finish and post its result; the url still
		// being the stored one shows no service answer replaced it.
		Thread.sleep(1000);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("http://shop.example/kept", shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void serviceDownLoadsDefaultPageAndStoresNothing() throws Exception {
		// Stops the service before the activity starts, so its request cannot connect.
		stopStandIn();
		assertEquals("http:\\www.appvendor.example", Launch.awaitLoadedUrl(start().mWebView));
		// A failed request leaves the store empty.
		assertNull(store().getString("url", null));
		// A second MainActivity, from package com.pellelin.lifepass, is found by the same
		// R.id.webview and must fall back to its own default url.
		com.pellelin.lifepass.MainActivity copy = Robolectric.buildActivity(com.pellelin.lifepass.MainActivity.class).setup().get();
		assertEquals("http://www.vendor.example", Launch.awaitLoadedUrl((WebView) copy.findViewById(R.id.webview)));
	}
}
