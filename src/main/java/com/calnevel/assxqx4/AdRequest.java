/*
 * Runs one ad request, meant to execute on its own thread. run may sleep first, then builds a
 * URL-encoded query from the caller's pairs plus the global ones. It sends the query as a POST
 * body or appends it to the address, and reads the reply with read. Every path, exceptions
 * included, ends in a single onResult call, so callers always get an answer, null on failure.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * One request to the ad server. The caller's parameters go with the app id, api key, mediation
 * partner and SDK version; the body of a 200 answer, or null for anything else, goes to the callback.
 */
final class AdRequest implements Runnable {
	private final AdCallback<String> callback;
	private final List<BasicNameValuePair> params;
	private final String url;
	private final long delay;
	private final boolean post;

	AdRequest(Context context, AdCallback<String> callback, List<BasicNameValuePair> params, String url,
			long delay, boolean post) {
		this.callback = callback;
		// A null list becomes an empty one; run copies the list, so the caller's list is never
		// changed.
		this.params = params == null ? new ArrayList<BasicNameValuePair>() : params;
		this.url = url;
		this.delay = delay;
		this.post = post;
	}

	/**
	 * Reads the server setting, so that the request goes to the server the app names.
	 */
	static void init(Context context) {
		Url.init(context);
	}

	@Override
	public void run() {
		String body = null;
		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
			List<BasicNameValuePair> all = new ArrayList<>(params);
			all.add(new BasicNameValuePair("appid", String.valueOf(AdConfig.getAppId())));
			all.add(new BasicNameValuePair("apikey", AdConfig.getApiKey()));
			all.add(new BasicNameValuePair("partner", AdUtils.getMediationPartner()));
			all.add(new BasicNameValuePair("version", AdUtils.getVersion()));
			StringBuilder query = new StringBuilder();
			for (BasicNameValuePair pair : all) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Each name and value is URL-encoded as UTF-8; for example, a value "a b" becomes
				// "a+b", and a null value is sent as the text "null".
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			// For GET, an address that already has a query gets "&", otherwise "?"; for example,
			// ".../x?k=1" becomes ".../x?k=1&appid=...".
			HttpURLConnection connection = (HttpURLConnection) new URL(post ? url
					: url + (url.contains("?") ? "&" : "?") + query).openConnection();
			AdUtils.RequestConfig config = AdUtils.getRequestConfig();
			connection.setConnectTimeout(config.connectTimeout);
			// Both timeouts are 10 000 ms, from AdUtils' single RequestConfig.
			connection.setReadTimeout(config.readTimeout);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query.toString().getBytes("UTF-8"));
				}
			}
			// Only 200 yields a body; any other code, 204 included, leaves body null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				body = read(connection.getInputStream());
			} else {
				Logger.warn("Ad server answered " + connection.getResponseCode());
			}
			connection.disconnect();
		} catch (Exception e) {
			Logger.error("Request failed", e);
		}
		callback.onResult(body);
	}

	static String read(InputStream in) throws java.io.IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until read returns -1, then decodes the whole buffer as
			// UTF-8, so multi-byte characters split across chunks stay intact.
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
