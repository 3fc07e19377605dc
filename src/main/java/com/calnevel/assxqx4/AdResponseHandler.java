/*
 * Forwards web-page full-page ad types straight to AdResponseParser.show, keeping a single entry
 * point for them.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import org.json.JSONObject;

/**
 * The full-page ad types that are web pages: shown like every other web ad, by AdResponseParser.
 */
final class AdResponseHandler {

	private AdResponseHandler() {
	}

	static void show(Context context, JSONObject json, MessageHandler handler) {
		AdResponseParser.show(context, json, handler);
	}
}
