/*
 * Builds whichever launcher activity the package manager names for the app, waits for its first
 * url, then feeds the WebView's chrome client progress 0, 25, 50, 75 and 100. Each step is
 * followed by 250 ms of looper time, so work the app posts with a delay, such as closing the
 * dialog, runs before the next step. awaitLoadedUrl is shared with AppServiceTest, which uses it
 * to wait for urls that arrive only after a network answer.
 */
package com.pellelin.app100000914;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's Application and launcher activity,
 * with the WebView's page load reported as an engine would, and prints what the app shows.
 * Not a test (surefire leaves it out); the README's start command runs it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Runs the main looper until the WebView has been given a url, at most 30 s. */
	static String awaitLoadedUrl(WebView web) throws InterruptedException {
		// 600 rounds of 50 ms make the 30 s limit; idling after each sleep runs results posted by
		// background threads. A null return means no url was loaded in time.
		for (int i = 0; i < 600 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast assumes the launcher is MainActivity, since mWebView and progressDialog are
		// read from it; another launcher class would throw ClassCastException.
		MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
		WebView web = activity.mWebView;
		String url = awaitLoadedUrl(web);
		for (int progress = 0; progress <= 100; progress += 25) {
			shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		// Read after the final step at 100, so the printed text and showing state are those left
		// once loading ends.
		TextView msg = (TextView) activity.progressDialog.findViewById(R.id.progress_dialog_msg);
		System.out.println("Application: " + app.getClass().getName() + ", activity: " + main.getName());
		System.out.println("WebView loaded: " + url);
		System.out.println("Dialog: " + msg.getText() + (activity.progressDialog.isShowing() ? " (showing)" : " (closed)"));
		System.out.println("Stored url: " + new UserStore(app).getString("url", null));
	}
}
