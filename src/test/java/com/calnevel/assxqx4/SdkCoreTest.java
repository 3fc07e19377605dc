/*
 * Checks the SDK's core before any ad shows. An interstitial asked for through the MoPub adapter
 * first validates the app and only then sends its queued request. A refused key makes later
 * requests drop, Main with no activity reports an integration error, and AdRequest hands its
 * callback null on failure.
 */
package com.calnevel.assxqx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
	private AdServer server;
	private Activity activity;
	private final SdkTestSupport.MoPub mopub = new SdkTestSupport.MoPub();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void loadInterstitial() {
		new com.mopub.mobileads.AirpushMoPubInterstitial().loadInterstitial(activity, mopub,
				new HashMap<String, Object>(), new HashMap<String, String>());
	}

	@Test
	public void requestMadeWhileValidatingIsSentOnceTheAppIsValid() throws Exception {
		// Every path gets an empty JSON answer, so validation succeeds and the ad answer holds no
		// ad.
		server.answerOthers("{}");
		loadInterstitial();

		SdkTestSupport.waitFor("the queued smartwall request", () -> server.requests().size() == 2);
		List<AdServer.Request> requests = server.requests();
		assertEquals("/validate", requests.get(0).path);
		assertTrue(AdSdkBase.isSDKEnabled(activity));
		AdServer.Request smartwall = requests.get(1);
		// These values come from start()'s defaults. start() sets the partner empty, so "MoPub" is
		// set by the adapter. cache 0 and the missing sdk_test follow from caching and test mode
		// being off.
		assertEquals("0", smartwall.params.get("appid"));
		assertEquals("YOUR_API_KEY", smartwall.params.get("apikey"));
		assertEquals("MoPub", smartwall.params.get("partner"));
		assertEquals(AdUtils.getVersion(), smartwall.params.get("version"));
		assertEquals("fullpage", smartwall.params.get("placement_type"));
		assertEquals("0", smartwall.params.get("cache"));
		assertTrue(smartwall.params.containsKey("supports"));
		assertFalse(smartwall.params.containsKey("sdk_test"));
		// Waits a while to show that the queued request is sent only once.
		SdkTestSupport.settle(200);
		assertEquals(2, server.requests().size());
	}

	@Test
	public void refusedKeyIsAnIntegrationErrorAndLaterRequestsAreDropped() throws Exception {
		AdConfig.setApiKey("not-the-key");
		loadInterstitial();

		SdkTestSupport.waitFor("the refusal", () -> mopub.names.contains("failed:" + MoPubErrorCode.NETWORK_NO_FILL));
		// No Main is built in this test, so Main.main is the instance the adapter made; after the
		// refusal, this request never reaches the server.
		Main.main.startInterstitialAd(AdConfig.AdType.overlay);
		SdkTestSupport.settle(300);
		assertEquals(1, server.requests().size());
		assertEquals("/validate", server.requests().get(0).path);
	}

	@Test
	public void mainWithoutActivityIsAnIntegrationError() throws Exception {
		SdkTestSupport.Events events = new SdkTestSupport.Events();
		AdConfig.setAdListener(events);
		new Main(null);
		SdkTestSupport.waitFor("the integration error", () -> events.has("onIntegrationError:"));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void failedRequestHandsNull() throws Exception {
		Url.init(activity);
		// A one-element array, so the anonymous callback can write the result.
		String[] body = { "unset" };
		AdCallback<String> callback = new AdCallback<String>() {
			@Override
			public void onResult(String result) {
				body[0] = result;
			}
		};
		// run() is called on the test thread, so the callback has already fired when it returns.
		new AdRequest(activity, callback, null, server.url("/nothing-here"), 0L, true).run();
		assertNull("non-200", body[0]);

		body[0] = "unset";
		// Even when the connection fails, the callback gets null, and no exception escapes run().
		new AdRequest(activity, callback, null, "http://localhost:1/down", 0L, false).run();
		assertNull("server down", body[0]);
	}
}
