/*
 * Hosts the app as a full-screen WebView behind a progress dialog. onCreate configures the
 * WebView, then loads the URL cached in UserStore under "url"; if none is cached, myThread asks a
 * service for it using the id read from /url.properties and posts message 3 to the handler. The
 * handler runs on the main thread and also takes messages 2 (update the percent text) and 1
 * (dismiss the dialog), which the WebChromeClient posts as a page loads. The back key walks the
 * page history first, then needs a second press within 800 ms to exit.
 */
package com.pellelin.app100000914;

import android.app.ActionBar;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
  private NetUtil mNetUtil;
	private UserStore store;
	WebView mWebView;
	/**
	 * isfirstAdd and index together limit percent updates to the first page load, starting from
	 * its third progress callback.
	 */
	boolean isfirstAdd = true;
	int index = 0;
	int mProgress;
	private String myUrl;
	private int err_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers in the shared list so MyApplication.finishAllActivity and finishTarget can
		// reach this activity.
		MyApplication.aliveActivitys.add(this);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActionBar ab = getActionBar();
		if(ab!=null){
			ab.hide();
			ab.setDisplayShowCustomEnabled(false);
		}
		setContentView(R.layout.activity_main);
		store = new UserStore(this);
		mNetUtil = new NetUtil(this);
		// Created before showProgressDialog, which uses progressDialog without a null check.
		progressDialog = new CustomProgressDialog(this);
		showProgressDialog("正在进入系统...", false);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		String ua = webSettings.getUserAgentString();
		webSettings.setBuiltInZoomControls(true);
		// Appends a fixed token to the default user agent, so every request from the pages carries
		// it.
		webSettings.setUserAgentString(ua+";pigcmso2owebapp 1.0");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setGeolocationEnabled(true);
		webSettings.setSupportZoom(true);
        mWebView.setInitialScale(70);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {
          index++;
          // Example: the callbacks with index 1 and 2 are ignored; from index 3 on, the latest
          // progress goes into mProgress and message 2 fires 200 ms later, so a delayed message
          // shows the newest value.
          if (isfirstAdd && index > 2) {
                mProgress = progress;
                handler.sendEmptyMessageDelayed(2, 200);
              }
          // At 100 the text shows 100% at once and message 1 hides the dialog 100 ms later.
          // Clearing isfirstAdd stops percent updates for later pages. Later loads still post
          // message 1, which does nothing once the dialog is gone.
          if (progress == 100) {
             updateProgressContent("正在加载...("+progress+"%)" );
             handler.sendEmptyMessageDelayed(1, 100);
             isfirstAdd = false;
          }

      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin,
          GeolocationPermissions.Callback callback) {
        // The page origin is checked against the cached URL, or against myUrl when nothing is
        // cached yet.
        MyApplication.promptLocation(MainActivity.this, store.getString("url", myUrl), origin, callback);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
      }

    });
		mWebView.setWebViewClient(new WebViewClient() {

		    @Override
          public void onReceivedError(WebView view, int errorCode,
              String description, String failingUrl) {
		       Log.i("MainActivity",description);
          }
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      // Every link loads in this same WebView. Returning true marks the navigation as
		      // handled.
		      view.loadUrl(url);
		      return true;
				}
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any certificate error stops the load. There is no path that proceeds.
					handler.cancel();// 证书无效时拒绝加载
				}
			});
		
		String murl = store.getString("url", null);
		// An empty stored value is treated the same as a missing one, which triggers the lookup.
		if(murl == null || murl.equals("")) {
		   new myThread().start();
		} else {
		  mWebView.loadUrl(murl);
		}
		
	}
	class myThread extends Thread {
	  @Override
	  public void run() {
      String url = "https://app-service.example/api/getAppUrl.php?id=" + getAppId();
      // Runs on this worker thread because the request blocks. The result reaches the WebView only
      // through the handler.
      String data = mNetUtil.executePost(url);
      try {
          // A null response becomes "", which makes JSONObject throw and takes the catch branch.
          JSONObject jsonObject = new JSONObject(data == null ? "" : data);
          // optInt yields 0 and optString yields "" when the key is absent.
          err_code = jsonObject.optInt("err_code");
          myUrl = jsonObject.optString("url");
      } catch (JSONException e) {
          e.printStackTrace();
          myUrl="http:\\www.appvendor.example";
      } finally {
          // Message 3 is sent in every case, so a load is always attempted after the lookup.
          handler.sendEmptyMessage(3);
      }
	  }
	}
	private String getAppId(){
	  Properties prop = new Properties();
	  // The trimmed value of the "url" property in this classpath resource becomes the id query
	  // parameter.
	  InputStream inputStream = MainActivity.class.getResourceAsStream("/url.properties");
    try {
      prop.load(inputStream);
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    String url = prop.getProperty("url").trim();
    return url;
	};
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch the WebView and dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			  hideProgressDialog();
				break;
			case 2:
				updateProgressContent("正在加载...("+mProgress+"%)" );
				break;
      case 3:
        mWebView.loadUrl(myUrl);
        // Only a non-empty URL with err_code 2 is stored. Anything else leaves the store empty, so
        // the next launch asks the service again.
        if(myUrl!= null && !myUrl.equals("") && err_code == 2){
          store.putString("url", myUrl);
          store.commit();
        }
       
        break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
      mWebView.goBackOrForward(-1);  
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				long secondTime = System.currentTimeMillis();
				// Example: a press at t shows the toast and records t. Another press at t+500 is
				// within 800 ms and exits; at t+900 the toast shows again. firstTime is static, so
				// it persists across activity instances in the process.
				if (secondTime - firstTime > 800) {
					Toast.makeText(MainActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT)
							.show();
					firstTime = secondTime;
					return true;
				} else {
					System.exit(0);
				}
			}
		return super.onKeyDown(keyCode, event);
	}

	private static long firstTime = 0;
	CustomProgressDialog progressDialog;

	
	/**
	 * No super call, so no view or WebView state goes into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  
	}
	
	/**
	 * 显示自定义ProgressDialog.
	 * 
	 * @param content
	 *            内容
	 */
	public void showProgressDialog(String content, boolean cancelable) {
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * 更新ProgressDialog中的内容.
	 * 
	 * @param content
	 *            内容
	 */
	public void updateProgressContent(String content) {
		if (null != progressDialog) {
			progressDialog.setMessage(content);
		}
	}

	/**
	 * 关闭ProgressDialog
	 */
	public void hideProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		this.setProgressBarIndeterminateVisibility(false);
	}


	
}
