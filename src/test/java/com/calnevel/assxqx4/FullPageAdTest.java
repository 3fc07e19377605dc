/*
 * Covers full-page ads under Robolectric: the MoPub interstitial adapter, the request throttle and
 * the one-ad-at-a-time rule, the address each AdType is requested from, caching, and the handlers
 * that start AdActivity and open landing pages. Most tests first build a Main and wait for
 * validation, with the test's listener set so every SDK callback is recorded by name. Ad screens
 * are picked up from the application's started intents and built through their lifecycle by
 * nextAdActivity.
 */
package com.calnevel.assxqx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calnevel.assxqx4.AdConfig.AdType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FullPageAdTest {
	/**
	 * A minimal inline VAST ad with one impression and one progressive MP4, so XmlParser finds a
	 * media file but no icon, companion or refresh times. The ${server} markers point at the test
	 * server.
	 */
	static final String VAST = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stub</AdSystem><AdTitle>ad</AdTitle>"
			+ "<Impression><![CDATA[${server}/track/impression]]></Impression><Creatives><Creative><Linear>"
			+ "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" "
			+ "width=\"640\" height=\"360\"><![CDATA[${server}/media/ad.mp4]]></MediaFile></MediaFiles>"
			+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";

	private AdServer server;
	private Activity activity;
	private Application application;
	private final SdkTestSupport.Events events = new SdkTestSupport.Events();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.start();
		application = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A validated SDK, with the test's listener. */
	private Main validatedMain() throws Exception {
		// The listener is set before Main is built so that callbacks raised during validation are
		// also recorded.
		AdConfig.setAdListener(events);
		Main main = new Main(activity);
		SdkTestSupport.waitFor("validation", () -> AdSdkBase.isSDKEnabled(activity) && !server.requests("/validate").isEmpty());
		// Lets callbacks still queued after validation finish before the test starts counting
		// requests or events.
		SdkTestSupport.settle(100);
		return main;
	}

	private ActivityController<AdActivity> nextAdActivity() throws Exception {
		// peek waits without consuming the intent; it is taken only once it exists.
		SdkTestSupport.waitFor("the ad screen", () -> shadowOf(application).peekNextStartedActivity() != null);
		Intent intent = shadowOf(application).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdActivity.class, intent).setup();
	}

	@Test
	public void interstitialAdapterShowsTheAdAndIsDismissedWhenItCloses() throws Exception {
		// answerOthers makes every path without its own answer return this VAST.
		server.answerOthers(VAST);
		SdkTestSupport.MoPub mopub = new SdkTestSupport.MoPub();
		new com.mopub.mobileads.AirpushMoPubInterstitial().loadInterstitial(activity, mopub, new HashMap<String, Object>(), new HashMap<String, String>());

		ActivityController<AdActivity> ad = nextAdActivity();
		assertTrue(AdActivity.isShowing());
		assertTrue(((FrameLayout) ad.get().findViewById(android.R.id.content)).getChildAt(0) instanceof VpaidLayout);
		// Tearing the screen down ends the ad, by which point the adapter must have reported
		// loaded, shown and dismissed in that order.
		ad.pause().stop().destroy();
		assertEquals(List.of("loaded", "shown", "dismissed"), mopub.names);
		assertTrue(!AdActivity.isShowing());
	}

	@Test
	public void requestsAreThrottledAndOneFullPageAdShowsAtATime() throws Exception {
		Main main = validatedMain();
		server.answerOthers("{}");
		main.startInterstitialAd(AdType.interstitial);
		// Two requests: the validation and this ad's request.
		SdkTestSupport.waitFor("the first request", () -> server.requests().size() == 2);

		main.startInterstitialAd(AdType.overlay);
		// A second request right after the first is refused by the throttle and reported as an
		// integration error, not sent.
		SdkTestSupport.waitFor("the throttle", () -> events.has("onIntegrationError:"));

		// Dropping the stored next-call time lifts the throttle, so the next refusal can only come
		// from the ad already showing.
		activity.getSharedPreferences(AdSdkBase.PREFS, 0).edit().remove(AdSdkBase.NEXT_AD_CALL).apply();
		AdActivity.showWeb(activity, server.url("/page"), null, null);
		ActivityController<AdActivity> showing = nextAdActivity();
		main.startInterstitialAd(AdType.overlay);
		SdkTestSupport.waitFor("the ad error", () -> events.has("onAdError:"));
		showing.destroy();
		SdkTestSupport.settle(200);
		// Still two, so neither refused call reached the server.
		assertEquals(2, server.requests().size());
	}

	@Test
	public void eachTypeReachesItsOwnAddress() throws Exception {
		Main main = validatedMain();
		AdConfig.setTestMode(true);
		AdConfig.setCachingEnabled(true);
		for (AdType type : AdType.values()) {
			activity.getSharedPreferences(AdSdkBase.PREFS, 0).edit().remove(AdSdkBase.NEXT_AD_CALL).apply();
			main.startInterstitialAd(type);
			// Request 0 is the validation, so the type at ordinal n is request n + 1.
			SdkTestSupport.waitFor(type + " request", () -> server.requests().size() == type.ordinal() + 2);
		}
		Set<String> paths = new HashSet<>();
		for (AdServer.Request request : server.requests().subList(1, 5)) {
			paths.add(request.path);
			// The caching and test mode set above appear on every ad request as cache=1 and
			// sdk_test=1.
			assertEquals("1", request.params.get("cache"));
			assertEquals("1", request.params.get("sdk_test"));
		}
		// The first four types use four different paths, none of them /video, and the next type is
		// requested at /video.
		assertEquals(4, paths.size());
		assertTrue(!paths.contains("/video"));
		assertEquals("/video", server.requests().get(5).path);
	}

	@Test
	public void vastAnswerIsCachedAsVideoAndAnEmptyCacheIsAnError() throws Exception {
		Main main = validatedMain();
		AdConfig.setCachingEnabled(true);
		server.answerOthers(VAST);
		main.startInterstitialAd(AdType.smartwall);
		// The VAST answer to a smartwall request is cached under the video type.
		SdkTestSupport.waitFor("the cached ad", () -> events.has("onAdCached:video"));
		assertTrue(AdSdkBase.isAdAvailable(AdType.video));

		AdSdkBase.saveJson(AdType.interstitial, "");
		try {
			// An empty cached entry makes showCachedAd throw and leaves nothing stored for that
			// type.
			main.showCachedAd(AdType.interstitial);
			fail("an empty cache shows nothing");
		} catch (Exception expected) {
			assertNull(AdSdkBase.getJson(AdType.interstitial));
		}
	}

	@Test
	public void unansweredRequestIsAnError() throws Exception {
		validatedMain().startInterstitialAd(AdType.interstitial);
		// Nothing answers the ad request, so the error carries "No response".
		SdkTestSupport.waitFor("the ad error", () -> events.has("onAdError:No response"));
	}

	@Test
	public void handlersShowTheWebAdAndAClickOpensTheLandingPage() throws Exception {
		AdConfig.setAdListener(events);
		MessageHandler handler = new MessageHandler(new android.os.Handler());
		JSONObject ad = new JSONObject().put(AdResponseParser.KEY_URL, server.url("/page"))
				.put(AdResponseParser.KEY_CLICK_URL, server.url("/click"));
		// AdResponseHandler.show and the JsonAdHandler constructor each start an AdActivity at
		// once. Their two intents are taken below without being built, and AdResponseParser.show
		// then starts the third, which is built.
		AdResponseHandler.show(activity, ad, handler);
		new JsonAdHandler(activity, ad, handler);
		assertEquals(AdActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AdActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		AdResponseParser.show(activity, ad, handler);

		ActivityController<AdActivity> controller = nextAdActivity();
		AdActivity screen = controller.get();
		// The WebView sits inside a FrameLayout inside the content view.
		WebView web = (WebView) ((FrameLayout) ((FrameLayout) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(server.url("/page"), shadowOf(web).getLastLoadedUrl());
		// A link followed in the page opens the browser at the ad's click URL, not at the link
		// itself, and finishes the ad screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("/landing"));
		Intent browser = shadowOf(application).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.url("/click"), browser.getStringExtra(BrowserActivity.EXTRA_URL));
		assertTrue(screen.isFinishing());
		controller.destroy();
		SdkTestSupport.waitFor("closed", () -> events.has("onAdClosed"));
		// Only the built screen's events appear, in order: shown, clicked, closed.
		assertEquals(List.of("onAdShowing", "onAdClickedListener", "onAdClosed"), events.names);

		// A JSON object with no URL is reported as no ad.
		AdResponseParser.show(activity, new JSONObject(), handler);
		SdkTestSupport.waitFor("no ad", () -> events.has("noAdListener"));
	}
}
