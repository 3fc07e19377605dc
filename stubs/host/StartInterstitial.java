// Stand-in for MoPub and an Android device (neither rebuilt here), for the interstitial custom event
// that only MoPub loads: launches the app as StartApp does, then plays MoPub's part (creates the custom
// event that mopub-adunits.properties names for the interstitial ad unit, loads it and shows it once
// loaded) and the device's part (opens the ad screen the SDK started, plays its video to the end, taps
// the end card's close button). The ad server answers the full-page request with
// data/answers/fullpage.vast. Prints what MoPub hears and the ad screen, saves target/interstitial.png.
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.ansca.corona.CoronaActivity;
import com.calnevel.assxqx4.AdActivity;
import com.calnevel.assxqx4.SdkTestSupport;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartInterstitial {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start();
		server.answerOthers(new String(Files.readAllBytes(Paths.get("stubs/server/data/answers/fullpage.vast")),
				StandardCharsets.UTF_8));
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		StartApp.settle(server);

		// MoPub's part: the custom event its server names for the ad unit, loaded, then shown once loaded.
		Map<String, String> serverExtras = new HashMap<>();
		CustomEventInterstitial event = (CustomEventInterstitial) MoPubView
				.createCustomEvent("YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID", serverExtras);
		SdkTestSupport.MoPub mopub = new SdkTestSupport.MoPub();
		Method load = CustomEventInterstitial.class.getDeclaredMethod("loadInterstitial", Context.class,
				CustomEventInterstitialListener.class, Map.class, Map.class);
		Method show = CustomEventInterstitial.class.getDeclaredMethod("showInterstitial");
		load.setAccessible(true);
		show.setAccessible(true);
		load.invoke(event, activity, mopub, new HashMap<String, Object>(), serverExtras);
		// Shows the ad only if loaded was heard before load returned, so a load that finishes
		// later is never shown; MoPub instead shows the ad whenever the app asks after loading.
		if (mopub.names.contains("loaded")) {
			show.invoke(event);
		}
		StartApp.settle(server);

		// The device's part: the ad screen that the SDK started, its video prepared and played to the end.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("MoPub heard: " + mopub.names);
		if (intent == null || !AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
			System.out.println("No ad screen was started");
			return;
		}
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, intent).setup();
		View root = ad.get().getWindow().getDecorView();
		VideoView video = find(root, VideoView.class);
		// The video never plays by itself here, unlike on a device, so preparation and completion
		// are called by hand.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		StartApp.settle(server);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		StartApp.settle(server);
		StartApp.printRequests(server);
		System.out.println("MoPub heard: " + mopub.names);
		StartApp.screenshot(root, "target/interstitial.png");
		System.out.println("Ad screen:");
		StartApp.print(root, "  ");

		find(root, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (ad.get().isFinishing()) {
			// The lifecycle is stepped down by hand, and only if the screen is finishing; on a
			// device, Android does this itself.
			ad.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Ad screen closed; MoPub heard: " + mopub.names);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
