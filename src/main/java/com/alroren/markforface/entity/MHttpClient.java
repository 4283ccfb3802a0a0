/*
 * Sends requests to one REST service through the async HTTP library and hands each response to the
 * caller's handler. The calls return at once, without waiting for the response. Each request
 * carries the app id and key headers; the key is fetched from Util on every call.
 */
package com.alroren.markforface.entity;

import android.content.Context;

import com.alroren.markforface.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Every call builds a new client with a 30-second timeout and the two app headers. cmd is appended
 * to the same base path, read from the apicloud.url setting at each call.
 */
public class MHttpClient {

	/**
	 * The apicloud.url system property overrides the default base. cmd is appended with no
	 * separator, so the base must end in a slash: a base ending in api/ plus users gives
	 * api/users.
	 */
	private static String url(String cmd) {
		return System.getProperty("apicloud.url", "https://d.apicloud.com/mcm/api/") + cmd;
	}

	public static void post(Context ctx, String cmd, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		// Only post goes through addHeader, so only its requests also carry the JSON Content-Type
		// header alongside the JSON body.
		addHeader(ctx, client);
		client.post(ctx, url(cmd), entity,
				"application/json", responseHandler);
	}

	private static void addHeader(Context ctx, AsyncHttpClient client) {
		client.addHeader("X-APICloud-AppId", "YOUR_APICLOUD_APP_ID");
		client.addHeader("X-APICloud-AppKey", Util.getAppKey());
		client.addHeader("Content-Type", "application/json");
	}

	public static void postThird(Context ctx, String cmd, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);

		client.addHeader("X-APICloud-AppId", "YOUR_APICLOUD_APP_ID");
		client.addHeader("X-APICloud-AppKey", Util.getAppKey());

		// Here the params are passed to the library as request parameters rather than as a
		// prepared JSON entity.
		client.post(url(cmd), params,
				responseHandler);
	}

	public static void getThird(Context ctx, String cmd, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		client.addHeader("X-APICloud-AppId", "YOUR_APICLOUD_APP_ID");
		client.addHeader("X-APICloud-AppKey", Util.getAppKey());

		// With URL encoding off, params are put into the query string exactly as given, so callers
		// must pass values that are already URL-safe.
		client.setURLEncodingEnabled(false);
		client.get(url(cmd), params,
				responseHandler);
	}
	
	public static void delete(Context ctx, String cmd,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		client.addHeader("X-APICloud-AppId", "YOUR_APICLOUD_APP_ID");
		client.addHeader("X-APICloud-AppKey", Util.getAppKey());
		client.delete(ctx, url(cmd),
				responseHandler);
	}

}
