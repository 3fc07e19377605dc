/*
 * Abstract FrameLayout base for the ad views. It holds the settings subclasses share (placement
 * type, banner type, show/hide animation, listener, test mode, rich-media flag) and declares the
 * hooks subclasses implement to fetch, parse, size, refresh and stop ads. Each constructor seeds
 * placement and banner type with default strings rebuilt from an encoded byte table, and takes the
 * listener and test mode from AdConfig. Each setter accepts only values that match a fixed set of
 * decoded strings; anything else is logged as a warning and replaced by the default.
 * createAnimation turns the stored animation name into an Android Animation for showing or hiding
 * the view.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

abstract class AdViewBase extends FrameLayout {

	interface Callback {
		public void onComplete();
	}

	public static final String ANIMATION_TYPE_FADE = "fade";
	public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";
	public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";
	static final int BACKGROUND_COLOR_DEFAULT = 0;
	static final int BANNER_HEIGHT_MOBILE = 50;
	static final int BANNER_HEIGHT_TABLET = 90;
	static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;
	static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
	protected static final String BANNER_TYPE_IMAGE = "image";
	public static final String BANNER_TYPE_IN_APP_AD = "inappad";
	public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";
	public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";
	protected static final String BANNER_TYPE_TEXT = "text";
	static final int BANNER_WIDTH_MOBILE = 320;
	static final int BANNER_WIDTH_TABLET = 728;
	protected static final int EVENT_BANNER_CLICK = 13;
	protected static final int EVENT_BANNER_ERROR = 89;
	protected static final int EVENT_BANNER_IMPRESSION = 14;
	static final String AD_TYPE_BAU = "BAU";
	static final String AD_TYPE_BACC = "BACC";
	static final String AD_TYPE_BACM = "BACM";
	public static final String PLACEMENT_TYPE_INLINE = "inline";
	public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
	static final int REFRESH_AD = 30;

	static final int TEXT_COLOR_DEFAULT = -1;

	/**
	 * Delta table read only by decodeString. Each string this class compares or logs is rebuilt
	 * from it, and several call sites take their arguments from entries of this same array, so
	 * changing any byte changes both the strings and those arguments.
	 */
	private static final byte[] encodedData = { 70, 13, -39, -72, 7, -1, -14,
			21, -21, 5, 16, -19, 9, 2, -1, -12, 8, 1, -5, -12, 8, 14, -19, 13,
			2, -17, 19, -13, 7, -5, 7, 15, -19, 4, -4, 12, -6, 2, -5, -6, 15,
			-13, -1, -1, 11, -11, 11, 8, -11, 5, -1, 17, -5, -11, -8, 9, -37,
			-8, 21, -11, 3, 5, 68, -65, -13, 5, -4, 12, -19, 11, -6, 1, 78,
			-84, -5, 9, 11, 43, 26, 1, -2, 0, -37, -8, 21, -11, 3, 5, 68, -66,
			1, -13, 0, 9, -13, 82, -84, -5, 9, 11, 43, 26, -5, 13, -15, 0, 15,
			-3, 5, -3, -1, -37, -8, 21, -11, 3, 5, 68, -80, 4, 11, -2, -2, -8,
			8, -9, -6, 84, -84, -5, 9, 11, 69, -70, -9, -3, 82, -82, 9, 6, -5,
			72, -77, 8, 1, -5, 8, 39, 26, 9, 6, -5, 9, -14, 8, 1, -5, 8, -5, 2,
			3, -5, 9, 1, -20, 1, -2, -10 };
	private static int encodeSalt = 134;

	/**
	 * Never left null by setNewAdListener, which falls back to AdConfig's listener.
	 */
	protected AdListener adListener;
	protected String bannerAnimation;
	protected String bannerType;

	/**
	 * Starts false and is changed only through showMRinInApp.
	 */
	protected boolean canShowMR;
	protected boolean isTestMode;
	protected String placementType;

	public AdViewBase(Activity activity) {
		super(activity);
		// These defaults use the same decode calls that setPlacementType and setBannerType fall
		// back to, so a new view matches one that was given an invalid value.
		placementType = decodeString(encodedData[4], encodedData[147], encodedData[147] & 0xf9);
		adListener = AdConfig.getAdListener();
		bannerType = decodeString(63, encodedData[147], encodedData[147] & 0xf8);
		canShowMR = false;
		isTestMode = AdConfig.isTestMode();
	}

	/**
	 * Same initialisation as the other two constructors; all three must be kept in step.
	 */
	protected AdViewBase(Context context) {
		super(context);
		placementType = decodeString(encodedData[4], encodedData[147], encodedData[147] & 0xf9);
		adListener = AdConfig.getAdListener();
		bannerType = decodeString(63, encodedData[147], encodedData[147] & 0xf8);
		canShowMR = false;
		isTestMode = AdConfig.isTestMode();
	}

	public AdViewBase(Context context, AttributeSet attrset) {
		super(context, attrset);
		placementType = decodeString(encodedData[4], encodedData[147], encodedData[147] & 0xf9);
		adListener = AdConfig.getAdListener();
		bannerType = decodeString(63, encodedData[147], encodedData[147] & 0xf8);
		canShowMR = false;
		isTestMode = AdConfig.isTestMode();
	}

	protected abstract void getAd();

	protected abstract int getAdHeight();

	protected abstract int getAdWidth();

	protected abstract void init() throws Exception;

	public abstract void loadAd();

	protected abstract void loadBannerAd();

	protected abstract void loadRichMediaAd();

	protected abstract void parseAd(JSONObject response, String type);

	protected abstract void resizeBanner(String size, int width, int height);

	/**
	 * flag false builds an entrance animation and true an exit animation, chosen by which of three
	 * decoded names bannerAnimation equals. A null or unmatched name returns null, so callers must
	 * handle a null result.
	 */
	protected Animation createAnimation(boolean flag) {
		Animation animation = null;
		if (!flag)
			if (bannerAnimation != null
					&& bannerAnimation.equals(decodeString(57, 36, 35))) {
				animation = new AlphaAnimation(0.0F, 1.0F);
				animation.setDuration(1200L);
			} else if (bannerAnimation != null
					&& bannerAnimation.equals(decodeString(161, encodedData[77] - 1, encodedData[78]))) {
				// The view starts one parent width to the left (-1) and slides to its place (0).
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT,
						0.0F);
				animation.setDuration(900L);
				animation.setInterpolator(new AccelerateInterpolator());
			} else {
				if (bannerAnimation != null) {
					if (bannerAnimation.equals(decodeString(116, 50, 31))) {
						// Vertical counterpart: starts one parent height above (y -1) and drops
						// into place.
						animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT,
								-1F, Animation.RELATIVE_TO_PARENT, 0.0F);
						animation.setDuration(900L);
						animation.setInterpolator(new AccelerateInterpolator());
					}
				}
			}
		else if (bannerAnimation != null
				&& bannerAnimation.equals(decodeString(57, 36, 35))) {
			// The fade-out runs for 700 ms, shorter than the 1200 ms fade-in.
			animation = new AlphaAnimation(1.0F, 0.0F);
			animation.setDuration(700L);
		} else if (bannerAnimation != null
				&& bannerAnimation.equals(decodeString(161, encodedData[77] - 1, encodedData[78]))) {
			// Mirrors the entrance: moves from its place (0) to one parent width to the right (1).
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT,
					0.0F);
			animation.setDuration(900L);
			animation.setInterpolator(new AccelerateInterpolator());
		} else {
			if (bannerAnimation != null) {
				if (bannerAnimation.equals(decodeString(116, 50, 31))) {
					// Slides down one parent height until it leaves the bottom.
					animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
							Animation.RELATIVE_TO_PARENT, 1.0F);
					animation.setDuration(900L);
					animation.setInterpolator(new AccelerateInterpolator());
				}
			}
		}
		return animation;
	}

	// Decodes a string from the delta-encoded table.
	private static String decodeString(int offset, int seed, int length) {
		byte[] data = encodedData;
		// Output length is 39 - length, so length must be under 39. The deltas start at 165 -
		// offset, and that start plus the output length must stay within the table. For example,
		// offset 100 and length 30 give 9 bytes from the deltas at indices 65 to 72.
		int keyIndex = 165 - offset;
		int decodedChar = seed + 66;
		int strLength = 39 - length;
		byte[] decstr = new byte[strLength];
		int lastIndex = strLength - 1;
		int outIndex;
		if (data == null) {
			decodedChar = lastIndex + -keyIndex;
			keyIndex++;
			outIndex = 0;
		} else {
			outIndex = 0;
		}
		while (true) {
			// Each byte is written before the end check, so exactly strLength bytes are filled and
			// strLength - 1 deltas are used.
			decstr[outIndex] = (byte) decodedChar;
			int nextIndex = outIndex + 1;
			if (outIndex == lastIndex) {
				// The String(byte[], int) constructor with a high byte of 0 maps each byte to one
				// char. intern lets repeated decodes share one instance.
				return (new String(decstr, 0)).intern();
			}
			decodedChar += -data[keyIndex];
			keyIndex++;
			outIndex = nextIndex;
		}
	}

	public abstract void stopAd();

	protected abstract void updateTimer();

	public void setBannerAnimation(String animation) {

		// The second candidate is matched with endsWith, not equals, so any string that ends with
		// it is accepted.
		if (animation != null
				&& (animation.equals(decodeString(57, 36, 35))
						|| animation.endsWith(decodeString(161, encodedData[77] - 1, encodedData[78])) || animation
							.equals(decodeString(116, 50, 31)))) {
			this.bannerAnimation = animation;
			return;
		}
		Logger.warn(decodeString(109, encodedData[4], encodedData[31]) + animation);
		// The fallback is the same name that the first branch of createAnimation matches.
		bannerAnimation = decodeString(57, 36, 35);
	}

	/**
	 * Only two decoded placement values are accepted. The first one is also the constructors'
	 * default.
	 */
	public void setPlacementType(String pType) {
		if (pType != null
				&& (pType.equals(decodeString(encodedData[4], encodedData[147], encodedData[147] & 0xf9))
						|| pType.equals(decodeString(127, encodedData[147], encodedData[78] + 1)))) {
			placementType = pType;
		} else {
			Logger.warn(decodeString(54, encodedData[4], encodedData[81]) + pType);
			placementType = decodeString(encodedData[4], encodedData[147], encodedData[147] & 0xf9);
		}
	}

	/**
	 * Three decoded banner types are accepted. The first one is the default.
	 */
	public void setBannerType(String type) {
		if (type != null
				&& (type.equals(decodeString(63, encodedData[147], encodedData[147] & 0xf8))
						|| type.equals(decodeString(149, encodedData[77], 23)) || type
							.equals(decodeString(encodedData[10], encodedData[10] | 0x20, 29)))) {
			bannerType = type;
		} else {
			Logger.warn(decodeString(encodedData[127] - 1, encodedData[4], encodedData[26] - 1) + type);
			bannerType = decodeString(63, encodedData[147], encodedData[147] & 0xf8);
		}
	}

	public void showMRinInApp(boolean flag) {
		canShowMR = flag;
	}

	/**
	 * Passing null restores AdConfig's global listener instead of clearing it.
	 */
	public void setNewAdListener(AdListener adListen) {
		if (adListen != null) {
			adListener = adListen;
		} else {
			adListener = AdConfig.getAdListener();
		}
	}
}
