package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.content.Context;
import org.json.JSONObject;
public final class AdView extends AdViewBase {
	MessageHandler messageHandler; boolean canFetchAd; long lastAdfetchedTime;
	public AdView(Context c, AdListener l) { super(c); }
	protected void getAd() {} protected int getAdHeight() { return 0; } protected int getAdWidth() { return 0; }
	protected void init() {} public void loadAd() {} protected void loadBannerAd() {} protected void loadRichMediaAd() {}
	protected void parseAd(JSONObject r, String t) {} protected void resizeBanner(String s, int w, int h) {}
	public void stopAd() {} protected void updateTimer() {}
}
