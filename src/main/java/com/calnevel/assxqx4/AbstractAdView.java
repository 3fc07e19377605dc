/*
 * Builds a banner that fetches its ad as soon as it is constructed, then renders it. The
 * constructor starts an AdRequest on its own thread, and the answer is posted back through the
 * main-thread handler into onAnswer. onAnswer parses the JSON, wires the click and starts an image
 * load whose bitmap reaches showImage. showImage then either finishes, replays a video already on
 * disk through StoredVideoPlayer, or starts a VideoDownloader whose finished file is posted back
 * into playVideo. The static showing flag is shared by every instance, and a private preference
 * carries the last played video address from one banner to the next.
 */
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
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
	/**
	 * Optional: when the key is missing, videoUrl stays null, and loading ends once the image
	 * shows.
	 */
	static final String KEY_VIDEO = "video";
	/**
	 * Where VideoDownloader stores the video, and the preference that names the video stored there.
	 */
	private static final String VIDEO_PATH = "ap_video/ad_video.mp4";
	/**
	 * A preference file of its own, kept apart from the "ad_sdk" file that AdSdkBase uses.
	 */
	private static final String PREFS = "banner360";
	private static final String PREF_VIDEO = "video";
	/**
	 * True while a banner is attached to a window.
	 */
	static boolean showing;
	/**
	 * Every outcome of the load is reported through this listener, which the constructor sets to a
	 * MessageHandler over the main-looper handler.
	 */
	AdListener listener;
	/**
	 * Bound to the main looper, so work posted here from the request thread or the download thread
	 * touches views only on the main thread.
	 */
	Handler handler;
	/**
	 * Set when the video errors during playback or fails to download; StoredVideoPlayer clears it
	 * before a replay.
	 */
	boolean videoLoadFailed;
	private final ImageView imageView;
	/**
	 * The answer's "video" address, or null. showImage compares it with the stored preference to
	 * decide whether the file on disk can be reused, and playVideo writes it there.
	 */
	private String videoUrl;

	AbstractAdView(Activity activity, String tag) {
		super(activity);
		setTag(tag);
		handler = new Handler(Looper.getMainLooper());
		listener = new MessageHandler(handler);
		imageView = new ImageView(activity);
		// FIT_CENTER keeps the image's aspect ratio inside the full-size banner.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Banner-specific parameters only; AdRequest.run appends the app id, api key, partner and
		// version to a copy of this list.
		final List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("placement_id", String.valueOf(AdConfig.getPlacementId())));
		// If the capability report cannot be built, only that parameter is dropped; the request
		// still goes out.
		try {
			params.add(new BasicNameValuePair("supports", AdUtils.getSupports(activity)));
		} catch (Exception e) {
			Logger.warn("Supports not sent", e);
		}
		if (AdConfig.isTestMode()) {
			params.add(new BasicNameValuePair("sdk_test", "1"));
		}
		// A POST with no delay, on a thread named banner360. The result, which is null on failure,
		// is always handed back through the handler, so onAnswer never runs off the main thread.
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
	static void playVideo(final AbstractAdView view, final String path) {
		// The address is stored before playback starts, so a later playback error does not undo
		// it.
		view.prefs().edit().putString(PREF_VIDEO, view.videoUrl).apply();
		final VideoView video = new VideoView(view.getContext());
		// On a playback error, the video view is removed and the image beneath it shows again.
		// Returning true marks the error as handled.
		video.setOnErrorListener((player, what, extra) -> {
			view.videoLoadFailed = true;
			view.removeView(video);
			return true;
		});
		video.setVideoPath(path);
		// Added after the ImageView, so it is drawn above it at the same full size.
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
		// The flag is static, so detaching any one banner clears it for all of them.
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
		// AdRequest gives null for a non-200 answer or any exception on the request thread.
		if (body == null) {
			remove();
			listener.onAdError("Banner 360 request failed");
			return;
		}
		try {
			final JSONObject ad = new JSONObject(body);
			final String image = ad.optString(KEY_IMAGE);
			// optString without a fallback returns "" for a missing key, so this test also covers
			// an answer with no image at all.
			if (image.isEmpty()) {
				remove();
				listener.noAdListener();
				return;
			}
			// The null fallback means a missing key leaves videoUrl null, which showImage treats
			// as an image-only ad.
			videoUrl = ad.optString(KEY_VIDEO, null);
			final String clickUrl = ad.optString(KEY_CLICK_URL);
			// A tap opens the landing page, or "" when the answer has none, in BrowserActivity and
			// then reports the click.
			setOnClickListener(v -> {
				AdHelper.openUrl(getContext(), clickUrl);
				listener.onAdClickedListener();
			});
			// The bitmap arrives through onImageReady, and showImage treats a null bitmap as a
			// failed load.
			new ImageLoadTask(image, new AdCallback<Bitmap>() {
				@Override
				public void onImageReady(final Bitmap bitmap) {
					showImage(bitmap);
				}
			}).execute();
		} catch (Exception e) {
			// A malformed JSON body, or any exception while wiring the ad, removes the banner and
			// reports an error instead of showing a half-built ad.
			Logger.error("Banner 360 answer unreadable", e);
			remove();
			listener.onAdError("Banner 360 answer unreadable");
		}
	}

	/**
	 * Shows the image and tells the listener the ad is loaded. A video already on disk is played at once
	 * (StoredVideoPlayer then tells the listener), any other video is downloaded first.
	 */
	private void showImage(final Bitmap bitmap) {
		if (bitmap == null) {
			remove();
			listener.onAdError("Banner 360 image not loaded");
			return;
		}
		imageView.setImageBitmap(bitmap);
		// This is the same path VideoDownloader writes to: ap_video/ad_video.mp4 under external
		// storage.
		final File file = new File(Environment.getExternalStorageDirectory(), VIDEO_PATH);
		// Three cases. With no video, the ad is loaded now. If the video is video A, the
		// preference is A and the file exists, A is replayed and loaded is reported after playback
		// starts. If the preference names B or the file is gone, loaded is reported now and A is
		// downloaded.
		if (videoUrl == null) {
			listener.onAdLoadedListener();
		} else if (videoUrl.equals(prefs().getString(PREF_VIDEO, null)) && file.isFile()) {
			handler.post(new StoredVideoPlayer(this, file.getAbsolutePath()));
		} else {
			// Loaded is reported before the download, so the image alone counts as the ad; the
			// video appears over it only if the download succeeds.
			listener.onAdLoadedListener();
			new VideoDownloader(this, videoUrl).download();
		}
	}

	/**
	 * Takes the banner's container off the screen, so that the next banner may show.
	 */
	private void remove() {
		// The banner is expected to sit inside a container, and it is the container that is taken
		// out of its own parent; if either parent is missing, nothing happens.
		final View container = (View) getParent();
		if (container != null && container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
	}

	/**
	 * Clears the failure flag, loads path, then notifies the listener only if one is set.
	 */
	static final class StoredVideoPlayer implements Runnable {

		final String path;
		final AbstractAdView view;

		@Override
		public final void run() {
			// Clearing the flag first means a failure from an earlier attempt does not linger when
			// a stored file is replayed.
			view.videoLoadFailed = false;
			playVideo(view, path);
			if (view.listener != null)
				view.listener.onAdLoadedListener();
		}

		StoredVideoPlayer(AbstractAdView view, String path) {
			this.view = view;
			this.path = path;
		}
	}

	/**
	 * Downloads url into a fresh ap_video directory on external storage. It then passes the file
	 * path to onDownloaded, or null on any failure.
	 */
	static final class VideoDownloader
		implements AdCallback<String>
	{

		final AbstractAdView view;
		final String url;
		/**
		 * download sets this to the absolute path of the new ap_video directory; it starts as an
		 * empty string.
		 */
		String videoPath;

		@Override
		public final void onDownloaded(final String path)
		{
			Logger.trace("Video file: " + path);
			try
			{
				// A null or empty path marks the video as failed. A usable path is posted to the
				// view's handler rather than loaded on the calling thread.
				if (path != null && !path.equals(""))
				{
					view.handler.post(new Runnable() {

						@Override
						public final void run()
						{
							playVideo(view, path);
						}
					});
				} else
				{
					Logger.warn("Not able to download video");
					view.videoLoadFailed = true;
				}
			}
			catch (Exception exception)
			{
				// A failure while posting also marks the video as failed.
				Logger.error("Error occured while download video", exception);
				view.videoLoadFailed = true;
			}
		}

		@Override
		public final void download()
		{
			try
			{
				File storageDir = Environment.getExternalStorageDirectory();
				File videoDir = new File(storageDir, "ap_video");
				if (videoDir.exists() && videoDir.isDirectory())
				{
					// The old directory is first renamed to ap_video followed by the current millis
					// and deleted there. This frees the name so a new ap_video can be created at once.
					File oldDir = new File(videoDir.getAbsolutePath() + System.currentTimeMillis());
					// Only the result of the rename is logged; the delete and mkdirs below run
					// whether or not it succeeded.
					Logger.trace("File renamed: " + videoDir.renameTo(oldDir));
					// Deletes recursively through AdUtils.deleteDirectory, removing the renamed
					// copy together with any old video in it.
					AdUtils.deleteDirectory(oldDir);
					videoDir.mkdirs();
					videoPath = videoDir.getAbsolutePath();
				} else if (videoDir.mkdirs())
				{
					videoPath = videoDir.getAbsolutePath();
				}
				// The network work runs on its own thread, so download returns at once. onDownloaded
				// is then called from that thread, not the caller's.
				new Thread(new Runnable() {

					@Override
					public final void run()
					{
						try
						{
							URLConnection urlconnection = new URL(url).openConnection();
							// Connect and read each give up after 7 seconds. A timeout lands in the
							// SocketTimeoutException branch and reports null.
							urlconnection.setConnectTimeout(7000);
							urlconnection.setReadTimeout(7000);
							urlconnection.connect();
							Logger.debug("Content-length: " + urlconnection.getContentLength());
							InputStream inputstream = urlconnection.getInputStream();
							// The fixed name matches VIDEO_PATH, so showImage finds the file on a
							// later banner.
							File videoFile = new File(videoPath, "ad_video.mp4");
							try
							{
								// A failure to delete is only logged; FileOutputStream below
								// truncates the file anyway.
								if (videoFile.exists())
									videoFile.delete();
							}
							catch (Exception exception1)
							{
								Logger.trace("error in file deletion: " + exception1.getMessage());
							}
							// Both streams are closed on every path, a read that fails partway included.
							try (inputstream; FileOutputStream fileoutputstream = new FileOutputStream(videoFile))
							{
								byte[] buffer = new byte[1024];
								int read;
								// Copies in 1024-byte chunks until read returns -1 at end of stream.
								while ((read = inputstream.read(buffer)) > 0)
									fileoutputstream.write(buffer, 0, read);
							}
							// The path is reported only after both streams have closed, so
							// playback never opens a file that is still being written.
							onDownloaded(videoFile.getAbsolutePath());
							return;
						}
						catch (SocketTimeoutException sockettimeoutexception)
						{
							Logger.error("SocketTimeoutException Thrown: " + sockettimeoutexception.getMessage());
						}
						catch (MalformedURLException malformedurlexception)
						{
							Logger.error("MalformedURLException Thrown: " + malformedurlexception.getMessage());
						}
						catch (IOException ioexception)
						{
							Logger.error("IOException Thrown: " + ioexception.getMessage());
						}
						catch (Exception exception)
						{
							Logger.error("Exception Thrown: " + exception.getMessage());
						}
						// Reached only after one of the catch blocks ran, since the success path
						// returns above.
						onDownloaded(null);
					}
				}, "abs_dwn_video").start();
				return;
			}
			catch (Exception exception)
			{
				Logger.error("Exception Thrown: " + exception.getMessage());
			}
			catch (Throwable throwable)
			{
				// Errors that are not Exceptions, thrown while preparing or starting the thread,
				// are also logged and end in onDownloaded(null).
				Logger.error("Throwable: " + throwable.getMessage());
			}
			// Reached only when preparing the directory or starting the thread threw.
			onDownloaded(null);
		}

		/**
		 * Starts nothing; the caller must call download.
		 */
		VideoDownloader(AbstractAdView view, String url)
		{
			this.view = view;
			this.url = url;
			videoPath = "";
		}
	}
}
