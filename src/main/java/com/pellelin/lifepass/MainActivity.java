/*
 * Hosts a full-screen WebView that shows a remote web app behind a progress dialog until the first
 * page finishes loading. On start it loads the URL saved in UserStore; if none is saved, myThread
 * fetches one from the server off the main thread and posts message 3 to handler, which loads it
 * on the UI thread and stores it when err_code is 2. The WebChromeClient drives the dialog text
 * and its dismissal through messages 2 and 1. The back key walks WebView history first, then needs
 * a second press within 800 ms to exit.
 */
package com.pellelin.lifepass;

import android.app.ActionBar;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import com.pellelin.app100000914.CustomProgressDialog;
import com.pellelin.app100000914.NetUtil;
import com.pellelin.app100000914.UserStore;

public class MainActivity extends Activity {
	
	WebView mWebView;
	int mProgress;
	private String myUrl;
	private int err_code;
	boolean isfirstAdd = true;
	int index = 0;
	private UserStore store;
	private NetUtil mNetUtil;
	private static long firstTime = 0; // 退出程序标识用
	CustomProgressDialog progressDialog;

	/**
	 * Created with the activity on the main thread, so messages sent from myThread are handled
	 * where the WebView and dialog may be touched: 1 hides the dialog, 2 shows the latest
	 * mProgress, 3 loads myUrl.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				break;
			case 2:
				updateProgressContent("正在加载...(" + mProgress + "%)");
				break;
			case 3:
				mWebView.loadUrl(myUrl);
				// 保存当前URL到本地
				if ((myUrl != null && !myUrl.equals(""))
						&& err_code == 2) {
					store.putString("url", myUrl);
					store.commit();
				}
				break;
			default:
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayShowCustomEnabled(false);
		}
		setContentView(R.layout.activity_main);
		store = new UserStore(this);
		mNetUtil = new NetUtil(this);
		progressDialog = new CustomProgressDialog(this);
		showProgressDialog("正在进入系统...", false);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		String ua = webSettings.getUserAgentString();
		// 允许字段缩放
		webSettings.setBuiltInZoomControls(true);
		// 在UA中加入应用标识
		webSettings.setUserAgentString(ua + ";pigcmso2owebapp 1.0");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 自动保存表单数据
		webSettings.setSaveFormData(true);
		// 启动JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存
		// 开启地理位置支持
		webSettings.setGeolocationEnabled(true);
		// 支持缩放
				webSettings.setSupportZoom(true);
		// 初始化缩放比例
		mWebView.setInitialScale(70);
		// 水平滚动条覆盖在内容上，并隐藏水平滚动条
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		// 滚动条风格：覆盖在网页外侧
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The first two callbacks are skipped, and isfirstAdd turns false at the first
				// 100%, so only the first page load updates the dialog; each delayed message 2
				// shows whatever mProgress holds 200 ms later.
				index++;
				if (isfirstAdd) {
					if (index > 2) {
						mProgress = newProgress;
						handler.sendEmptyMessageDelayed(2, 200);
					}
				}
				// Runs for every page that reaches 100, but hideProgressDialog does nothing once
				// the dialog is already dismissed.
				if (newProgress == 100) {
					updateProgressContent("正在加载...(" + newProgress + "%)");
					handler.sendEmptyMessageDelayed(1, 100);
					isfirstAdd = false;
				}
			}

			@Override 
			public void onGeolocationPermissionsShowPrompt(String origin,  
                    GeolocationPermissions.Callback callback) { 
				// The stored URL, or myUrl when nothing is stored, is passed along with origin and
				// callback before the default handling runs.
				com.pellelin.app100000914.MyApplication.promptLocation(MainActivity.this,
						store.getString("url", myUrl), origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback); 
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("MainActivity", description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every link inside this WebView; returning true tells WebView the load was
				// already handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that page load instead of continuing.
				handler.cancel();
			}

		});

		// 先从本地读取URL，没有时再从服务器端获取
		String url = store.getString("url", null);
		// An empty stored string counts as missing and triggers a server lookup.
		if (url != null && !url.equals("")) {
			mWebView.loadUrl(url);
		} else {
			new myThread().start();
		}
	}
	
	/**
	 * Reads the "url" key from url.properties on the classpath and returns it trimmed, for use as
	 * the id query parameter.
	 */
	private String getAppId(){
		Properties prop = new Properties();
		InputStream in= MainActivity.class.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop.getProperty("url").trim();
		
	}

	/**
	 * Does the network request off the UI thread and writes err_code and myUrl before posting
	 * message 3, so the handler sees both values.
	 */
	class myThread extends Thread {
		@Override
		public void run() {
			String getUrl = "https://app-service.example/api/getAppUrl.php?id=" + getAppId();
			String result = mNetUtil.executePost(getUrl);
			// 解析获取的数据
			try {
				// A null reply becomes an empty string, which JSONObject rejects, so the catch
				// branch picks the default page.
				JSONObject jsonObject = new JSONObject(result == null ? "" : result);
				// 获取错误代码
				err_code = jsonObject.optInt("err_code");
				// 获取URL
				myUrl = jsonObject.optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				// 如果数据解析失败，进入默认首页
				myUrl = "http://www.vendor.example";
			} finally {
				// Sent from finally so a page is loaded whether parsing succeeded or failed.
				handler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.mWebView.canGoBack()) {
			mWebView.goBackOrForward(-1);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long secondTime = System.currentTimeMillis();
				// Example: a press at t=1000 shows the toast and records 1000; a press at 1500 is
				// 500 ms later and exits; a press at 2000 instead shows the toast again.
				if (secondTime - firstTime > 800) {
					// 双击退出
					Toast.makeText(MainActivity.this, "再按一次退出程序...",
							Toast.LENGTH_SHORT).show();
					firstTime = secondTime;// 更新firstTime
					return true;
				} else {
					System.exit(0);
				}
			}
			// Keys other than back get default handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Does not call super, so no view or WebView state is saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}

	public void showProgressDialog(String content, boolean cancelable) {
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void updateProgressContent(String content) {
		if (progressDialog != null) {
			progressDialog.setMessage(content);
		}
	}

	/**
	 * 隐藏ProgressDialog
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Also clears the window's indeterminate progress indicator.
		setProgressBarIndeterminateVisibility(false);
	}



}
