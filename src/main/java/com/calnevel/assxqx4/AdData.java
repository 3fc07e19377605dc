/*
 * Parses one inline banner's JSON into fields and supplies the sizing helpers that banner code
 * uses. The constructor reads every key with opt calls, so a missing key becomes 0, "", false or
 * null rather than an error. Trackers are copied into a concurrent map so that firing code can
 * read and clear them from different threads. The two address lists become arrays that callers may
 * replace. The static helpers turn the 50 or 90 dp banner height into pixels for the current
 * screen.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One inline banner: the "ad" object of the ad server's /banner answer. Its keys are
 * "adtype" (0 image banner, 4 a page address in "content", any other above 0 rich-media HTML in
 * "content"), "template", "icon", "image", "textstyle", "title", "subtitle" (image banner),
 * "actiontype", "clickurl", "target", "text" (what a tap on an image banner does), "directclick",
 * "errortracking", "trackers" (event id to address: 13 click, 14 impression, 89 error),
 * "impressions" and "clicktrackers" (lists of addresses). Trackers are cleared from the threads
 * that fire them.
 */
final class AdData {
	private final int adType;
	private final String content;
	private final String template;
	private final String iconUrl;
	private final String imageUrl;
	private final String textStyle;
	private final String title;
	private final String subtitle;
	private final String actionType;
	private final String clickUrl;
	private final String actionTarget;
	private final String actionText;
	private final boolean directClick;
	private final boolean errorTracking;
	/**
	 * Keyed by the event id as text, such as "14"; the int-based methods convert with
	 * String.valueOf.
	 */
	private final Map<String, String> trackers = new ConcurrentHashMap<>();
	/**
	 * Null when the answer has no "impressions" array; setImpressionUrls may replace it later.
	 */
	private String[] impressionUrls;
	private String[] clickTrackerUrls;

	AdData(JSONObject ad) {
		adType = ad.optInt("adtype");
		content = ad.optString("content");
		template = ad.optString("template");
		iconUrl = ad.optString("icon");
		imageUrl = ad.optString("image");
		textStyle = ad.optString("textstyle");
		title = ad.optString("title");
		subtitle = ad.optString("subtitle");
		actionType = ad.optString("actiontype");
		clickUrl = ad.optString("clickurl");
		actionTarget = ad.optString("target");
		actionText = ad.optString("text");
		directClick = ad.optBoolean("directclick");
		errorTracking = ad.optBoolean("errortracking");
		JSONObject given = ad.optJSONObject("trackers");
		if (given != null) {
			for (Iterator<String> ids = given.keys(); ids.hasNext();) {
				String id = ids.next();
				// optString never returns null, so ConcurrentHashMap, which rejects null values,
				// always accepts the entry.
				trackers.put(id, given.optString(id));
			}
		}
		impressionUrls = strings(ad.optJSONArray("impressions"));
		clickTrackerUrls = strings(ad.optJSONArray("clicktrackers"));
	}

	/**
	 * Returns null, not an empty array, for a missing list; non-string entries are stored as their
	 * text.
	 */
	private static String[] strings(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optString(i);
		}
		return values;
	}

	/**
	 * The height of a phone banner (50 dp) or, on a tablet, of a tablet banner (90 dp), in pixels.
	 */
	static int getBannerHeight(Activity activity) {
		// For example, a phone at density 2.0 gives 50 × 2.0 = 100 px, and a tablet at density 1.5
		// gives 90 × 1.5 = 135 px.
		return toPixels(activity,
				isTablet(activity) ? AdViewBase.BANNER_HEIGHT_TABLET : AdViewBase.BANNER_HEIGHT_MOBILE);
	}

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	static boolean isTablet(Context context) {
		// The mask keeps only the size bits, and both SIZE_LARGE and SIZE_XLARGE are numerically
		// at least SIZE_LARGE.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	static int toPixels(Context context, int dp) {
		// Rounds to the nearest pixel; for example, 90 dp at density 1.33 gives 119.7, which
		// rounds to 120.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	int getAdType() {
		return adType;
	}

	String getContent() {
		return content;
	}

	String getTemplate() {
		return template;
	}

	String getIconUrl() {
		return iconUrl;
	}

	String getImageUrl() {
		return imageUrl;
	}

	String getTextStyle() {
		return textStyle;
	}

	String getTitle() {
		return title;
	}

	String getSubtitle() {
		return subtitle;
	}

	String getActionType() {
		return actionType;
	}

	String getClickUrl() {
		return clickUrl;
	}

	String getActionTarget() {
		return actionTarget;
	}

	String getActionText() {
		return actionText;
	}

	/**
	 * A direct click opens the click address itself and fires the click tracker apart.
	 */
	boolean isDirectClick() {
		return directClick;
	}

	/**
	 * Whether a failed page load is told to the error tracker (89).
	 */
	boolean isErrorTrackingEnabled() {
		return errorTracking;
	}

	/**
	 * The tracker address for an event id, or null when there is none (or it has fired).
	 */
	String getTrackerUrl(int id) {
		// For example, getTrackerUrl(14) looks up the key "14", the impression tracker.
		return trackers.get(String.valueOf(id));
	}

	void clearTracker(int id) {
		// After removal, getTrackerUrl returns null for this id, so code that checks it fires each
		// tracker at most once.
		trackers.remove(String.valueOf(id));
	}

	String[] getImpressionUrls() {
		return impressionUrls;
	}

	void setImpressionUrls(String[] urls) {
		impressionUrls = urls;
	}

	String[] getClickTrackerUrls() {
		return clickTrackerUrls;
	}

	void setClickTrackerUrls(String[] urls) {
		clickTrackerUrls = urls;
	}
}
