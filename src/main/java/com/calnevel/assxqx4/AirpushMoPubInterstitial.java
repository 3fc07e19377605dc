/*
 * Connects a MoPub custom interstitial to the ad SDK's Main class and its AdListener callbacks.
 * loadInterstitial stores MoPub's listener and checks the Android level. It then registers this
 * object through AdConfig, starts a smartwall ad and reports the ad as loaded at once. Later SDK
 * callbacks forward errors, showing and closing to the stored listener; the rest only log or do
 * nothing.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Adapter class for handling Airpush interstitial ad integration with MoPub mediation service. 
 *
 */
public abstract class AirpushMoPubInterstitial extends CustomEventInterstitial implements AdListener
{
	/**
	 * Serves both as the log tag and as the mediation partner name passed to AdUtils.
	 */
	private static String logTag = "MoPub";
	/**
	 * Set on each loadInterstitial call. Every forwarding callback checks it for null, so events
	 * that arrive before any load are dropped.
	 */
	private CustomEventInterstitialListener listener;
	private Context context;
	/**
	 * Replaced by a new Main on every load that passes the level check.
	 */
	private Main airpushMain;

	/**
	 * Method called by MoPub mediation service with the context and the CustomEventInterstitialListener.
	 * Starts an Airpush smartwall interstitial and reports it as loaded.
	 */
	@Override
	protected final void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		this.context = context;
		this.listener = customEventInterstitialListener;
		
		// Android 2.3 is the lowest supported level. Below it, the failure is reported and no ad
		// work starts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 
		{
			Log.w(logTag, "Airpush ads require Android 2.3 or later version.");
			if (listener != null) 
			{
				listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
			return;
		}
		
		AdUtils.setMediationPartner(logTag);
		
		// This adapter is registered as the AdConfig listener before the ad starts, and its
		// callbacks below relay events to MoPub.
		AdConfig.setAdListener(this);
		// The cast requires MoPub's context to be an Activity. Any other Context throws
		// ClassCastException here, after this adapter has already been registered through
		// AdConfig.
		airpushMain = new Main((Activity) context);
		airpushMain.startInterstitialAd(AdConfig.AdType.smartwall);
		// Loaded is reported as soon as the start call returns. The code does not wait for
		// onAdLoadedListener, which is empty in this class.
		listener.onInterstitialLoaded();
	}

	@Override
	protected void onInvalidate()
	{
	}
	
	/**
	 * The body is empty, so MoPub's show request has no effect here. Any display follows from the
	 * start call in loadInterstitial.
	 */
	@Override
	protected void showInterstitial() 
	{
	}
	// Interstitial Listener Implementation
	@Override
	public void onAdCached(AdConfig.AdType adType) {}

	/**
	 * Integration errors and ad errors both reach MoPub as NETWORK_NO_FILL. The error text is
	 * neither passed on nor logged.
	 */
	@Override
	public void onIntegrationError(String error)
	{
		if (listener != null)
		{
			Log.d(logTag, "Airpush Integration Error");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdError(String error)
	{
		if (listener != null)
		{
			Log.d(logTag, "Airpush Integration Error");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void noAdListener()
	{
		if (listener != null) 
		{
			Log.d(logTag, "Airpush Ads not available...");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdShowing()
	{
		if (listener != null)
		{
			Log.d(logTag, "Airpush Interstitial showing");
			listener.onInterstitialShown();
		}
	}

	@Override
	public void onAdLoadingListener()
	{
		Log.d(logTag, "Airpush Interstitial Ad loading...");
	}

	@Override
	public void onAdLoadedListener()
	{
	}

	@Override
	public void onCloseListener()
	{
	}

	@Override
	public void onAdExpandedListner()
	{
	}

	/**
	 * A close from the SDK is reported to MoPub as a dismissal.
	 */
	@Override
	public void onAdClosed()
	{
		if(listener != null)
		{
			Log.d(logTag, "Airpush Interstitial closed");
			listener.onInterstitialDismissed();
		}
	}

	@Override
	public void onAdClickedListener()
	{
	}
}
