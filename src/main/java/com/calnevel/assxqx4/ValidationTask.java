/*
 * Checks the app's credentials once, off the main thread. doInBackground runs an AdRequest on the
 * task's own thread and reads "valid" and "message" from the JSON answer, and onPostExecute
 * reports the outcome on the main thread.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Asks the ad server whether the app id and api key are valid and hands the answer to the callback on
 * the main thread. A refusal is also told to the listener as an integration error.
 */
final class ValidationTask extends AsyncTask<Void, Void, Boolean> {
	private final Context context;
	private final AdCallback<Boolean> callback;
	private final MessageHandler handler;
	private String message = "Validation failed";

	ValidationTask(Context context, AdCallback<Boolean> callback, MessageHandler handler) {
		this.context = context;
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A one-element array lets the anonymous callback store the body. run() is called on this
		// thread rather than a new one, and the body is read right after it returns.
		final String[] answer = new String[1];
		AdRequest.init(context);
		new AdRequest(context, new AdCallback<String>() {
			@Override
			public void onResult(String body) {
				answer[0] = body;
			}
		}, null, Url.build(Url.UrlKey.validate, "/validate"), 0L, true).run();
		if (answer[0] == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(answer[0]);
			// The server's message replaces the default only when present. A missing "valid"
			// counts as false.
			message = json.optString("message", message);
			return json.optBoolean("valid");
		} catch (Exception e) {
			Logger.error("Validation answer unreadable", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean valid) {
		if (!valid && handler != null) {
			handler.onIntegrationError(message);
		}
		callback.onResult(valid);
	}
}
