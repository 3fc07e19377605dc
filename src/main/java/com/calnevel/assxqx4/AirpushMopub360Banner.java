/*
 * Connects a MoPub custom banner to the ad SDK's 360 banner. loadBanner reads an optional
 * placement id from the server extras. It fails when no static AdViewController has been set or
 * when Android is below 2.3; otherwise it registers this object through AdConfig and starts the
 * banner on the Activity. SDK callbacks drive the rest: on load MoPub gets an empty placeholder
 * View, expand and click are forwarded, errors become NETWORK_NO_FILL, and invalidation or a click
 * removes the banner's views from the Activity.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Adapter class for handling Airpush 360 based banner ad integration with MoPub mediation service. 
 * For using with MoPub, view controller must be set using {@link #setAdViewController(AdViewController)}. 
 * without adViewController, ad cannot be shown.
 *
 */
public abstract class AirpushMopub360Banner extends CustomEventBanner implements AdListener
{

	private static String logTag = "MoPub";
	/**
	 * Static, so the value set through setAdViewController is shared by every instance and kept
	 * between loads. loadBanner only checks it for null.
	 */
	private static AdViewController adViewController;
	private CustomEventBannerListener bannerListener;
	/**
	 * Created in loadBanner as a bare View with no content. It is the view handed to
	 * onBannerLoaded.
	 */
	private View bannerParentLayout;
	private Context context;
	private Main airpushMain;

	/**
	 * Method called by MoPub mediation service with the context and the CustomEventBannerListener.
	 * Results are reported through the CustomEventBannerListener object.
	 */
	@Override
	protected final void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras)
	{
		this.context = context;
		this.bannerListener = customEventBannerListener;
	    
		try 
		{
		    // A missing key leaves AdConfig's placement unchanged. A non-numeric value such as
		    // "12a" makes parseInt throw NumberFormatException, and a null serverExtras map throws
		    // NullPointerException. Both are caught and only logged along with the current
		    // placement id.
		    if (serverExtras.get("placement_id") != null)
		    {
		        final int placementId = Integer.parseInt(serverExtras.get("placement_id"));
		        AdConfig.setPlacementId(placementId);
		        Log.d(logTag, "placement id from dashboard is " + placementId);
		    }
		} catch (Exception e)
		{
		    Log.w(logTag, "Incorrect placement id received, using: " + AdConfig.getPlacementId());
		}
		
		// This check runs before the Android level check. With no controller set, the failure is
		// ADAPTER_CONFIGURATION_ERROR on any device version.
		if(adViewController == null)
		{
			Log.w(logTag, "AdViewController not set, please call AirpushBanner.setAdViewController(AdViewController) before loadAd() method.");
			if (bannerListener != null)
			{
				bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 
		{
			Log.w(logTag, "Airpush Ads require Android 2.3 or later version.");
			if (bannerListener != null) 
			{
				bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
			return;
		}
		
		AdUtils.setMediationPartner(logTag);
		
		bannerParentLayout = new View(this.context);
	    
		AdConfig.setAdListener(this);
		// Both casts require context to be an Activity; otherwise a ClassCastException is thrown.
		airpushMain = new Main((Activity)context);
		// No result is reported here. MoPub hears back only through the listener callbacks below,
		// starting with onAdLoadedListener.
		airpushMain.start360BannerAd((Activity)context);
	}
	
	/**
	 * Method to set view controller.
	 * Developer must call this method before loadBanner() of this class can be called. 
	 * @param viewController
	 */
	public static void setAdViewController(final AdViewController viewController)
	{
	    adViewController = viewController;
	}
	
	/**
	 * Get the AdViewController set through setAdViewController.
	 * @return AdViewController
	 */
	static AdViewController getAdViewController() 
	{
	    return adViewController;
	}

	@Override
	protected void onInvalidate()
	{
		Log.d(logTag, "invalidate");
		// If no load got past the checks, airpushMain is still null and nothing is removed.
		if (airpushMain != null && context != null) 
		{
			remove360BannerAd((Activity)context);
		}
	}

	// Listener Implementations
	@Override
	public void onAdCached(AdConfig.AdType adType) {}

	@Override
	public void onIntegrationError(String error)
	{
		if (bannerListener != null)
		{
			Log.d(logTag, "Airpush Integration error...");
			bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdError(String error)
	{
		if (bannerListener != null)
		{
			Log.d(logTag, "Airpush banner Ad error...");
			bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void noAdListener()
	{
		if (bannerListener != null)
		{
			Log.d(logTag, "Airpush banner Ads not available");
			bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdShowing()
	{
	}

	@Override
	public void onAdLoadingListener()
	{
		Log.d(logTag, "Airpush banner Ad loading...");
	}

	@Override
	public void onAdLoadedListener()
	{
		// MoPub receives the empty placeholder View from loadBanner, not a view holding the ad.
		if (bannerListener != null)
		{
			bannerListener.onBannerLoaded(bannerParentLayout);
			Log.d(logTag, "Airpush banner Ad loaded successfully. Showing ad...");
		}
	}

	@Override
	public void onCloseListener()
	{
		Log.d(logTag, "Airpush banner Ad closed");
	}

	@Override
	public void onAdExpandedListner()
	{
		if(bannerListener != null)
		{
			Log.d(logTag, "Airpush banner Ad expanded successfully. Showing expanded ad...");
			bannerListener.onBannerExpanded();
		}
	}

	@Override
	public void onAdClosed()
	{
	}

	@Override
	public void onAdClickedListener()
	{
		if (bannerListener != null)
		{
			Log.d(logTag, "Airpush banner Ad clicked...");
			bannerListener.onBannerClicked();
			// The call goes through the instance, but the method is static, so it always acts on
			// the stored context.
			airpushMain.remove360BannerAd((Activity)context);
		}
	}
	
	/**
	 * Removes views by id in two independent steps. First it removes a close image inside the
	 * content frame, then the layout with id 70700 from whatever parent holds it. Each step does
	 * nothing when its view is not found.
	 */
	public static void remove360BannerAd(Activity activity) 
	{
		try
		{
			// The inner catch swallows any Throwable, so the layout removal below is still
			// attempted. This covers a NullPointerException from a null activity and a
			// ClassCastException when the content view is not a FrameLayout.
			try
			{
				FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
				ImageView closeImage = (ImageView) frame.findViewById(439759797);

				if (closeImage != null) 
				{
					frame.removeView(closeImage);
				}
			} 
			catch (Throwable e)
			{
			}

			// Guards the second step, because the first step's failure on a null activity was
			// swallowed above.
			if (activity != null) 
			{
				RelativeLayout adLayout = (RelativeLayout) activity.findViewById(70700);
				if (adLayout != null) 
				{
					ViewGroup parent = (ViewGroup) adLayout.getParent();
					// If a view with this id is not a RelativeLayout, the ClassCastException
					// reaches the outer catch and is only logged.
					parent.removeView(adLayout);
				}
			}

		} 
		catch (Exception e) 
		{
			Log.e(logTag, "Error while removing banner 360 ad.");
		}
	}

}
