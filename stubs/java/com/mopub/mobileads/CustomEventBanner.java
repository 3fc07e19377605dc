// Stand-in for the MoPub SDK (an ad-mediation service, not rebuilt here): the base of a banner custom
// event, created by class name and driven by MoPubView.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

	/**
	 * Lacks MoPub's onBannerCollapsed and onLeaveApplication callbacks.
	 */
	public interface CustomEventBannerListener {
		void onBannerLoaded(View bannerView);

		void onBannerFailed(MoPubErrorCode errorCode);

		void onBannerClicked();

		void onBannerExpanded();
	}

	protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	protected abstract void onInvalidate();
}
