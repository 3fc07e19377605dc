/*
 * Plays the server's VAST video ad from start to finish under Robolectric. setUp builds Main on an
 * activity and waits for validation. requested() asks Main for a video interstitial, then builds
 * the AdActivity from the intent the SDK started, and playing() prepares the video so the
 * impression and start trackers fire. The tests then drive the video view's shadow and the
 * looper's clock to check caching, the icon's timing and click, the end card and its close, and
 * the error paths, reading the trackers back from the server.
 */
package com.calnevel.assxqx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calnevel.assxqx4.AdConfig.AdType;
import com.calnevel.assxqx4.SdkTestSupport.Events;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	/**
	 * Every tracker, media and landing URL uses ${server}, which the server fills in. The icon is
	 * offset 2 s with a 3 s duration, the companion image is shown as the end card, and the
	 * refresh extension carries ClickRefresh 1 and CloseRefresh 2.
	 */
	static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Impression>${server}/t/impression</Impression>"
			+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">${server}/t/start</Tracking>"
			+ "<Tracking event=\"complete\">${server}/t/complete</Tracking></TrackingEvents>"
			+ "<MediaFiles><MediaFile type=\"video/mp4\"><![CDATA[${server}/media/ad.mp4]]></MediaFile></MediaFiles>"
			+ "<Icons><Icon offset=\"00:00:02\" duration=\"00:00:03\"><StaticResource>${server}/media/icon.png</StaticResource>"
			+ "<IconClicks><IconClickThrough>${server}/landing</IconClickThrough><IconClickTracking>${server}/t/iconclick"
			+ "</IconClickTracking></IconClicks><IconViewTracking>${server}/t/iconview</IconViewTracking></Icon></Icons>"
			+ "</Linear></Creative><Creative><CompanionAds><Companion><StaticResource>${server}/media/banner.png"
			+ "</StaticResource><CompanionClickThrough>${server}/landing</CompanionClickThrough></Companion></CompanionAds>"
			+ "</Creative></Creatives><Extensions><Extension type=\"refresh\"><ClickRefresh>1</ClickRefresh>"
			+ "<CloseRefresh>2</CloseRefresh></Extension></Extensions></InLine></Ad></VAST>";

	private AdServer server;
	private Main main;
	private final Events events = new Events();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.start();
		server.answer("/video", VAST);
		AdConfig.setAdListener(events);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		main = new Main(activity);
		// Each test starts only once the SDK is enabled, so its ad request is sent at once instead
		// of waiting on validation.
		SdkTestSupport.waitFor("validation", () -> AdSdkBase.isSDKEnabled(activity));
	}

	private Intent nextStarted(Class<?> type) throws Exception {
		// Robolectric records started activities instead of launching them, so this waits for one,
		// checks its class and takes it off the queue.
		SdkTestSupport.waitFor(type.getSimpleName(),
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The video ad screen, its video prepared (the server's VAST). */
	private VpaidLayout playing(ActivityController<AdActivity> ad) throws Exception {
		// The ad screen's content view holds the VpaidLayout as its first child.
		VpaidLayout layout = (VpaidLayout) ((FrameLayout) ad.get().findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView video = shadowOf(layout.videoView);
		assertEquals(server.url("/media/ad.mp4"), video.getVideoURIString());
		// START shows the SDK called start() on the video; the shadow never prepares a video, so
		// onPrepared is called by hand.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnPreparedListener().onPrepared(null);
		SdkTestSupport.waitFor("impression and start trackers",
				() -> server.requests("/t/impression").size() == 1 && server.requests("/t/start").size() == 1);
		return layout;
	}

	private VpaidLayout requested() throws Exception {
		main.startInterstitialAd(AdType.video);
		return playing(Robolectric.buildActivity(AdActivity.class, nextStarted(AdActivity.class)).setup());
	}

	@Test
	public void videoAdPlays() throws Exception {
		requested();
		assertEquals(1, server.requests("/video").size());
		assertTrue(events.has("onAdShowing"));
	}

	@Test
	public void cachedVideoAdIsShownLater() throws Exception {
		AdConfig.setCachingEnabled(true);
		main.startInterstitialAd(AdType.video);
		SdkTestSupport.waitFor("cached", () -> events.has("onAdCached:video"));
		// The cached VAST equals the answer with the server address filled in.
		String vast = VAST.replace("${server}", server.url(""));
		assertEquals(vast, AdSdkBase.getVideoAdJson()[0]);
		assertEquals(server.url("/media/ad.mp4"), AdSdkBase.getVideoAdJson()[1]);
		// With caching on, no ad screen opens until showCachedAd is called.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		main.showCachedAd(AdType.video);
		playing(Robolectric.buildActivity(AdActivity.class, nextStarted(AdActivity.class)).setup());
		// Showing the cached ad uses it up.
		assertFalse(AdSdkBase.isAdAvailable(AdType.video));
	}

	@Test
	public void iconShowsAtItsOffsetAndAClickOpensItsPage() throws Exception {
		VpaidLayout layout = requested();
		SdkTestSupport.waitFor("icon", () -> layout.iconView.getDrawable() != null);
		// Two seconds of clock pass, but the shadow's video position stays at 0, so the icon, due
		// at 2 s, stays hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, layout.iconView.getVisibility());
		// 2500 ms falls inside the icon's window of 2 s to 5 s, so the next check finds it shown
		// and its view tracker fired.
		layout.videoView.seekTo(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, layout.iconView.getVisibility());
		SdkTestSupport.waitFor("icon view tracker", () -> server.requests("/t/iconview").size() == 1);
		// The position stays at 2500, so the icon hiding after three more seconds shows that its
		// duration runs on the clock, not on the video position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, layout.iconView.getVisibility());

		// The hidden icon still takes the click. The click opens the click-through, fires the
		// click tracker, stops the video and finishes the screen one second later, and /tracking
		// then reports iconView and iconClick as 1.
		layout.iconView.performClick();
		assertEquals(server.url("/landing"), nextStarted(BrowserActivity.class).getStringExtra(BrowserActivity.EXTRA_URL));
		SdkTestSupport.waitFor("icon click tracker", () -> server.requests("/t/iconclick").size() == 1);
		assertEquals(ShadowVideoView.STOP, shadowOf(layout.videoView).getCurrentVideoState());
		assertFalse(((Activity) layout.context).isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((Activity) layout.context).isFinishing());
		SdkTestSupport.waitFor("tracking", () -> server.requests("/tracking").size() == 1);
		AdServer.Request tracking = server.requests("/tracking").get(0);
		assertEquals("1", tracking.params.get("iconView"));
		assertEquals("1", tracking.params.get("iconClick"));
	}

	@Test
	public void endCardShowsWhenTheVideoEndsOpensItsLinkAndClosingItEndsTheAd() throws Exception {
		VpaidLayout layout = requested();
		shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
		SdkTestSupport.waitFor("complete tracker", () -> server.requests("/t/complete").size() == 1);
		// The end card and its close button are found by position, as children 2 and 3.
		VpaidLayout.EndcardWebView endcard = (VpaidLayout.EndcardWebView) layout.getChildAt(2);
		assertTrue(shadowOf(endcard).getLastLoadDataWithBaseURL().data.contains(server.url("/media/banner.png")));

		shadowOf(endcard).getWebViewClient().shouldOverrideUrlLoading(endcard, server.url("/landing"));
		// The link opens only once the JavaScript that the end card evaluates answers, so that
		// callback is run by hand.
		shadowOf(endcard).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
		assertEquals(server.url("/landing"), nextStarted(BrowserActivity.class).getStringExtra(BrowserActivity.EXTRA_URL));

		((Button) layout.getChildAt(3)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing records two tracking parameters and empties the layout at once.
		assertEquals(2, layout.trackingParams.size());
		assertEquals(0, layout.getChildCount());
		// The 1900 ms and 100 ms steps bracket the two seconds after which the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(((Activity) layout.context).isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(((Activity) layout.context).isFinishing());
		SdkTestSupport.waitFor("tracking", () -> server.requests("/tracking").size() == 1);
		// After the end card path, the /tracking report carries six parameters.
		assertEquals(6, server.requests("/tracking").get(0).params.size());
	}

	@Test
	public void brokenAdsAndUnplayableVideosAreErrors() throws Exception {
		// An InLine ad with nothing inside is reported as an ad error.
		server.answer("/video", "<VAST version=\"3.0\"><Ad><InLine></InLine></Ad></VAST>");
		main.startInterstitialAd(AdType.video);
		SdkTestSupport.waitFor("ad error", () -> events.has("onAdError:"));

		MessageHandler handler = new MessageHandler(new Handler(Looper.getMainLooper()));
		server.answer("/video", 404, "");
		// A 404 on /video gives noAdListener, not an error, and no screen opens.
		new VideoAdLoader(AdSdkBase.context, main, handler).request();
		SdkTestSupport.waitFor("no ad", () -> events.has("noAdListener"));
		SdkTestSupport.settle(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Cleared so that the earlier onAdError cannot satisfy the check below.
		events.names.clear();
		// processVast takes the VAST text itself, so no request is sent.
		new VideoAdLoader(AdSdkBase.context, main, handler).processVast(VAST.replace("${server}", server.url("")), true);
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, nextStarted(AdActivity.class)).setup();
		VpaidLayout layout = (VpaidLayout) ((FrameLayout) ad.get().findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(layout.videoView).getOnErrorListener().onError(null, 1, 0);
		assertTrue(events.has("onAdError:"));
		assertTrue(ad.get().isFinishing());
	}
}
