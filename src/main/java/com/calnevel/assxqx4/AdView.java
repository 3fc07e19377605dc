/*
 * Shows an inline banner that refreshes itself. loadAd starts a request on a background thread,
 * and the answer is posted back to the main-looper handler. parseAd picks the size and builds an
 * ImageBanner that stays hidden until its load message reports it finished; it then comes in with
 * an animation, and older banners are removed. A one-second tick on the same handler asks again
 * once REFRESH_AD seconds have passed since the last request. canFetchAd gates both the tick and
 * late answers, so stopAd halts everything, and all view and field changes happen on the main
 * thread.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inline banner. loadAd asks the ad server (path /banner, parameters "type", "placement",
 * "placementid", "richmedia" and "supports") for a banner of this view's type and placement, shows
 * the answer in an ImageBanner with the chosen animation, and asks again every REFRESH_AD seconds
 * until stopAd. The answer is {"ad": {...}} (keys in AdData), or {} when there is no ad.
 */
final class AdView extends AdViewBase {
	/**
	 * Tells this view's listener, on the main thread. ImageBanner reports through it too.
	 */
	final MessageHandler messageHandler;
	/**
	 * Whether the refresh timer may ask for the next banner; loadAd sets it, stopAd clears it.
	 */
	boolean canFetchAd;
	/**
	 * When the last banner was asked for (uptime in ms); 0 lets the next tick ask at once.
	 */
	long lastAdfetchedTime;

	/**
	 * On the main looper, so onLoadMessage, onAnswer and the tick all run on one thread and share
	 * loading, shown and adData without locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this::onLoadMessage);
	/**
	 * Kept in one field so that removeCallbacks in updateTimer and stopAd find the posted
	 * instance; a new method reference would be a different object.
	 */
	private final Runnable tick = this::updateTimer;
	private AdData adData;
	/**
	 * The banner size in dp.
	 */
	private int width;
	private int height;
	/**
	 * The banner whose page is loading, and the one on show.
	 */
	private ImageBanner loading;
	private ImageBanner shown;

	AdView(Context context, AdListener listener) {
		super(context);
		setNewAdListener(listener);
		// The anonymous subclass reads the listener set on this view each time a callback runs,
		// instead of AdConfig's.
		messageHandler = new MessageHandler(handler) {
			@Override
			protected AdListener target() {
				return adListener;
			}
		};
	}

	@Override
	public void loadAd() {
		init();
		canFetchAd = true;
		getAd();
		// getAd has just stamped lastAdfetchedTime, so this first tick finds the interval not yet
		// passed and only schedules the next one.
		updateTimer();
	}

	/**
	 * Reads the server setting that the requests go to.
	 */
	@Override
	protected void init() {
		AdRequest.init(getContext());
	}

