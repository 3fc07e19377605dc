/*
 * A Runnable that calls tracker URLs on whatever thread runs it, with the SDK's timeouts. One
 * constructor fires a list with no callback; the other fetches a single URL and reports its body.
 */
package com.calnevel.assxqx4;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls tracker addresses: either fires each of a list and forgets the answers, or fetches one and
 * hands its body (null on failure) to the callback.
 */
final class UrlFetcher implements Runnable {
	private final AdUtils.RequestConfig config;
	private final String[] urls;
	private final AdCallback<String> callback;

	UrlFetcher(AdUtils.RequestConfig config, String[] urls) {
		this.config = config;
		this.urls = urls;
		this.callback = null;
	}

	UrlFetcher(AdUtils.RequestConfig config, String url, AdCallback<String> callback) {
		this.config = config;
		this.urls = new String[] { url };
		this.callback = callback;
	}

	@Override
	public void run() {
		// URLs are called one after another, so a slow tracker delays the rest. Each failure is
		// logged and the loop goes on.
		for (String url : urls) {
			String body = fetch(url);
			if (callback != null) {
				callback.onResult(body);
			}
		}
	}

	private String fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(config.connectTimeout);
			connection.setReadTimeout(config.readTimeout);
			try {
				// Only 200 counts as success. Any other status, including other 2xx codes, gives
				// null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return AdRequest.read(connection.getInputStream());
				}
				Logger.warn("Tracker answered " + connection.getResponseCode());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.warn("Tracker failed", e);
		}
		return null;
	}
}
