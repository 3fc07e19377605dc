/*
 * Drives the 360 banner end to end under Robolectric. Each test starts the ad server, makes a
 * plain Activity, gives AirpushBanner the controller of a fresh MoPubView, and loads banners
 * through the adapter with a recording MoPub listener. Tests wait on the event names that listener
 * records and read the ad view out of the container with id 70700. assertRemoved checks that this
 * container is gone and that nothing reports as showing.
 */
package com.calnevel.assxqx4;

import static com.calnevel.assxqx4.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.mopub.mobileads.AirpushBanner;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import adserver.AdServer;

/**
 * The 360 banner, from the MoPub adapter through Main to AbstractAdView and the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class Banner360Test {
	private AdServer server;
	private Activity activity;
	/**
	 * Records callbacks as names such as "loaded" or "failed:NETWORK_NO_FILL". One instance serves
	 * every load in a test, so tests clear it before reloading.
	 */
	private final SdkTestSupport.MoPub mopub = new SdkTestSupport.MoPub();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AirpushBanner.setAdViewController(new MoPubView(activity).getAdViewController());
	}

	private AirpushMopub360Banner load(String placementId) {
		AirpushMopub360Banner banner = new AirpushBanner();
		HashMap<String, String> extras = new HashMap<>();
		// A null id leaves placement_id out of the server extras entirely.
		if (placementId != null) {
			extras.put("placement_id", placementId);
		}
		banner.loadBanner(activity, mopub, new HashMap<String, Object>(), extras);
		return banner;
	}

	private AbstractAdView loaded() throws Exception {
		waitFor("banner loaded", () -> mopub.names.contains("loaded"));
		return (AbstractAdView) ((ViewGroup) activity.findViewById(70700)).getChildAt(0);
	}

	private void assertRemoved() {
		assertNull(activity.findViewById(70700));
		assertFalse(AbstractAdView.isShowing());
	}

	@Test
	public void placementIdFromServerExtras() throws Exception {
		// With no controller both loads fail, but the placement id is still read first: "x" does
		// not parse and leaves 5, and "7" replaces it.
		AirpushBanner.setAdViewController(null);
		AdConfig.setPlacementId(5);
		load("x");
		assertEquals(5, AdConfig.getPlacementId());
		load("7");
		assertEquals(7, AdConfig.getPlacementId());
		assertEquals(Collections.nCopies(2, "failed:ADAPTER_CONFIGURATION_ERROR"), mopub.names);

		AirpushBanner.setAdViewController(new MoPubView(activity).getAdViewController());
		// 200 is not kept; the id reads 0 afterwards.
		load("200");
		assertEquals(0, AdConfig.getPlacementId());
		// Reported, and the banner still loads.
		waitFor("integration error", () -> mopub.names.contains("failed:NETWORK_NO_FILL") && mopub.names.contains("loaded"));
	}

	@Test
	public void clickOpensLandingPageAndRemovesBanner() throws Exception {
		load(null);
		loaded().performClick();
		waitFor("click", () -> mopub.names.contains("clicked"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.url("/landing"), intent.getStringExtra(BrowserActivity.EXTRA_URL));
		assertRemoved();
	}

	@Test
	public void invalidateAndRemoveTakeBannerAway() throws Exception {
		AirpushMopub360Banner banner = load(null);
		loaded();
		banner.onInvalidate();
		assertRemoved();

		// Cleared so the next loaded() waits for a new "loaded", not the earlier one.
		mopub.names.clear();
		load(null);
		loaded();
		SdkTestSupport.Events events = new SdkTestSupport.Events();
		AdConfig.setAdListener(events);
		// Removing through Main also tells the SDK listener, which is why the listener is set just
		// before.
		Main.main.remove360BannerAd(activity);
		assertRemoved();
		waitFor("closed", () -> events.has("onCloseListener"));
	}

	@Test
	public void videoIsDownloadedOncePlayedAndLoadedOnce() throws Exception {
		server.answer("/banner360", "{\"image\":\"${server}/media/banner.png\",\"video\":\"${server}/media/banner360.mp4\"}");
		server.answer("/media/banner360.mp4", "video bytes");
		AirpushMopub360Banner banner = load(null);
		AbstractAdView view = loaded();
		VideoView video = waitForVideo(view);
		// The video view plays a local file whose bytes match what the server sent, so the video
		// was downloaded before it played.
		assertEquals("video bytes", new String(Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// The pause gives a second "loaded" time to appear; the video must not report the banner
		// loaded again.
		SdkTestSupport.settle(200);
		assertEquals(1, Collections.frequency(mopub.names, "loaded"));

		// The same video again is played from disk.
		banner.onInvalidate();
		mopub.names.clear();
		load(null);
		waitForVideo(loaded());
		// One request across both loads shows that the second play came from the stored file.
		assertEquals(1, server.requests("/media/banner360.mp4").size());
		assertEquals(1, Collections.frequency(mopub.names, "loaded"));
	}

	private VideoView waitForVideo(AbstractAdView view) throws Exception {
		// The video view is added as the second child once it is ready.
		waitFor("video", () -> view.getChildCount() == 2);
		return (VideoView) view.getChildAt(1);
	}

	@Test
	public void failedVideoDownloadIsMarked() throws Exception {
		server.answer("/banner360", "{\"image\":\"${server}/media/banner.png\",\"video\":\"${server}/media/none.mp4\"}");
		load(null);
		AbstractAdView view = loaded();
		waitFor("video failed", () -> view.videoLoadFailed);
		// A failed video leaves the view with only its first child.
		assertEquals(1, view.getChildCount());
	}

	@Test
	public void videoBrokenOffPartwayLeavesNoFileOpen() throws Exception {
		// Port 0 picks a free port; this socket serves one truncated response.
		try (ServerSocket video = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = video.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Skips the request headers up to the blank line that ends them.
					while (!request.readLine().isEmpty()) {
					}
					// One chunk of the body, then the connection ends.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nvideo\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			server.answer("/banner360", "{\"image\":\"${server}/media/banner.png\",\"video\":\"http://127.0.0.1:"
					+ video.getLocalPort() + "/broken.mp4\"}");
			load(null);
			AbstractAdView view = loaded();
			waitFor("video failed", () -> view.videoLoadFailed);
		}
		// On Linux, /proc/self/fd lists this process's open descriptors, and none may resolve to
		// the video file after the failed download.
		String file = new File(Environment.getExternalStorageDirectory(), "ap_video/ad_video.mp4").getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file, fd.getCanonicalPath());
		}
	}

	@Test
	public void noAdOrServerErrorIsNoFill() throws Exception {
		server.answer("/banner360", "{}");
		load(null);
		waitFor("no ad", () -> mopub.names.contains("failed:NETWORK_NO_FILL"));
		assertRemoved();

		mopub.names.clear();
		// A 500 answer also counts as no fill, with the same cleanup.
		server.answer("/banner360", 500, "");
		load(null);
		waitFor("server error", () -> mopub.names.contains("failed:NETWORK_NO_FILL"));
		assertRemoved();
	}

	@Test
	public void secondBannerWhileOneShowsIsAnError() throws Exception {
		load(null);
		loaded();
		load(null);
		// The refused second load leaves the first banner showing.
		waitFor("second banner refused", () -> mopub.names.contains("failed:NETWORK_NO_FILL"));
		assertTrue(AbstractAdView.isShowing());
	}
}
