/*
 * Each test starts MainActivity with a url already committed in UserStore, so the activity takes
 * the later-start path and loads that url without asking the service. The tests then call the
 * WebViewClient and WebChromeClient that the activity installed, reached through Robolectric's
 * WebView shadow. They check the progress dialog, page loads, SSL and geolocation handling and the
 * back key. dialogText reads the dialog's message view directly, so it reflects each
 * onProgressChanged call.
 */
package com.pellelin.app100000914;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The app's screen, started as a later start (a url is stored). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String STORED = "http://shop.example/stored";
	MainActivity activity;

	@Before
	public void startWithStoredUrl() {
		// The url must be stored before buildActivity, since the activity reads it during
		// creation.
		UserStore store = new UserStore(RuntimeEnvironment.getApplication());
		store.putString("url", STORED);
		store.commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	String dialogText() {
		return ((TextView) activity.progressDialog.findViewById(R.id.progress_dialog_msg)).getText().toString();
	}

	@Test
	public void startShowsDialogAndConfiguredWebView() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// MyApplication's static screen fields must be set once the app has started.
		assertTrue(MyApplication.screenWidth > 0 && MyApplication.screenHeight > 0);
		assertTrue(MyApplication.screenDensity > 0);
		assertTrue(activity.progressDialog.isShowing());
		assertEquals("正在进入系统...", dialogText());
		assertTrue(activity.mWebView.getSettings().getUserAgentString().endsWith(";pigcmso2owebapp 1.0"));
		assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
		assertTrue(activity.mWebView.getSettings().getBuiltInZoomControls());
		assertEquals(STORED, shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void progressUpdatesDialogThenClosesIt() {
		WebView web = activity.mWebView;
		// Progress below 100 rewrites the message with the percentage but keeps the dialog open,
		// even after 300 ms of looper time; only the last value, 45, remains in the text.
		for (int progress : new int[] {10, 20, 45}) {
			shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("正在加载...(45%)", dialogText());
		assertTrue(activity.progressDialog.isShowing());

		// At 100 the text changes at once, while closing is only checked after 300 ms of looper
		// time, so a delayed dismiss within that window passes.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("正在加载...(100%)", dialogText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void browsingStaysInWebView() {
		WebView web = activity.mWebView;
		// Returning true means the client itself loaded the new url in this WebView instead of
		// leaving it to the system.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/next"));
		assertEquals("http://shop.example/next", shadowOf(web).getLastLoadedUrl());

		boolean[] cancelled = {false};
		// A null SslError is passed; the check is only that the handler is cancelled rather than
		// told to proceed.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);

		String[] granted = {null};
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				granted[0] = origin + (allow ? " allowed" : " refused");
			}
		};
		// The shop.example origin is answered at once with allow; other.example instead gets an
		// alert dialog and no answer until a button is pressed.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://shop.example/", callback);
		assertEquals("http://shop.example/ allowed", granted[0]);

		granted[0] = null;
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example/", callback);
		assertNull(granted[0]);
		// Pressing the negative button and idling the looper delivers the refusal to the same
		// callback.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://other.example/ refused", granted[0]);
	}

	@Test
	public void backKeyGoesBackThenWarnsBeforeExit() {
		WebView web = activity.mWebView;
		// Two history entries make canGoBack true for the first back key, which goes back once and
		// leaves no earlier entry.
		shadowOf(web).pushEntryToHistory(STORED);
		shadowOf(web).pushEntryToHistory("http://shop.example/next");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(web.canGoBack());

		// No toast yet, because the first back key went back in history instead of warning.
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// With history exhausted, the second press shows the exit toast, consumes the key and does
		// not call goBack again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}
}
