/*
 * Starts New Relic monitoring when the app is created and registers a Corona runtime listener.
 * Once the Corona runtime has loaded, the listener moves to the UI thread, configures AdConfig,
 * and adds a MoPub banner view to the Corona activity's overlay before asking it to load. The
 * other runtime lifecycle callbacks do nothing.
 */
package com.belmevia.android;

import android.app.Application;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.mopub.mobileads.AirpushBanner;
import com.mopub.mobileads.MoPubView;
import com.newrelic.agent.android.NewRelic;
import com.calnevel.assxqx4.AdConfig;

public class CoronaApplication extends Application {

	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
			// Set up the ad network and the banner on the UI thread.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { public void run() {

				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				// The activity is fetched again inside the runnable and checked for null because
				// it may be gone by the time the UI thread runs this.
				if (activity != null) {

					AdConfig.setAppId(0);
					AdConfig.setApiKey("YOUR_API_KEY");

					MoPubView adview= new MoPubView(activity);
					// The view's controller goes to AirpushBanner through a static setter before
					// the view is attached and loaded.
					AirpushBanner.setAdViewController(adview.getAdViewController());
					activity.getOverlayView().addView(adview);

					// The ad unit id is set before loadAd, which is called last.
					adview.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
					adview.loadAd();

				}}});
		}

		@Override
		public void onStarted(CoronaRuntime runtime) { }

		@Override
		public void onSuspended(CoronaRuntime runtime) { }

		@Override
		public void onResumed(CoronaRuntime runtime) { }

		@Override
		public void onExiting(CoronaRuntime runtime) { }

	}

	@Override
	public void onCreate() {
		// Start New Relic monitoring.
		NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(this);

	    // Add a Corona runtime event listener.
	    CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	}
}
