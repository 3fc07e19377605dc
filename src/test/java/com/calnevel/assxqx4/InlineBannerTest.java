/*
 * Drives the inline banner through the MoPub adapter, and through AdView on its own, against the
 * local ad server. The tests check the request parameters, what each kind of ad shows, which
 * trackers are hit and which MoPub callbacks arrive. load() answers /banner and takes the
 * adapter's AdView by reflection, and banner() waits for the view's newest child. The tests then
 * play the WebView's part through its shadow client (page finished, error) or tap the banner.
 * Server requests add up within a test, so each count is a running total.
 */
package com.calnevel.assxqx4;

import static com.calnevel.assxqx4.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InlineBannerTest {
	private AdServer server;
	private Application app;
	/**
	 * The adapter that load() created last; the refresh test sends onInvalidate to this one.
	 */
	private AirpushInlineBanner event;
	private final SdkTestSupport.MoPub mopub = new SdkTestSupport.MoPub();


	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** An ad with every tracker on the server, and these fields. */
	private static String ad(String fields) {
		// Trackers 13, 14 and 89 point at /click, /impression and /error, and /imp and /clicktrack
		// are the impression and click lists. The server fills in ${server} with its own address,
		// as the URL checks below show. fields must be JSON members with no leading comma.
		return "{\"ad\":{\"trackers\":{\"13\":\"${server}/click\",\"14\":\"${server}/impression\","
				+ "\"89\":\"${server}/error\"},\"impressions\":[\"${server}/imp\"],"
				+ "\"clicktrackers\":[\"${server}/clicktrack\"]," + fields + "}}";
	}

	/** MoPub loads the inline banner, the server giving this answer; the adapter's view. */
	private AdView load(String answer) throws Exception {
		server.answer("/banner", answer);
		// The MoPub-package adapter is kept in a field of the SDK's AirpushInlineBanner type, and
		// its private adView field is then read by reflection.
		event = new com.mopub.mobileads.AirpushInlineBanner();
		event.loadBanner(app, mopub, new HashMap<String, Object>(), new HashMap<String, String>());
		Field field = AirpushInlineBanner.class.getDeclaredField("adView");
		field.setAccessible(true);
		return (AdView) field.get(event);
	}

	private static ImageBanner banner(AdView view) throws InterruptedException {
		// The banner view is added asynchronously, so this waits, then takes the newest child as
		// the banner.
		waitFor("banner", () -> view.getChildCount() > 0);
		return (ImageBanner) view.getChildAt(view.getChildCount() - 1);
	}

	private static void tap(View view) {
		// Only a down event at 0,0 is sent, with no up, so these taps count only if the banner
		// acts on the down event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private boolean got(String path, int count) {
		// Checks an exact count, so an extra request fails as surely as a missing one.
		return server.requests(path).size() == count;
	}

	@Test
	public void imageBannerLoadsAndClicksThroughMoPub() throws Exception {
		AdConfig.setPlacementId(7);
		AdView view = load(ad("\"image\":\"${server}/media/banner.png\",\"actiontype\":\""
				+ AdViewBase.AD_TYPE_BAU + "\",\"clickurl\":\"http://landing.test/page\""));
		ImageBanner banner = banner(view);
		Map<String, String> params = server.requests("/banner").get(0).params;
		assertEquals("7", params.get("placementid"));
		assertEquals("false", params.get("richmedia"));
		// The image ad is loaded as HTML data that holds the image URL, not by loading the image
		// itself.
		assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains(server.url("/media/banner.png")));

		// Robolectric's WebView never finishes loading by itself, so the page-finished callback is
		// called by hand; only after it does MoPub hear loaded and do both impression trackers
		// fire.
		shadowOf(banner).getWebViewClient().onPageFinished(banner, "about:blank");
		waitFor("impression", () -> mopub.names.contains("loaded") && got("/impression", 1) && got("/imp", 1));
		assertSame(view, mopub.loaded);
		assertEquals(1, shadowOf(banner).getAnimations().size());

		tap(banner);
		waitFor("click", () -> mopub.names.contains("clicked") && got("/clicktrack", 1));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		// The browser is opened on the /click tracker (key 13), not on the clickurl the ad gives.
		assertTrue(intent.getStringExtra(BrowserActivity.EXTRA_URL).startsWith(server.url("/click")));
	}

	@Test
	public void richMediaAndPageBannersShowTheirContent() throws Exception {
		// adtype 1 puts content into the WebView as HTML, while adtype 4 loads content as a page
		// URL.
		ImageBanner rich = banner(load(ad("\"adtype\":1,\"content\":\"<p>rich</p>\"")));
		assertTrue(shadowOf(rich).getLastLoadDataWithBaseURL().data.contains("<p>rich</p>"));
		ImageBanner page = banner(load(ad("\"adtype\":4,\"content\":\"${server}/page\"")));
		assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void callAndMessageBannersDialOrText() throws Exception {
		String fields = ",\"target\":\"5551234\",\"text\":\"hi\"";
		tap(banner(load(ad("\"actiontype\":\"" + AdViewBase.AD_TYPE_BACC + "\"" + fields))));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Both dial and message use the ad's target as the number; the message text goes in
		// sms_body.
		assertEquals("tel:5551234", dial.getDataString());
		waitFor("call click", () -> got("/click", 1) && mopub.names.contains("clicked"));

		// Server requests persist across loads within a test, so after the message tap /click
		// totals 2.
		tap(banner(load(ad("\"actiontype\":\"" + AdViewBase.AD_TYPE_BACM + "\"" + fields))));
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:5551234", text.getDataString());
		assertEquals("hi", text.getStringExtra("sms_body"));
		waitFor("message click", () -> got("/click", 2));
	}

	@Test
	public void pageErrorFiresErrorTrackerAndFails() throws Exception {
		AdView view = load(ad("\"errortracking\":true"));
		ImageBanner banner = banner(view);
		// With errortracking on, error code -2 fires the /error tracker, fails to MoPub with no
		// fill and leaves the view with no children.
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "offline", "about:blank");
		waitFor("error", () -> got("/error", 1) && mopub.names.contains("failed:" + MoPubErrorCode.NETWORK_NO_FILL));
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void noAdFailsAndInvalidateStopsRefreshing() throws Exception {
		load("{}");
		waitFor("no ad", () -> mopub.names.contains("failed:" + MoPubErrorCode.NETWORK_NO_FILL));
		// REFRESH_AD is in seconds: one second past it, the view asks /banner again even though
		// the first ad failed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdViewBase.REFRESH_AD + 1));
		waitFor("refresh", () -> got("/banner", 2));
		event.onInvalidate();
		// After onInvalidate, two whole periods pass and settle gives the background threads time,
		// yet the count stays at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdViewBase.REFRESH_AD * 2));
		SdkTestSupport.settle(300);
		assertTrue(got("/banner", 2));
	}

	@Test
	public void serverErrorIsAnAdError() throws Exception {
		SdkTestSupport.Events events = new SdkTestSupport.Events();
		server.answer("/banner", 500, "");
		// When AdView is used without MoPub, a 500 answer reaches the app's listener as onAdError.
		new AdView(app, events).loadAd();
		waitFor("error", () -> events.has("onAdError"));
	}

	@Test
	public void unknownSettingsAreLoggedAndFallBack() throws Exception {
		server.answer("/banner", ad("\"image\":\"${server}/media/banner.png\""));
		// This load must work with a null listener; its request gives the default type and
		// placement to compare against.
		new AdView(app, null).loadAd();
		waitFor("default request", () -> got("/banner", 1));
		AdView odd = new AdView(app, null);
		odd.setBannerType("nonsense");
		odd.setPlacementType("nonsense");
		odd.setBannerAnimation("nonsense");
		odd.loadAd();
		waitFor("request", () -> got("/banner", 2));
		Map<String, String> usual = server.requests("/banner").get(0).params;
		Map<String, String> fallen = server.requests("/banner").get(1).params;
		assertNotNull(usual.get("type"));
		// Unknown banner and placement types are sent as the default values.
		assertEquals(usual.get("type"), fallen.get("type"));
		assertEquals(usual.get("placement"), fallen.get("placement"));
		ImageBanner banner = banner(odd);
		shadowOf(banner).getWebViewClient().onPageFinished(banner, "about:blank");
		waitFor("shown", () -> banner.getVisibility() == View.VISIBLE);
		// An unknown animation falls back to a fade (AlphaAnimation).
		assertTrue(shadowOf(banner).getAnimations().get(0) instanceof AlphaAnimation);
		long warned = ShadowLog.getLogsForTag("AdSdk").stream()
				.filter(item -> item.type == Log.WARN && item.msg.endsWith("nonsense")).count();
		// Each of the three bad settings logs one warning under tag AdSdk, ending with the bad
		// value.
		assertEquals(3, warned);
	}
}
