package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The 360 banner. It asks the ad server for a banner as soon as it is made, shows the banner's image and,
 * when the ad has a video, plays that video in its place. A tap opens the landing page.
 * The server answers a JSON object: "image" (address of the banner image), "clickurl" (landing page) and
 * optionally "video" (address of a video file); without "image" there is no ad.
 */
final class AbstractAdView extends RelativeLayout {
	static final String KEY_IMAGE = "image";
	static final String KEY_CLICK_URL = "clickurl";
	static final String KEY_VIDEO = "video";
	/**
	 * Where AbstractAdView$6 stores the video, and the preference that names the video stored there.
	 */
	private static final String VIDEO_PATH = "ap_video/ad_video.mp4";
	private static final String PREFS = "banner360";
	private static final String PREF_VIDEO = "video";
	/**
	 * True while a banner is attached to a window.
	 */
	static boolean showing;
	AdListener listener;
	Handler handler;
	boolean videoLoadFailed;
	private final ImageView imageView;
	private String videoUrl;

	AbstractAdView(Activity activity, String tag) {
		super(activity);
		setTag(tag);
		handler = new Handler(Looper.getMainLooper());
		listener = new MessageHandler(handler);
		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("placement_id", String.valueOf(AdConfig.getPlacementId())));
		try {
			params.add(new BasicNameValuePair("supports", AdUtils.getSupports(activity)));
		} catch (Exception e) {
			Logger.warn("Supports not sent", e);
		}
		if (AdConfig.isTestMode()) {
			params.add(new BasicNameValuePair("sdk_test", "1"));
		}
		new Thread(new AdRequest(activity, new AdCallback<String>() {
			@Override
			public void onResult(final String body) {
				handler.post(() -> onAnswer(body));
			}
		}, params, Url.build(Url.UrlKey.banner360, "/banner360"), 0L, true), "banner360").start();
	}

	static boolean isShowing() {
		return showing;
	}

	/**
	 * Plays the downloaded video over the image, and notes which video is on disk for the next banner.
	 */
	static void access$3200(final AbstractAdView view, final String path) {
		view.prefs().edit().putString(PREF_VIDEO, view.videoUrl).apply();
		final VideoView video = new VideoView(view.getContext());
		video.setOnErrorListener((player, what, extra) -> {
			view.videoLoadFailed = true;
			view.removeView(video);
			return true;
		});
		video.setVideoPath(path);
		view.addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		video.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		showing = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		showing = false;
		super.onDetachedFromWindow();
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The server's answer, on the main thread: no answer is an error, an answer without an image is no ad.
	 */
	private void onAnswer(final String body) {
		if (body == null) {
			remove();
			listener.onAdError("Banner 360 request failed");
			return;
		}
		try {
			final JSONObject ad = new JSONObject(body);
			final String image = ad.optString(KEY_IMAGE);
			if (image.isEmpty()) {
				remove();
				listener.noAdListener();
				return;
			}
			videoUrl = ad.optString(KEY_VIDEO, null);
			final String clickUrl = ad.optString(KEY_CLICK_URL);
			setOnClickListener(v -> {
				AdHelper.openUrl(getContext(), clickUrl);
				listener.onAdClickedListener();
			});
			new ImageLoadTask(image, new AdCallback<Bitmap>() {
				@Override
				public void onImageReady(final Bitmap bitmap) {
					showImage(bitmap);
				}
			}).execute();
		} catch (Exception e) {
			Logger.error("Banner 360 answer unreadable", e);
			remove();
			listener.onAdError("Banner 360 answer unreadable");
		}
	}

	/**
	 * Shows the image and tells the listener the ad is loaded. A video already on disk is played at once
	 * (AbstractAdView$4 then tells the listener), any other video is downloaded first.
	 */
	private void showImage(final Bitmap bitmap) {
		if (bitmap == null) {
			remove();
			listener.onAdError("Banner 360 image not loaded");
			return;
		}
		imageView.setImageBitmap(bitmap);
		final File file = new File(Environment.getExternalStorageDirectory(), VIDEO_PATH);
		if (videoUrl == null) {
			listener.onAdLoadedListener();
		} else if (videoUrl.equals(prefs().getString(PREF_VIDEO, null)) && file.isFile()) {
			handler.post(new AbstractAdView$4(this, file.getAbsolutePath()));
		} else {
			listener.onAdLoadedListener();
			new AbstractAdView$6(this, videoUrl).download();
		}
	}

	/**
	 * Takes the banner's container off the screen, so that the next banner may show.
	 */
	private void remove() {
		final View container = (View) getParent();
		if (container != null && container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
	}
}
