// Stand-in for the MoPub SDK (an ad-mediation service, not rebuilt here): a banner view. loadAd() takes
// what MoPub's server would answer for the ad unit (custom event class and server extras) from
// mopub-adunits.properties (createCustomEvent), creates that custom event by name and lets it load into
// this view.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MoPubView extends FrameLayout implements CustomEventBanner.CustomEventBannerListener {
	private static final String TAG = "MoPubView";
	private final AdViewController adViewController;
	private String adUnitId;
	private CustomEventBanner customEvent;

	public MoPubView(Context context) {
		super(context);
		adViewController = new AdViewController();
	}

	public AdViewController getAdViewController() {
		return adViewController;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Unlike MoPub, which asks its ad server over the network, this takes the unit's custom event
	 * from a bundled properties file, and every failure only goes to the log.
	 */
	public void loadAd() {
		try {
			Map<String, String> serverExtras = new HashMap<>();
			customEvent = (CustomEventBanner) createCustomEvent(adUnitId, serverExtras);
			if (customEvent == null) {
				Log.w(TAG, "No custom event for ad unit " + adUnitId);
				return;
			}
			customEvent.loadBanner(getContext(), this, new HashMap<String, Object>(), serverExtras);
		} catch (Exception e) {
			Log.e(TAG, "Custom event for ad unit " + adUnitId + " could not be loaded", e);
		}
	}

	/**
	 * What MoPub's server answers for an ad unit: its custom event, created by class name (null where
	 * the unit names none), and its server extras, put into serverExtras.
	 */
	public static Object createCustomEvent(String adUnitId, Map<String, String> serverExtras) throws Exception {
		Properties units = new Properties();
		try (InputStream in = MoPubView.class.getResourceAsStream("/mopub-adunits.properties")) {
			units.load(in);
		}
		String className = units.getProperty(adUnitId + ".class");
		if (className == null) {
			return null;
		}
		String prefix = adUnitId + ".extra.";
		for (String name : units.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				serverExtras.put(name.substring(prefix.length()), units.getProperty(name));
			}
		}
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	@Override
	public void onBannerLoaded(View bannerView) {
		Log.d(TAG, "Banner loaded: " + bannerView);
		removeAllViews();
		addView(bannerView);
	}

	@Override
	public void onBannerFailed(MoPubErrorCode errorCode) {
		Log.w(TAG, "Banner failed: " + errorCode);
	}

	@Override
	public void onBannerClicked() {
		Log.d(TAG, "Banner clicked");
	}

	@Override
	public void onBannerExpanded() {
		Log.d(TAG, "Banner expanded");
	}
}
