/*
 * Defines the callbacks through which ad views and screens report each stage. The banner path uses
 * error, no ad, loaded and click; the full-page path uses showing, click, error and closed.
 */
package com.calnevel.assxqx4;

/**
 * Callbacks of the SDK to the app. The MoPub adapters implement it.
 */
public interface AdListener {
	void onAdCached(AdConfig.AdType adType);

	void onIntegrationError(String error);

	void onAdError(String error);

	void noAdListener();

	void onAdShowing();

	void onAdLoadingListener();

	void onAdLoadedListener();

	void onCloseListener();

	void onAdExpandedListner();

	void onAdClosed();

	void onAdClickedListener();
}