	/**
	 * Asks for a banner on a thread of its own; the answer is read on the main thread.
	 */
	@Override
	protected void getAd() {
		lastAdfetchedTime = SystemClock.uptimeMillis();
		messageHandler.onAdLoadingListener();
		// Captured now so the answer is parsed for the type that was requested, even if bannerType
		// changes before it arrives.
		final String type = bannerType;
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("placement", placementType));
		params.add(new BasicNameValuePair("placementid", String.valueOf(AdConfig.getPlacementId())));
		params.add(new BasicNameValuePair("richmedia", String.valueOf(canShowMR)));
		// If the device supports can't be read, only that parameter is dropped; the request still
		// goes out.
		try {
			params.add(new BasicNameValuePair("supports", AdUtils.getSupports(getContext())));
		} catch (JSONException e) {
			Logger.logException("Device supports not readable", e);
		}
		AdCallback<String> callback = new AdCallback<String>() {
			@Override
			public void onResult(final String body) {
				// onResult runs on the request thread; posting moves parsing and all view work to
				// the main thread.
				handler.post(() -> onAnswer(body, type));
			}
		};
		// Each request gets a thread of its own. Every answer that arrives while canFetchAd is set
		// is parsed, and it replaces any banner still loading.
		new Thread(new AdRequest(getContext(), callback, params, Url.build(Url.UrlKey.banner, "/banner"), 0L,
				true), "banner").start();
	}

	/**
	 * An answer that comes after stopAd is dropped.
	 */
	private void onAnswer(String body, String type) {
		if (!canFetchAd) {
			return;
		}
		// A null body is taken as a failed request and becomes an ad error, not "no ad".
		if (body == null) {
			messageHandler.onAdError("Banner request failed");
			return;
		}
		try {
			parseAd(new JSONObject(body), type);
		} catch (JSONException e) {
			Logger.logException("Banner answer unreadable", e);
			messageHandler.onAdError("Banner answer unreadable");
		}
	}

	/**
	 * Reads the answer to a request for a banner of the given type, and shows it at that type's size:
	 * the medium rectangle, or else the tablet or phone banner.
	 */
	@Override
	protected void parseAd(JSONObject response, String type) {
		// optJSONObject gives null both for {} and for an "ad" value that is not an object; either
		// case counts as no ad.
		JSONObject ad = response.optJSONObject("ad");
		if (ad == null) {
			messageHandler.noAdListener();
			return;
		}
		adData = new AdData(ad);
		// The size is set before the banner is built, because loadBannerAd hands width and height
		// to ImageBanner.
		if (BANNER_TYPE_MEDIUM_RECTANGLE.equals(type)) {
			resizeBanner("medium rectangle", BANNER_MEDIUM_RECTANGLE_WIDTH, BANNER_MEDIUM_RECTANGLE_HEIGHT);
		} else if (AdData.isTablet(getContext())) {
			resizeBanner("tablet", BANNER_WIDTH_TABLET, BANNER_HEIGHT_TABLET);
		} else {
			resizeBanner("phone", BANNER_WIDTH_MOBILE, BANNER_HEIGHT_MOBILE);
		}
		// An ad type above 0 is rich media and must have content; 0 or below goes straight to the
		// banner.
		if (adData.getAdType() > 0) {
			loadRichMediaAd();
		} else {
			loadBannerAd();
		}
	}

	/**
	 * The next banners are width x height dp; size names it in the log.
	 */
	@Override
	protected void resizeBanner(String size, int width, int height) {
		Logger.debug("Banner size " + size + ": " + width + "x" + height);
		this.width = width;
		this.height = height;
	}

	@Override
	protected int getAdWidth() {
		// width stays in dp and is converted on each call, so it follows the latest resizeBanner.
		return AdData.toPixels(getContext(), width);
	}

	@Override
	protected int getAdHeight() {
		return AdData.toPixels(getContext(), height);
	}

	/**
	 * A rich-media banner is its content (HTML, or a page address for ad type 4). ImageBanner cannot
	 * show one without it and would tell the listener nothing, so that is no ad.
	 */
	@Override
	protected void loadRichMediaAd() {
		if (adData.getContent().isEmpty()) {
			messageHandler.noAdListener();
			return;
		}
		loadBannerAd();
	}

	/**
	 * Puts adData in a new ImageBanner, hidden until its page has finished (see onLoadMessage). A
	 * banner still loading from before is dropped.
	 */
	@Override
	protected void loadBannerAd() {
		try {
			// If the constructor throws, no view is added, loading keeps the previous banner, and
			// the listener hears an ad error.
			ImageBanner banner = new ImageBanner(getContext(), width, height, handler, adData, this::dropReplaced,
					isTestMode, this);
			// Only the banner still loading is removed. The one on show stays until the new one
			// finishes and the replaced ones are dropped.
			if (loading != null) {
				removeView(loading);
			}
			loading = banner;
			// Added invisible, so the current banner stays on show while the new page loads.
			banner.setVisibility(INVISIBLE);
			addView(banner);
		} catch (Exception e) {
			Logger.logException("Banner not shown", e);
			messageHandler.onAdError("Banner not shown");
		}
	}

	/**
	 * ImageBanner's load messages: 0 its page has finished, and it comes in with the entering
	 * animation; 8 it failed, and it goes. Messages of a banner already on show change nothing.
	 */
	private boolean onLoadMessage(Message msg) {
		// A message applies to whichever banner is loading now. With none loading, it is consumed
		// and ignored.
		ImageBanner banner = loading;
		if (banner == null) {
			return true;
		}
		if (msg.what == 8) {
			loading = null;
			removeView(banner);
		} else if (msg.what == 0) {
			loading = null;
			shown = banner;
			banner.setVisibility(VISIBLE);
			// createAnimation(false) gives the entering animation. When it is null there is no
			// animation end to wait for, so the replaced banners are removed at once.
			Animation animation = createAnimation(false);
			if (animation != null) {
				banner.startAnimation(animation);
			} else {
				dropReplaced();
			}
		}
		// Returning true marks every message as handled, including codes other than 0 and 8, which
		// leave loading as it is.
		return true;
	}

	/**
	 * Removes the banners that the one on show replaced, once it has come in (the end of its
	 * animation).
	 */
	private void dropReplaced() {
		// Walks backwards so that removing a child does not shift the indices still to be visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// The loading banner is kept as well, so a newer banner that is already loading
			// survives the cleanup.
			if (child != shown && child != loading) {
				removeViewAt(i);
			}
		}
	}

	/**
	 * One tick of the refresh timer, every second while canFetchAd: REFRESH_AD seconds after the last
	 * request (at once after a click, which sets lastAdfetchedTime to 0) it asks for the next banner.
	 */
	@Override
	protected void updateTimer() {
		// Removing first keeps exactly one tick pending, even when loadAd is called again while
		// the timer runs.
		handler.removeCallbacks(tick);
		if (!canFetchAd) {
			return;
		}
		// For example, with a REFRESH_AD of 30, a request at uptime 10000 ms is repeated at the
		// first tick at or after 40000 ms.
		if (SystemClock.uptimeMillis() - lastAdfetchedTime >= REFRESH_AD * 1000L) {
			getAd();
		}
		handler.postDelayed(tick, 1000L);
	}

	@Override
	public void stopAd() {
		// A request already under way still completes, but onAnswer drops its answer because
		// canFetchAd is now false.
		canFetchAd = false;
		handler.removeCallbacks(tick);
	}
}
