/*
 * Holds static settings that the app fills before any ad is requested. AdRequest sends the app id
 * and api key from here, AbstractAdView sends the placement id and test flag, and AdActivity
 * reports to the listener.
 */
package com.calnevel.assxqx4;

/**
 * The settings the app gives the SDK. Every value is static and shared by all ad views and adapters.
 */
public final class AdConfig {

	/**
	 * Full-page ad types. Their names are used as keys, so they stay lower case.
	 */
	public enum AdType {
		/**
		 * AdSdkBase joins these names to "json_" to build preference keys, for example
		 * json_interstitial.
		 */
		smartwall, interstitial, overlay, appwall, video
	}

	/**
	 * Each value starts as 0, null or false until the app sets it.
	 */
	private static int appId;
	private static String apiKey;
	private static int placementId;
	/**
	 * May stay null; AdActivity checks it before every callback.
	 */
	private static AdListener adListener;
	private static boolean testMode;
	private static boolean cachingEnabled;

	private AdConfig() {
	}

	public static void setAppId(int id) {
		appId = id;
	}

	public static int getAppId() {
		return appId;
	}

	public static void setApiKey(String key) {
		apiKey = key;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static void setPlacementId(int id) {
		placementId = id;
	}

	public static int getPlacementId() {
		return placementId;
	}

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public static AdListener getAdListener() {
		return adListener;
	}

	public static void setTestMode(boolean enabled) {
		testMode = enabled;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * With caching on, full-page answers are stored for showCachedAd instead of being shown at once.
	 */
	public static void setCachingEnabled(boolean enabled) {
		cachingEnabled = enabled;
	}

	public static boolean isCachingEnabled() {
		return cachingEnabled;
	}
}
