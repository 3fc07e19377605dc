/*
 * MoPub custom-event adapter that serves an Airpush banner. When MoPub calls loadBanner, it stores
 * the context and MoPub's listener, creates an AdView with this object as its listener, sets the
 * banner type and animation from decoded strings, and starts loading. The AdListener callbacks are
 * passed on to MoPub: a loaded ad hands the AdView to onBannerLoaded, clicks and expansions are
 * forwarded, and all three error or no-ad callbacks become NETWORK_NO_FILL. onInvalidate stops the
 * AdView.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public abstract class AirpushInlineBanner extends CustomEventBanner
		implements AdListener {

	private Context context;
	private AdView adView;
	private CustomEventBannerListener listener;
	private final static byte[] encodedBytes = {31, 7, 78, -59, 5, -13, 15, 0, -15, 3, -5, 3, 1};
    private static int decodeSeed = 190;
	private static String logTag = "MoPub";

	@Override
	protected final void loadBanner(Context context,
			CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		this.context = context;
		this.listener = customEventBannerListener;
		AdUtils.setMediationPartner(logTag);

		// Devices before Android 2.3 report a configuration error, and no view is created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Log.w(logTag, "Airpush Ads require Android 2.3 or later version.");
			if (this.listener != null)
				listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		} else {
			adView = new AdView(this.context, this);
			adView.setNewAdListener(this);
			// The same byte from encodedBytes is passed as all three decodeStr arguments: index 12
			// for the banner type and index 7 for the animation.
			byte typeIndex = encodedBytes[12];
			adView.setBannerType(decodeStr(typeIndex, typeIndex, typeIndex).intern());
			byte animationIndex = encodedBytes[7];
			adView.setBannerAnimation(decodeStr(animationIndex, animationIndex, animationIndex).intern());
			adView.showMRinInApp(false);
			adView.loadAd();
		}
	}

	@Override
	protected void onInvalidate() {
		Log.d(logTag, "invalidate");
		// adView stays null when the API-level check failed or loadBanner was never called.
		if (adView != null)
			adView.stopAd();
	}

	@Override
	public void onAdShowing() {

	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdCached(AdConfig.AdType adType) {

	}

	@Override
	public void onIntegrationError(String error) {
		if (listener != null) {
			Log.d(logTag, "Airpush Integration error...");
			// Integration errors are reported to MoPub as no fill, the same as ad errors.
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdError(String s) {
		if (listener != null) {
			Log.d(logTag, "Airpush banner Ad error...");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void noAdListener() {
		if (listener != null) {
			Log.d(logTag, "Airpush banner Ads not available");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdLoadingListener() {
		Log.d(logTag, "Airpush banner Ad loading...");
	}

	@Override
	public void onAdLoadedListener() {
		if (listener != null) {
			// Runs only when a MoPub listener is set, so callbacks that arrive before loadBanner
			// are dropped.
			listener.onBannerLoaded(adView);
			Log.d(logTag, "Airpush banner Ad loaded successfully. Showing ad...");
		}
	}

	@Override
	public void onCloseListener() {

	}

	@Override
	public void onAdExpandedListner() {
		if (listener != null) {
			Log.d(logTag, "Airpush banner Ad expanded successfully. Showing expanded ad...");
			listener.onBannerExpanded();
		}
	}

	@Override
	public void onAdClickedListener() {
		if (listener != null) {
			Log.d(logTag, "Airpush banner Ad clicked...");
			listener.onBannerClicked();
		}
	}

	// Decodes a string from the delta-encoded table.
	private static String decodeStr(int indexSeed, int lengthSeed, int charSeed){
		int outIndex = -1;
		int decodedChar = charSeed * 3 + 102;
		// All three values come from the arguments. For example, indexSeed 1 starts the deltas at
		// 10 - 6 = 4, and lengthSeed 1 gives 3 + 4 = 7 bytes from the 6 deltas at indices 4 to 9.
		int startIndex = 10 - indexSeed * 6;
		final byte decodeArray[] = encodedBytes;
		int strLength = lengthSeed * 3 + 4;
		byte[] decstr = new byte[strLength];
		int lastIndex = strLength - 1;
		int keyIndex;
		if (decodeArray == null) {
			keyIndex = startIndex;
			keyIndex++;
			decodedChar += startIndex;
		} else {
			keyIndex = startIndex;
		}
		while (true) {
			// outIndex starts at -1 and is incremented before each write, so the first byte lands
			// at 0. The delta is read only after the end check.
			outIndex++;
			decstr[outIndex] = (byte) decodedChar;
			if (outIndex == lastIndex) {
				return new String(decstr, 0);
			}
			byte delta = decodeArray[keyIndex];
			keyIndex++;
			decodedChar += delta;
		}
	}
}
