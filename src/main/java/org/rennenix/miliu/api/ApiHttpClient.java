/*
 * Static holder for a pair of loopj HTTP clients, one asynchronous and one synchronous, with
 * helpers for GET, POST, PUT and DELETE. setHttpClient must be called first. It stores both
 * clients and gives each the same Accept-Language header from the default locale, user agent,
 * timeout, retry policy and SSL socket factory. Relative URLs pass through getAbsoluteApiUrl,
 * which prefixes API_URL, while the Direct variants use the full URL as given. Each helper logs
 * the request after handing it to its client.
 */
package org.rennenix.miliu.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Locale;

import org.rennenix.miliu.util.Log;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class ApiHttpClient {

	private static String API_URL = "https://updates.example/";
	public static String UPDATE_URL = "https://updates.example/anet_update.json";

	/**
	 * 上传异常信息
	 */
	public static final String URL_POST_CRASH = "https://reports.example/crash/anet";

	/**
	 * Null until setHttpClient runs; every asynchronous helper and cancelAll dereference it.
	 */
	public static AsyncHttpClient asyncClient;

	/**
	 * Null until setHttpClient runs. The Sync helpers use it and block the calling thread until
	 * the response handler has run.
	 */
	public static SyncHttpClient syncClient;

	/**
	 * Ten seconds in milliseconds. It is passed both to setTimeout and as the second argument of
	 * setMaxRetriesAndTimeout.
	 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	/**
	 * Passed as the retry count of setMaxRetriesAndTimeout: 5 retries, each after a 10 s pause.
	 */
	private static final int DEFAULT_RETRIES = 5;

	public final static String POST = "POST";
	public final static String GET = "GET";
	public final static String DELETE = "DELETE";
	public final static String PUT = "PUT";

	private static String appCookie;

	private static SSLSocketFactory mSf ;

	/**
	 * Cancels only the requests started through asyncClient with this Context; true lets requests
	 * that are already running be interrupted.
	 */
	public static void cancelAll(Context mContext) {
		asyncClient.cancelRequests(mContext, true);
	}

	public static String getAbsoluteApiUrl(String relativeUrl) {
		String path;
		if (relativeUrl.startsWith("http://")
				|| relativeUrl.startsWith("https://")) {
			path = relativeUrl;
		} else {
			path = API_URL + relativeUrl;
		}
		Log.d("BASE_CLIENT", "request:" + path);
		return path;
	}

	/**
	 * Skips getAbsoluteApiUrl, so absoluteUrl must already be complete.
	 */
	public static void getDirect(String absoluteUrl,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.get(absoluteUrl, responseHandler);
		log("GET " + absoluteUrl);
	}

	public static void log(String msg) {
		Log.d("BaseApi", msg);
	}

	public static void delete(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		// The log line shows the relative URL; the full URL is logged by getAbsoluteApiUrl.
		asyncClient.delete(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("DELETE " + relativeUrl);
	}

	public static void get(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.get(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("异步 GET " + relativeUrl);
	}

	public static void get(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.get(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
		log("异步 GET " + relativeUrl + "&" + params);
	}

	public static void getSync(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Blocks until the request completes and responseHandler has been called.
		syncClient.get(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
		log("同步 GET " + relativeUrl + "&" + params);
	}

	public static void getSync(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		syncClient.get(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("同步 GET " + relativeUrl);
	}

	public static void post(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("异步 POST " + relativeUrl);
	}

	public static void post(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
		log("异步 POST " + relativeUrl + "&" + params);
	}

	public static void postSync(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		syncClient.post(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("同步 POST " + relativeUrl);
	}

	public static void postSync(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		syncClient.post(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
		log("同步 POST " + relativeUrl + "&" + params);
	}

	public static void postDirect(String absoluteUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(absoluteUrl, params, responseHandler);
		log("POST " + absoluteUrl + "&" + params);
	}

	public static void put(String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.put(getAbsoluteApiUrl(relativeUrl), responseHandler);
		log("PUT " + relativeUrl);
	}

	public static void put(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.put(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
		log("PUT " + relativeUrl + "&" + params);
	}

	/**
	 * Must run before any request, cancelAll, setUserAgent or setCookie, because those dereference
	 * the static clients. Both clients receive identical headers, timeout, retries and socket
	 * factory.
	 */
	public static void setHttpClient(AsyncHttpClient client,
			SyncHttpClient syncHttpClient) throws Exception {
		asyncClient = client;
		asyncClient.addHeader("Accept-Language", Locale.getDefault().toString());
		asyncClient.getHttpClient().getParams()
				.setParameter("http.useragent", "android");

		// One factory instance is shared by both clients, so the hostname verifier set here
		// applies to each of them.
		mSf = SSLSocketFactory.getSocketFactory();
		mSf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		asyncClient.setTimeout(DEFAULT_TIMEOUT);
		asyncClient.setMaxRetriesAndTimeout(DEFAULT_RETRIES, DEFAULT_TIMEOUT);
		asyncClient.setSSLSocketFactory(mSf);

		syncClient = syncHttpClient;
		syncClient.addHeader("Accept-Language", Locale.getDefault().toString());
		syncClient.getHttpClient().getParams()
				.setParameter("http.useragent", "android");
		syncClient.setTimeout(DEFAULT_TIMEOUT);
		syncClient.setMaxRetriesAndTimeout(DEFAULT_RETRIES, DEFAULT_TIMEOUT);
		syncClient.setSSLSocketFactory(mSf);
	}

	/**
	 * Replaces the "android" agent set in setHttpClient on both clients.
	 */
	public static void setUserAgent(String userAgent) {
		asyncClient.setUserAgent(userAgent);
		syncClient.setUserAgent(userAgent);
	}

	/**
	 * Adds the header to both clients, so later requests from either client send it.
	 */
	public static void setCookie(String cookie) {
		asyncClient.addHeader("Cookie", cookie);
		syncClient.addHeader("Cookie", cookie);
	}

	public static void cleanCookie() {
		appCookie = "";
	}

}
