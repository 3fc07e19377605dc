/*
 * Gathers static helpers shared across the SDK: the constants and settable partner name sent with
 * every AdRequest, one RequestConfig of 10 s connect and read timeouts, the capability report the
 * banner sends, and the recursive deletion the video download uses.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the SDK: the mediation partner and version sent with every request, the
 * connection settings and what the device can do.
 */
final class AdUtils {
	static final String SDK_VERSION = "1.0";
	/**
	 * An empty string until set, so requests send an empty "partner" value.
	 */
	private static String mediationPartner = "";
	/**
	 * A single shared instance, so every request uses the same timeouts.
	 */
	private static final RequestConfig REQUEST_CONFIG = new RequestConfig(10000, 10000);

	/**
	 * Connection and read timeouts in milliseconds.
	 */
	static final class RequestConfig {
		final int connectTimeout;
		final int readTimeout;

		RequestConfig(int connectTimeout, int readTimeout) {
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}
	}

	private AdUtils() {
	}

	static void setMediationPartner(String partner) {
		mediationPartner = partner;
	}

	static String getMediationPartner() {
		return mediationPartner;
	}

	static String getVersion() {
		return SDK_VERSION;
	}

	static void onSdkEnabled() {
		Logger.log("SDK " + SDK_VERSION + " enabled for app " + AdConfig.getAppId());
	}

	static RequestConfig getRequestConfig() {
		return REQUEST_CONFIG;
	}

	/**
	 * What the device can do, as a JSON object: calling, text messages, calendar entries, storing
	 * video and playing it inline.
	 */
	static String getSupports(Context context) throws JSONException {
		PackageManager pm = context.getPackageManager();
		// Both "tel" and "sms" depend on the telephony feature alone.
		boolean telephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		return new JSONObject()
				.put("tel", telephony)
				.put("sms", telephony)
				.put("calendar", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				.put("storage", Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				.put("inlineVideo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				.toString();
	}

	/**
	 * Deletes the directory with everything in it. A missing directory is nothing to delete.
	 */
	static boolean deleteDirectory(File dir) {
		// listFiles returns null for a missing path or a plain file, which skips straight to the
		// final delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Depth first, so each subdirectory is emptied before it is deleted.
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// Returns whether the top directory itself was deleted; the results for its children are
		// not checked.
		return dir.delete();
	}
}
