/*
 * Boots the real application and CoronaActivity under Robolectric against the test ad server. It
 * checks that the activity's overlay holds one MoPubView. Once the banner has loaded into that
 * view, it checks that the server saw a MoPub validation and a 360 banner request, and that the
 * container shows an AbstractAdView.
 */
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
	public void startLoadsTheMoPubBannerInTheOverlayAndShowsThe360Banner() throws Exception {
		AdServer server = SdkTestSupport.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoronaApplication);

		// setup() runs the activity's lifecycle through resume, so the overlay and its banner
		// exist afterwards.
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();

		ViewGroup overlay = activity.getOverlayView();
		assertEquals(1, overlay.getChildCount());
		MoPubView mopub = (MoPubView) overlay.getChildAt(0);
		// The MoPub stand-in created AirpushBanner for the app's ad unit: the SDK validates the app,
		// then asks for the 360 banner, which shows at the bottom, and MoPub is told it loaded.
		SdkTestSupport.waitFor("MoPub told loaded", () -> mopub.getChildCount() == 1);
		// requests(path) lists what the server received on that path; only the first call of each
		// is checked.
		assertEquals("MoPub", server.requests("/validate").get(0).params.get("partner"));
		assertEquals("0", server.requests("/banner360").get(0).params.get("placement_id"));
		ViewGroup container = activity.findViewById(70700);
		assertEquals("com.calnevel.assxqx4.AbstractAdView", container.getChildAt(0).getClass().getName());
	}
}
