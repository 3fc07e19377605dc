/*
 * Provides an abstract base for the SDK entry point, plus static accessors over one preference
 * file. The constructor stores the activity in the static context that most accessors use, so
 * those must not run before an instance exists; a few take a Context argument instead. Time gates
 * are stored as an absolute next-allowed time of now plus 30 s. Cached answers are stored per ad
 * type under "json_" plus the type name, while the video ad is kept as two separate keys.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calnevel.assxqx4.AdConfig.AdType;

/**
 * The SDK's state, kept in SharedPreferences: whether it is enabled, when the next ad of each kind
 * may be asked for, and the cached full-page answers.
 */
abstract class AdSdkBase {
	/**
	 * Static, so it holds the activity of the most recently constructed instance.
	 */
	static Context context;
	/**
	 * Time that must pass between two full-page requests, and between two video requests.
	 */
	static final long AD_CALL_INTERVAL = 30000L;
	static final String PREFS = "ad_sdk";
	private static final String SDK_ENABLED = "sdk_enabled";
	static final String NEXT_AD_CALL = "next_ad_call";
	private static final String NEXT_VIDEO_AD_CALL = "next_video_ad_call";
	private static final String NEXT_360_AD_CALL = "next_360_ad_call";
	private static final String JSON_PREFIX = "json_";
	private static final String VIDEO_VAST = "video_vast";
	private static final String VIDEO_MEDIA = "video_media";
	private static final String SMARTWALL_AD = "smartwall_ad";

	AdSdkBase(Activity activity) {
		context = activity;
	}

	public abstract void startInterstitialAd(AdType adType);

	public abstract void start360BannerAd(Activity activity);

	public abstract void showCachedAd(AdType adType) throws Exception;

	public abstract void remove360BannerAd(Activity activity);

	protected abstract void parseAdJson(String json);

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void enableSDK(Context ctx) {
		prefs(ctx).edit().putBoolean(SDK_ENABLED, true).apply();
	}

	static boolean isSDKEnabled(Context ctx) {
		return prefs(ctx).getBoolean(SDK_ENABLED, false);
	}

	/**
	 * Defaults to 0, so when no time has been stored, any current time is already past it and a
	 * call is allowed at once.
	 */
	static long getNextAdCallTime(Context ctx) {
		return prefs(ctx).getLong(NEXT_AD_CALL, 0L);
	}

	static void setNextAdCallTime(Context ctx) {
		// For example, with the clock at 1 000 000 ms, this stores 1 030 000, and calls before
		// then are held back.
		prefs(ctx).edit().putLong(NEXT_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL).apply();
	}

	static long getNextVideoAdCallTime(Context ctx) {
		return prefs(ctx).getLong(NEXT_VIDEO_AD_CALL, 0L);
	}

	static void setNextVideoAdCall() {
		prefs(context).edit().putLong(NEXT_VIDEO_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL).apply();
	}

	static void setNext360AdCallTime() {
		prefs(context).edit().putLong(NEXT_360_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL).apply();
	}

	/**
	 * The key is "json_" plus the enum name, for example json_smartwall.
	 */
	static void saveJson(AdType adType, String json) {
		prefs(context).edit().putString(JSON_PREFIX + adType, json).apply();
	}

	static String getJson(AdType adType) {
		return prefs(context).getString(JSON_PREFIX + adType, null);
	}

	static void deleteJson(AdType adType) {
		prefs(context).edit().remove(JSON_PREFIX + adType).apply();
	}

	/**
	 * Whether a cached answer of this type waits to be shown.
	 */
	static boolean isAdAvailable(AdType adType) {
		if (adType == AdType.video) {
			String[] video = getVideoAdJson();
			// Both parts must be present; empty strings still count as present here.
			return video[0] != null && video[1] != null;
		}
		String json = getJson(adType);
		// An empty stored string counts the same as no cached answer.
		return json != null && !json.equals("");
	}

	/**
	 * The cached video ad: its VAST document and the address of the media file it plays.
	 */
	static void saveVideoAdJson(String vast, String mediaUrl) {
		prefs(context).edit().putString(VIDEO_VAST, vast).putString(VIDEO_MEDIA, mediaUrl).apply();
	}

	static String[] getVideoAdJson() {
		SharedPreferences prefs = prefs(context);
		// The order is fixed: index 0 is the VAST document and index 1 is the media address.
		return new String[] { prefs.getString(VIDEO_VAST, null), prefs.getString(VIDEO_MEDIA, null) };
	}

	static void deleteVideoJson() {
		prefs(context).edit().remove(VIDEO_VAST).remove(VIDEO_MEDIA).apply();
	}

	static void setSmartWallAd(boolean available) {
		prefs(context).edit().putBoolean(SMARTWALL_AD, available).apply();
	}

	/**
	 * This SDK shows no EULA screen, so nothing waits on one.
	 */
	static boolean isEulaShowing() {
		return false;
	}
}
