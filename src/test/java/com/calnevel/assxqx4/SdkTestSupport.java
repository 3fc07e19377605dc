/*
 * Shared fixtures for the SDK tests. start() resets the SDK's static settings to what an app gives
 * and returns a fresh server. waitFor and settle step the main looper while the SDK's background
 * threads work. Events and MoPub record callbacks as strings for the tests to search, and they
 * keep synchronized lists because the SDK adds to them while the test thread reads them.
 */
package com.calnevel.assxqx4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ansca.corona.CoronaEnvironment;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * What the tests share: the ad server stand-in, waiting for the SDK's threads, and a listener that
 * records what the SDK tells the app.
 */
public final class SdkTestSupport {

	private SdkTestSupport() {
	}

	/**
	 * The ad server, cleared, and the SDK settings the app gives (app 0 with its key, no listener).
	 */
	public static AdServer start() throws Exception {
		// Static settings outlive a single test, so each one is set again here; a key, placement
		// or caching flag changed by one test would otherwise carry into the next.
		AdConfig.setAppId(0);
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setPlacementId(0);
		AdConfig.setAdListener(null);
		AdConfig.setTestMode(false);
		AdConfig.setCachingEnabled(false);
		AdUtils.setMediationPartner("");
		keepLastRuntimeListener();
		// Cleared so that an ad an earlier test left showing is not still counted as showing.
		AdActivity.showing = false;
		AbstractAdView.showing = false;
		return AdServer.start();
	}

	/**
	 * Each test's application registers one more Corona runtime listener in the one static list; only
	 * the current application's stays.
	 */
	@SuppressWarnings("unchecked")
	private static void keepLastRuntimeListener() throws Exception {
		Field field = CoronaEnvironment.class.getDeclaredField("listeners");
		field.setAccessible(true);
		List<Object> listeners = (List<Object>) field.get(null);
		synchronized (listeners) {
			// Removes from the front, so the listener added last is the one kept; an empty or
			// one-item list is left as is.
			while (listeners.size() > 1) {
				listeners.remove(0);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs any work posted to the main thread, such as callbacks the SDK's
			// threads delivered, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition met on the last
			// pass still succeeds; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			// The pause gives the SDK's background threads time to run, since idle() only drains
			// the main looper.
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper for a while, for checks that nothing more happens.
	 */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// A millis of zero or less runs nothing; otherwise there is about one idle every 20 ms, so
		// 300 ms gives roughly 15 passes.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Records each callback by its name, with the message where it has one ("onAdError:...").
	 */
	public static class Events implements AdListener {
		public final List<String> names = Collections.synchronizedList(new ArrayList<String>());

		public boolean has(String prefix) {
			// Iterating a synchronized list needs the list's own lock, or an add from another
			// thread could break the loop.
			synchronized (names) {
				for (String name : names) {
					// A prefix match, so has("onAdError:") finds an error with any message.
					if (name.startsWith(prefix)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void onAdCached(AdConfig.AdType adType) {
			names.add("onAdCached:" + adType);
		}

		@Override
		public void onIntegrationError(String error) {
			names.add("onIntegrationError:" + error);
		}

		@Override
		public void onAdError(String error) {
			names.add("onAdError:" + error);
		}

		@Override
		public void noAdListener() {
			names.add("noAdListener");
		}

		@Override
		public void onAdShowing() {
			names.add("onAdShowing");
		}

		@Override
		public void onAdLoadingListener() {
			names.add("onAdLoadingListener");
		}

		@Override
		public void onAdLoadedListener() {
			names.add("onAdLoadedListener");
		}

		@Override
		public void onCloseListener() {
			names.add("onCloseListener");
		}

		@Override
		public void onAdExpandedListner() {
			names.add("onAdExpandedListner");
		}

		@Override
		public void onAdClosed() {
			names.add("onAdClosed");
		}

		@Override
		public void onAdClickedListener() {
			names.add("onAdClickedListener");
		}
	}

	/**
	 * What MoPub hears from a custom event: "loaded" (and the banner view), "failed:CODE", "clicked",
	 * "expanded", "shown", "dismissed".
	 */
	public static class MoPub implements CustomEventBannerListener, CustomEventInterstitialListener {
		/**
		 * Banner and interstitial callbacks share this list and the same names, so a test cannot
		 * tell which kind reported loaded or failed.
		 */
		public final List<String> names = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Set only by onBannerLoaded; interstitials leave it null.
		 */
		public View loaded;

		@Override
		public void onBannerLoaded(View bannerView) {
			loaded = bannerView;
			names.add("loaded");
		}

		@Override
		public void onBannerFailed(MoPubErrorCode errorCode) {
			names.add("failed:" + errorCode);
		}

		@Override
		public void onBannerClicked() {
			names.add("clicked");
		}

		@Override
		public void onBannerExpanded() {
			names.add("expanded");
		}

		@Override
		public void onInterstitialLoaded() {
			names.add("loaded");
		}

		@Override
		public void onInterstitialFailed(MoPubErrorCode errorCode) {
			names.add("failed:" + errorCode);
		}

		@Override
		public void onInterstitialShown() {
			names.add("shown");
		}

		@Override
		public void onInterstitialDismissed() {
			names.add("dismissed");
		}
	}
}
