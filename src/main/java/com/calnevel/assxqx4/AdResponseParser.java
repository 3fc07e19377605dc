/*
 * Passes a JSON answer through show, which reads the three keys with null fallbacks and either
 * reports no ad to the handler or starts AdActivity; the activity prefers url over html.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import org.json.JSONObject;

/**
 * Shows a full-page web ad in AdActivity. The answer names the ad's page ("url") or holds its markup
 * ("html"), and may name where a click leads ("clickurl"); without a page or markup there is no ad.
 */
final class AdResponseParser {
	static final String KEY_URL = "url";
	static final String KEY_HTML = "html";
	static final String KEY_CLICK_URL = "clickurl";

	private AdResponseParser() {
	}

	static void show(Context context, JSONObject json, MessageHandler handler) {
		String url = json.optString(KEY_URL, null);
		String html = json.optString(KEY_HTML, null);
		// Only missing keys give null here, so an empty "url" or "html" string still counts as an
		// ad.
		if (url == null && html == null) {
			Logger.warn("Full-page answer holds no ad");
			handler.noAdListener();
			return;
		}
		AdActivity.showWeb(context, url, html, json.optString(KEY_CLICK_URL, null));
	}
}
