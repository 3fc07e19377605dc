package com.belmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ansca.corona.CoronaActivity;
import com.calnevel.assxqx4.SdkTestSupport;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CoronaApplicationTest {

	@Test
	public void startPutsTheMoPubBannerIntoTheOverlayAndLoadsItsCustomEvent() throws Exception {
		AdServer server = SdkTestSupport.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoronaApplication);

		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();

		ViewGroup overlay = activity.getOverlayView();
		assertEquals(1, overlay.getChildCount());
		assertTrue(overlay.getChildAt(0) instanceof MoPubView);
		// The MoPub stand-in created AirpushBanner for the app's ad unit, which started the SDK: its
		// validation reaches the ad server.
		SdkTestSupport.waitFor("validation", () -> !server.requests("/validate").isEmpty());
		assertEquals("MoPub", server.requests("/validate").get(0).params.get("partner"));
	}
}
