/*
 * Wraps one Apache HttpClient, built in the constructor and shared by every request helper. The
 * executePost and executeGet variants try up to three times and return the UTF-8 body of the first
 * 200 response, or null. download does a single form POST over HttpURLConnection instead. execute
 * returns the raw response, with an optional Range header for resuming. SendRequest makes a ksoap2
 * SOAP 1.1 call. The thread-safe connection manager lets several threads use one instance.
 * Redirects are off, so a 3xx counts as a failed attempt.
 */
package com.pellelin.app100000914;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class NetUtil {
	private String TAG = NetUtil.class.getName();
	private HttpClient mHttpClient;

	public NetUtil(Context context) {
		mHttpClient = getHttpClient();
	}

	/**
	 * Each attempt builds a fresh HttpPost. A non-200 status aborts it and retries, an IOException
	 * is logged and retries, and a 200 ends the loop. Three failures return null, and so does a
	 * 200 with no entity.
	 */
	public String executePost(String url, HashMap<String, String> params) {
		String responseData = null;
		final int RETRY_TIMES = 3;
		// The order of the form fields follows HashMap iteration, which is unspecified.
		CopyOnWriteArrayList<BasicNameValuePair> valuePairs = new CopyOnWriteArrayList<BasicNameValuePair>();
		Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			valuePairs.add(new BasicNameValuePair(key, val));
		}

		for (int i = 0; i < RETRY_TIMES; i++) {
			try {
				HttpPost request = new HttpPost(url);
				// The body is form-urlencoded in UTF-8: {a=1, b=x y} becomes a=1 and b=x+y joined
				// by &.
				request.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
				HttpResponse response = mHttpClient.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode) {
					request.abort();
					Log.e(TAG, url + " code:" + statusCode + " ERROR!");
					continue;
				}
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					responseData = EntityUtils.toString(entity, "UTF-8");
					// Consuming the entity returns the connection to the pool. Without it the
					// connection stays leased.
					entity.consumeContent();
				}
				break;
			} catch (IOException e) {
				Log.e(TAG, url + " ERROR! " + e.getMessage());
			}
		}
		return responseData;
	}

	/**
	 * Sends "param=" plus data as-is, with no encoding, and joins response lines with no
	 * separator: lines "a" and "b" give "ab". A non-200 status returns "", and so does any
	 * exception, after clearing the partial text.
	 */
	public String download(String _url, String data) {
		BufferedReader bufr = null;

		StringBuffer sb = new StringBuffer();
		OutputStream outStream = null;
		try {
			String path = "param=" + data;
			URL url = new URL(_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);// 允许从服务端读取数据，默认为true
			conn.setDoOutput(true);// 允许向服务端写入数据，默认为false
			conn.setRequestMethod("POST");// http请求中的post或get，默认为get
			conn.setUseCaches(false);// 是否缓存数据
			conn.setConnectTimeout(10000);// 设置连接超时的时间以毫秒为单位
			conn.setReadTimeout(10000);// 设置读取数据超时的时间以毫秒为单位

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			outStream = conn.getOutputStream();
			outStream.write(path.getBytes("utf-8")); // 写入请求参数
			outStream.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				bufr = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				String line = null;
				while ((line = bufr.readLine()) != null) {
					sb.append(line);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			sb.setLength(0);
		} finally {
			if (bufr != null) {
				try {
					bufr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Same retry and return rules as the map variant, but the POST carries an empty form body.
	 */
	public String executePost(String url) {
		String responseData = null;
		final int RETRY_TIMES = 3;
		CopyOnWriteArrayList<BasicNameValuePair> valuePairs = new CopyOnWriteArrayList<BasicNameValuePair>();
		for (int i = 0; i < RETRY_TIMES; i++) {
			try {
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
				HttpResponse response = mHttpClient.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode) {
					request.abort();
					Log.e(TAG, url + " code:" + statusCode + " ERROR!");
					continue;
				}
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					responseData = EntityUtils.toString(entity, "UTF-8");
					entity.consumeContent();
				}
				break;
			} catch (IOException e) {
				Log.e(TAG, url + " ERROR! " + e.getMessage());
			}
		}
		return responseData;
	}

	public String executeGet(String url, HashMap<String, String> params) {
		Iterator iter = params.entrySet().iterator();
		String temp = "";
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			// Each pair is prefixed with &, then the first & becomes ?: {id=5, t=a} yields
			// ?id=5&t=a in HashMap order. Keys and values are not URL-encoded.
			temp = temp + "&" + key + "=" + val;
		}
		if (!temp.equals("")) {
			temp = temp.replaceFirst("&", "?");
			url += temp;
		}
		Log.e(TAG, url);
		String responseData = null;
		final int RETRY_TIMES = 3;
		// Same three attempts as executePost: a non-200 aborts and retries, an IOException
		// retries, and exhaustion returns null.
		for (int i = 0; i < RETRY_TIMES; i++) {
			try {
				HttpGet request = new HttpGet(url);
				HttpResponse response = mHttpClient.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode) {
					request.abort();
					Log.e(TAG, url + " code:" + statusCode + " ERROR!");
					continue;
				}
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					responseData = EntityUtils.toString(entity, "UTF-8");
					entity.consumeContent();
				}
				break;
			} catch (IOException e) {
				Log.e(TAG, url + " ERROR! " + e.getMessage());
			}
		}
		return responseData;
	}

	public HttpResponse execute(String url) {
		return execute(url, 0);
	}

	public HttpResponse execute(String url, long index) {
		HttpResponse response = null;
		HttpGet request = new HttpGet(url);
		// A positive index asks for the rest of the resource: 1024 sends "bytes=1024-". The raw
		// response is returned, or null on IOException, and the caller must consume its entity.
		if (index > 0) {
			request.addHeader("Range", "bytes=" + index + "-");
		}

		try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			Log.e(TAG, url + " execute error :" + e.getMessage());
		}
		return response;
	}

	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
		// 115000 ms applies to connecting, to waiting on socket reads, and, via
		// ConnManagerParams.setTimeout, to waiting for a pooled connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, 115000);
		HttpConnectionParams.setSoTimeout(httpParams, 115000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, false);
		// At most 20 connections per host and 1000 in total across the pool.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		connPerRoute.setDefaultMaxPerRoute(20);
		ConnManagerParams
				.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		ConnManagerParams.setTimeout(httpParams, 115000);
		ConnManagerParams.setMaxTotalConnections(httpParams, 1000);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpProtocolParams.setUserAgent(httpParams, "Apache-HttpClient/Android");
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// https uses the library's default SSLSocketFactory on port 443.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(manager,
				httpParams);
		return httpClient;
	}

	public String SendRequest(String soapAction, SoapObject req, String URL)// 建立信封Soap1.1
	{
		// Returns "" when the transport or XML parsing fails. A SOAP fault is logged and also
		// leaves "".
		String rsp = "";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = req;
		// dotNet selects the .NET style of SOAP encoding. The MarshalBase64 registration that
		// follows lets byte[] arguments go out as base64.
		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;

		final AndroidHttpTransport ht = new AndroidHttpTransport(URL);
		ht.debug = false;
		(new MarshalBase64()).register(envelope); // 只有这样很复杂的发送才可以发送
													// Byte[]等类型参数
		try {
			ht.call(soapAction, envelope);
		} catch (IOException e) {
			e.printStackTrace();
			return rsp;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return rsp;
		}

		try {
			// getResponse gives the result of the response body, and its toString is what callers
			// receive.
			rsp = envelope.getResponse().toString();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return rsp;
	}

}
