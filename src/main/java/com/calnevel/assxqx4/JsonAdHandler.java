/*
 * Construction alone hands the JSON ad to AdResponseParser, which shows it and reports through the
 * given handler.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import org.json.JSONObject;

/**
 * A full-page ad given as JSON: shown as soon as it is created, like every other web ad, by
 * AdResponseParser.
 */
final class JsonAdHandler {

	JsonAdHandler(Context context, JSONObject json, MessageHandler handler) {
		AdResponseParser.show(context, json, handler);
	}
}
