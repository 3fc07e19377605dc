/*
 * Static log helpers that send every message under one tag, at the matching Log level.
 */
package com.calnevel.assxqx4;

import android.util.Log;

/**
 * The SDK's log, onto android.util.Log. The forms without a message log where they were called from.
 */
final class Logger {
	private static final String TAG = "AdSdk";

	private Logger() {
	}

	private static String caller() {
		// Entry 0 is caller() itself and entry 1 the logging method, so entry 2 is the code that
		// called it. For example, debug() called from AdView.loadAd logs AdView.loadAd with its
		// line number.
		StackTraceElement element = new Throwable().getStackTrace()[2];
		return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
	}

	static void trace(String message) {
		Log.v(TAG, message);
	}

	static void debug() {
		Log.d(TAG, caller());
	}

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void debug(String message, Throwable t) {
		Log.d(TAG, message, t);
	}

	static void log(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void warn(String message, Throwable t) {
		Log.w(TAG, message, t);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Throwable t) {
		Log.e(TAG, message, t);
	}

	static void logException(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
