/*
 * Checks the browser screen and the intent helpers under Robolectric. openUrlWithTitle starts
 * BrowserActivity, which, when built from that intent, shows the title, loads the URL into its
 * WebView and exposes a CalendarBridge to page script. The other helpers each start one intent
 * whose action and data carry the target.
 */
package com.calnevel.assxqx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void pageBridgeReachesCalendarEventAndBadInputStartsNothing() throws Exception {
		AdHelper.openUrlWithTitle(application, "http://localhost:8765/landing", "Offer");
		Intent intent = shadowOf(application).getNextStartedActivity();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		assertEquals("Offer", browser.getTitle());
		WebView web = (WebView) ((FrameLayout) browser.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric's WebView only records the URL, so no server needs to listen on that
		// address.
		assertEquals("http://localhost:8765/landing", shadowOf(web).getLastLoadedUrl());

		BrowserActivity.CalendarBridge bridge = (BrowserActivity.CalendarBridge) shadowOf(web)
				.getJavascriptInterface(BrowserActivity.BRIDGE);
		// Bad input returns false rather than throwing. The two asserts below show that it starts
		// no activity and leaves the browser open.
		assertFalse("not JSON", bridge.addCalendarEvent("not json"));
		assertFalse("no dates", bridge.addCalendarEvent("{}"));
		assertNull(shadowOf(application).getNextStartedActivity());
		assertFalse(browser.isFinishing());
	}

	@Test
	public void helperIntentsCarryTheirTargets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdHelper.launchUrl(activity, "http://localhost:8765/out");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/out", view.getDataString());

		// A bare number becomes a tel: URI for the dialer.
		AdHelper.openTarget(activity, "5550100");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());

		// The message text comes first, then the number.
		AdHelper.openTargetWithText(activity, "Hello", "5550100");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550100", sms.getDataString());
		assertEquals("Hello", sms.getStringExtra("sms_body"));
	}
}
