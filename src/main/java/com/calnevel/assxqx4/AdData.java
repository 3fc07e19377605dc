package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.app.Activity;
final class AdData {
	static int getBannerHeight(Activity a) { return 0; }
	String getContent() { return null; } String[] getImpressionUrls() { return null; } void setImpressionUrls(String[] u) {}
	int getAdType() { return 0; } String getTemplate() { return null; } String getIconUrl() { return null; } String getImageUrl() { return null; }
	String getTextStyle() { return null; } String getTitle() { return null; } String getSubtitle() { return null; }
	boolean isDirectClick() { return false; } String getTrackerUrl(int id) { return null; } void clearTracker(int id) {}
	String getActionType() { return null; } String getClickUrl() { return null; } String getActionTarget() { return null; } String getActionText() { return null; }
	String[] getClickTrackerUrls() { return null; } void setClickTrackerUrls(String[] u) {} boolean isErrorTrackingEnabled() { return false; }
}
