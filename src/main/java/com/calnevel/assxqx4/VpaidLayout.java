/*
 * Plays a full-screen VAST video inside an activity and runs the whole ad. The constructor starts
 * playback, and the VideoView callbacks then drive impressions, the optional icon (loaded by
 * IconLoader, bound by IconBinder, shown by IconOffsetWatcher), the end card and the finish. All
 * timed work is posted to one main-looper handler, so scheduleRefresh can replace a pending end
 * and onCompletion or end can cancel everything at once. trackingParams collects event flags from
 * the icon and end-card helpers, and end() sends it once before the activity finishes.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calnevel.assxqx4.Url.UrlKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plays a VAST video ad: fires its impression and event trackers, shows its icon from the icon's
 * offset on, opens its click-through when the video is touched, and shows its end card when the video
 * ends. The ad ends (the SDK's own trackingParams go to the server and the screen closes) right after
 * a video without end card, and after the ad's refresh time once a click led away or the end card was
 * closed. A video that can't play is told to the listener as an ad error and the screen closes.
 */
final class VpaidLayout extends FrameLayout {
	final Context context;
	final XmlParser xmlParser;
	final XmlParser.Config config;
	/**
	 * Shared by every helper class below. removeCallbacksAndMessages(null) on it cancels icon
	 * checks, icon hiding and a pending end together.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * What happened during the ad ("iconView", "iconClick", ... with "1"), sent when it ends.
	 */
	final List<BasicNameValuePair> trackingParams = new ArrayList<>();
	final VideoView videoView;
	final ImageView iconView;
	boolean videoPrepared;
	/**
	 * videoStarted guards the one-time start work; videoPrepared only records that the player has
	 * been ready at least once.
	 */
	boolean videoStarted;
	/**
	 * Set while the icon image loads (IconLoader and IconBinder).
	 */
	boolean iconLoading;
	/**
	 * When the icon shows, and for how long, in seconds.
	 */
	long iconOffset;
	long iconDuration;
	/**
	 * One instance, so that removeCallbacks in scheduleRefresh finds the pending end.
	 */
	private final Runnable refresh = this::end;

	/**
	 * The activity is also kept as context; onError and end cast it back to Activity in order to
	 * finish it.
	 */
	VpaidLayout(Activity activity, XmlParser parser, String mediaUrl) {
		super(activity);
		context = activity;
		xmlParser = parser;
		config = parser.getConfig();
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(activity);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		iconView = new ImageView(activity);
		iconView.setVisibility(View.GONE);
		// Added after the video, so it is drawn above it in the top start corner. It stays GONE
		// until its offset is reached.
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		videoView.setOnPreparedListener(mp -> onPrepared());
		videoView.setOnCompletionListener(mp -> onCompletion());
		videoView.setOnErrorListener((mp, what, extra) -> onError(what, extra));
		videoView.setOnClickListener(v -> onVideoClick());
		// start() before the player is prepared only records that it should play; VideoView begins
		// playback once it is prepared.
		videoView.setVideoURI(Uri.parse(mediaUrl));
		videoView.start();
	}

	/**
	 * The video plays (VideoView starts it once prepared). The trackers fire and the icon loads only the
	 * first time; VideoView prepares again when its surface comes back.
	 */
	private void onPrepared() {
		videoPrepared = true;
		if (videoStarted) {
			return;
		}
		videoStarted = true;
		track(xmlParser.getImpressions());
		track(xmlParser.getTracking("start"));
		XmlParser.IconParser icon = xmlParser.getIconParser();
		if (icon != null) {
			iconOffset = icon.offset;
			iconDuration = icon.duration;
			// The layout shows no labels for the icon.
			new IconLoader(this, icon.clickThrough, icon, null, null, icon.imageUrl).onLoadStart();
		}
	}

	private void onCompletion() {
		// Cancels pending icon checks, icon hiding and any scheduled end, so nothing scheduled
		// during playback fires over the end card.
		handler.removeCallbacksAndMessages(null);
		track(xmlParser.getTracking("complete"));
		String html = xmlParser.getEndcardHtml();
		// With no end card, the ad ends at once: trackingParams is sent and the activity finishes.
		if (html == null) {
			end();
			return;
		}
		EndcardWebView endcard = new EndcardWebView(this, html);
		// The end card and then the close button are added last, so they cover the video and the
		// icon.
		addView(endcard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(v -> endcard.close());
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	private boolean onError(int what, int extra) {
		Logger.error("Video not played: " + what + "/" + extra);
		// AdConfig's listener is called directly, not through a MessageHandler, so the callback
		// runs here on the main thread.
		if (AdConfig.getAdListener() != null) {
			AdConfig.getAdListener().onAdError("Video not played: " + what + "/" + extra);
		}
		((Activity) context).finish();
		// Returning true tells VideoView the error is handled, so it shows no error dialog of its
		// own.
		return true;
	}

	/**
	 * A touch on the video opens the ad's click-through in the in-app browser, like a click on the
	 * icon.
	 */
	private void onVideoClick() {
		// With no click-through, the touch is ignored entirely: no tracking and no stop.
		String url = xmlParser.getClickThrough();
		if (url == null) {
			return;
		}
		AdHelper.openUrl(context, url);
		track(xmlParser.getClickTracking());
		if (AdConfig.getAdListener() != null) {
			AdConfig.getAdListener().onAdClickedListener();
		}
		// After the stop, the ad ends through scheduleRefresh after the click refresh time.
		videoView.stopPlayback();
		scheduleRefresh(config.getClickRefreshTime());
	}

	private void track(Set<String> urls) {
		// An empty set starts no thread.
		if (!urls.isEmpty()) {
			sendTrackers(this, urls.toArray(new String[0]));
		}
	}

	/**
	 * Ends the ad after time milliseconds; a later call replaces an earlier one.
	 */
	void scheduleRefresh(long time) {
		// Removing first keeps at most one end pending, so a second click restarts the wait
		// instead of adding a second end.
		handler.removeCallbacks(refresh);
		handler.postDelayed(refresh, time);
	}

	/**
	 * The end card was closed: it goes, and the ad ends after time milliseconds.
	 */
	void refreshAfterClose(EndcardWebView endcard, long time) {
		// removeAllViews also removes the video, the icon and the close button, so the layout
		// stays empty until the scheduled end.
		removeAllViews();
		// The end card is destroyed only after it has been detached from the layout.
		endcard.destroy();
		scheduleRefresh(time);
	}

	/**
	 * Sends what happened during the ad to the server and closes the ad screen.
	 */
	private void end() {
		// Clears all pending work first, so no queued refresh or icon task runs after the activity
		// finishes.
		handler.removeCallbacksAndMessages(null);
		// The empty callback ignores the server's answer. The request runs on a thread of its own,
		// so finish does not wait for it.
		new Thread(new AdRequest(context, new AdCallback<String>() {
		}, trackingParams, Url.build(UrlKey.tracking, "/tracking"), 0L, true), "Tracking").start();
		((Activity) context).finish();
	}

	/**
	 * Fires the ad's tracker URLs on a thread of their own.
	 */
	static void sendTrackers(VpaidLayout layout, String[] urls) {
		// Each call starts a new thread that fires the URLs in order and ignores their answers.
		new Thread(new UrlFetcher(AdUtils.getRequestConfig(), urls), "Trackers").start();
	}

	/**
	 * Hides the icon again duration seconds after it showed.
	 */
	static void hideIconAfter(VpaidLayout layout, long duration) {
		// duration is in seconds, so 5 hides the icon 5000 ms after it showed. The hide is lost if
		// the handler is cleared first.
		layout.handler.postDelayed(() -> layout.iconView.setVisibility(View.GONE), duration * 1000L);
	}

	/**
	 * The end card: the companion's page, shown over the ended video with a close button. A link on it
	 * opens in the in-app browser (web addresses, titled with the page's title) or outside (any other
	 * scheme), after the page's media is paused.
	 */
	static final class EndcardWebView extends WebView {
		/**
		 * Script run before a link is followed. It pauses every video and audio element of the end
		 * card, so its media does not keep playing behind the opened link.
		 */
		private static final String PAUSE_MEDIA = "(function(){var m=document.querySelectorAll('video,audio');"
				+ "for(var i=0;i<m.length;i++)m[i].pause();})()";
		final VpaidLayout layout;

		EndcardWebView(VpaidLayout layout, String html) {
			super(layout.context);
			this.layout = layout;
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation the page tries is taken over; returning true keeps the end
					// card itself from loading the URL.
					open(url);
					return true;
				}
			});
			// With a null base URL, the HTML loads as about:blank, so relative links in it have
			// nothing to resolve against.
			loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}

		private void open(String url) {
			String scheme = Uri.parse(url).getScheme();
			// The comparison is exact and case-sensitive, and a URL with no scheme takes the
			// outside route.
			if ("http".equals(scheme) || "https".equals(scheme)) {
				// The link is opened in the evaluateJavascript callback, after the pause script
				// has run. getTitle is read now, while the end card's page is still loaded.
				evaluateJavascript(PAUSE_MEDIA, new BrowserLinkOpener(this, url, getTitle()));
			} else {
				evaluateJavascript(PAUSE_MEDIA, new OutsideLinkLauncher(this, url));
			}
		}

		/**
		 * The close button: handled once the click is over.
		 */
		void close() {
			layout.handler.post(new CloseHandler(this));
		}

		/**
		 * A link could not be opened: the end card closes and the ad ends at once.
		 */
		void handleError() {
			// A delay of 0 still posts the end, so it runs after the current callback returns.
			layout.refreshAfterClose(this, 0L);
		}

		/**
		 * A link of the end card led away: the event is recorded and the ad ends after the click
		 * refresh time.
		 */
		static void linkOpened(EndcardWebView view, String event) {
			// event is the name of the link kind, built by the opener that calls this.
			view.layout.trackingParams.add(new BasicNameValuePair(event, "1"));
			// Replaces any pending end with one after the click refresh time.
			view.layout.scheduleRefresh(view.layout.config.getClickRefreshTime());
		}

		/**
		 * Runs once the pause script has finished. It opens the link in the in-app browser with
		 * the end card's title, then builds the event name and records it through linkOpened.
		 */
		static final class BrowserLinkOpener implements ValueCallback<String> {
			private static final byte[] data = { 6, 11, 38, -2, -5, 14, 5, 6,
					-13, 18, 21, -22, -2 };
			private static int seed = 96;
			final VpaidLayout.EndcardWebView endcardView;
			final String url;
			final String title;

			BrowserLinkOpener(VpaidLayout.EndcardWebView argEcw, String argUrl,
					String argTitle) {
				endcardView = argEcw;
				url = argUrl;
				title = argTitle;
			}

			@Override
			public final void onReceiveValue(String s) {
				try {
					int index = 0;
					// The URL opens before the string is built. An exception in either goes to
					// handleError, and the string is then not passed on.
					AdHelper.openUrlWithTitle(
							endcardView.getContext(), url,
							title);
					VpaidLayout.EndcardWebView view = endcardView;
					// The first value, the length and the start position all come from one table entry.
					int base = BrowserLinkOpener.data[3] + 1;
					int factor = base + 1;
					int value = 101 - factor * 4;
					byte[] table = BrowserLinkOpener.data;
					int length = 10 - factor * 2;
					int pos = base + 4;
					byte[] chars = new byte[length];
					if (table == null) {
						value = -value + pos + 4;
					} else {
						index = 0;
					}
					// Builds the string byte by byte from the encoded table
					while (true) {
						// Each pass stores value as the byte at index and stops once length bytes
						// are written.
						int next = index + 1;
						// pos moves forward before each read, so the first delta comes from entry
						// base + 5. Each next value is the previous one minus that entry plus 4.
						pos++;
						chars[index] = (byte) value;
						if (next == length) {
							linkOpened(
									view, new String(chars, 0).intern());
							return;
						}
						value = -table[pos] + value + 4;
						index = next;
					}
				} catch (Exception ex) {
					Logger.debug(
							"Exception", ex);
					// A failure in opening the link or in building the name closes the end card
					// and ends the ad at once, and no event is recorded.
					endcardView.handleError();
				}
			}
		}

		/**
		 * Like BrowserLinkOpener, but it hands the link to launchUrl instead of the in-app
		 * browser, and it records an event name of its own.
		 */
		static final class OutsideLinkLauncher implements ValueCallback<String> {
			private static final byte[] data = { 70, -78, -36, -59, 10, -9, 0,
					-1, 18, -13, -32, 31, 12, 1 };
			private static int seed = 63;
			final VpaidLayout.EndcardWebView endcardView;
			final String url;

			OutsideLinkLauncher(VpaidLayout.EndcardWebView argEcw, String argUrl) {
				endcardView = argEcw;
				url = argUrl;
			}

			@Override
			public final void onReceiveValue(String s) {
				try {
					// The URL is launched first. A failure here or in the loop calls handleError.
					AdHelper.launchUrl(
							endcardView.getContext(), url);
					VpaidLayout.EndcardWebView view = endcardView;
					// One table entry sets the first value, the length and the table start.
					byte key = OutsideLinkLauncher.data[6];
					// For a key k: value starts at 3k + 101, length is 11 - 3k, and pos starts at
					// 3 - 4k.
					int value = key * 3 + 101;
					int length = 11 - key * 3;
					int pos = 3 - key * 4;
					byte[] table = OutsideLinkLauncher.data;
					byte[] chars = new byte[length];
					int index;
					if (table == null) {
						value = value + length - 1;
						index = 0;
					} else {
						index = 0;
					}
					// Builds the string byte by byte from the encoded table
					while (true) {
						// Writes length bytes and reads length - 1 table entries. Each next value
						// is the previous one plus the entry minus 1.
						int next = index + 1;
						chars[index] = (byte) value;
						if (next == length) {
							linkOpened(
									view, new String(chars, 0).intern());
							return;
						}
						// pos moves forward before the read, so the first table entry read is the one
						// after the start.
						pos++;
						value = table[pos] + value - 1;
						index = next;
					}
				} catch (Exception ex) {
					Logger.debug(
							"Exception", ex);
					endcardView.handleError();
				}
			}
		}

		/**
		 * Posted by close(). It stops the end card's loading, records the close event in
		 * trackingParams, and schedules the end after the close refresh time.
		 */
		static final class CloseHandler implements Runnable {
			private static final byte[] data = { 19, -25, -24, 17, 5, -14, -5,
					-6, 13, -18, -37, 37, -1, 0, -18 };
			private static int seed = 101;
			final VpaidLayout.EndcardWebView endcardView;

			CloseHandler(VpaidLayout.EndcardWebView argEcw) {
				endcardView = argEcw;
			}

			@Override
			public final void run() {
				try {
					// Loading stops before the tracking entry is added and the refresh is requested.
					endcardView.stopLoading();
					byte start;
					// The same table entry is passed to decode as all three keys.
					endcardView.layout.trackingParams
							.add(new BasicNameValuePair(
									decode(start = CloseHandler.data[13], start,
											start).intern(), "1"));
					endcardView.layout
							.refreshAfterClose(endcardView,
									endcardView.layout.config
											.getCloseRefreshTime());
				} catch (Exception ex) {
					// A failure before refreshAfterClose is only logged; the end card then stays
					// and no end is scheduled.
					Logger.debug("Close:" + ex.getMessage());
				}
			}

			// Builds a string byte by byte from the encoded table
			private static String decode(int lengthKey, int offsetKey, int valueKey) {
				// Each result is linear in its key. A key k gives a table start of 3k + 4, a length of 12
				// - 3k and a first value of 3k + 101.
				int offset = offsetKey * 3 + 4;
				int index = -1;
				int length = 12 - lengthKey * 3;
				int value = valueKey * 3 + 101;
				byte[] table = CloseHandler.data;
				byte[] chars = new byte[length];
				// last is the final index, so the loop writes exactly length bytes and reads
				// length - 1 table entries.
				int last = length - 1;
				int pos;
				if (table == null) {
					pos = offset;
					pos++;
					value = value + offset + 4;
				} else {
					pos = offset;
				}
				while (true) {
					index++;
					chars[index] = (byte) value;
					if (index == last) {
						// The high byte of each char is 0, so each byte becomes one char from 0 to
						// 255.
						return new String(chars, 0);
					}
					// Reads move forward one entry per byte. A read past the table's end throws, and run()
					// catches it.
					byte delta = table[pos];
					pos++;
					// Each value is the previous one plus the entry plus 4, so the entry at the
					// table start gives the second byte.
					value = delta + value + 4;
				}
			}
		}
	}

	/**
	 * Loads the icon image. onLoadStart sets iconLoading before the task runs, and a null bitmap
	 * clears it again.
	 */
	static final class IconLoader implements AdCallback<Bitmap> {
		final VpaidLayout layout;
		final String url;
		final XmlParser.IconParser parser;
		final String primaryLabel;
		final String secondaryLabel;
		final String imageUrl;

		IconLoader(VpaidLayout argLayout, String argUrl,
				XmlParser.IconParser argParser, String argPrimaryLabel, String argSecondaryLabel,
				String argImageUrl) {
			layout = argLayout;
			url = argUrl;
			parser = argParser;
			primaryLabel = argPrimaryLabel;
			secondaryLabel = argSecondaryLabel;
			imageUrl = argImageUrl;
		}

		@Override
		public final void onImageReady(Bitmap b) {
			try {
				if (b != null) {
					// A non-null bitmap is posted to the layout's handler, and iconLoading is not
					// cleared here.
					layout.handler.post(new IconBinder(this, b));
				} else {
					layout.iconLoading = false;
				}
			} catch (Exception ex) {
				Logger.error("FormatIcon issue", ex);
			}
		}

		@Override
		public final void onLoadStart() {
			layout.iconLoading = true;
			// ImageLoadTask delivers onImageReady on the main thread, after the download and
			// decoding.
			new ImageLoadTask(imageUrl, this).execute();
		}
	}

	/**
	 * The loaded icon, on the layout's thread: the bitmap goes into the (still hidden) icon view, a click
	 * on it is handled by IconClickListener, and IconOffsetWatcher shows it from the icon's offset on.
	 */
	static final class IconBinder implements Runnable {
		final IconLoader loader;
		private final Bitmap bitmap;

		IconBinder(IconLoader loader, Bitmap bitmap) {
			this.loader = loader;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			VpaidLayout layout = loader.layout;
			// iconLoading is cleared only now, once the bitmap is in the view, so it stays set
			// across the posted gap.
			layout.iconLoading = false;
			layout.iconView.setImageBitmap(bitmap);
			layout.iconView.setOnClickListener(new IconClickListener(this));
			// The watcher is posted, not run here, so its first check comes on a later pass of the
			// main loop.
			layout.handler.post(new IconOffsetWatcher(layout));
		}
	}

	/**
	 * A click on the icon opens the icon's own click-through and sends its click tracking. It then
	 * stops the video and schedules the end after the click refresh time.
	 */
	static final class IconClickListener implements View.OnClickListener {
		final IconBinder binder;

		IconClickListener(final IconBinder binder) {
			this.binder = binder;
		}

		@Override
		public final void onClick(View v) {
			try {
				// The URL opens before tracking is sent. An exception in either skips the rest of this
				// block, but playback is still stopped and the refresh is still scheduled.
				AdHelper.openUrl(binder.loader.layout.context, binder.loader.url);
				Set<String> clicks = binder.loader.parser
						.getIconClickTracking();
				// The iconClick flag goes into trackingParams only when there are icon click
				// trackers to send.
				if ((clicks != null) && !clicks.isEmpty()) {
					String[] clickUrls = new String[clicks.size()];
					clicks.toArray(clickUrls);
					Logger.debug(
							"Sending icon click tracking: ");
					binder.loader.layout.trackingParams
							.add(new BasicNameValuePair("iconClick", "1"));
					sendTrackers(
							binder.loader.layout, clickUrls);
				}
			} catch (Exception ex) {
				Logger.error("Icon clicked failed:"
								+ ex.getMessage());
			}
			// Playback is stopped only once the video has started or been prepared.
			if ((binder.loader.layout.videoView != null)
					&& (binder.loader.layout.videoStarted
							|| binder.loader.layout.videoPrepared)) {
				binder.loader.layout.videoView.stopPlayback();
			}
			// Like a video click, this replaces any pending end, so repeated clicks keep pushing
			// the end back.
			binder.loader.layout
					.scheduleRefresh(binder.loader.layout.config
							.getClickRefreshTime());
		}
	}

	/**
	 * Checks the video position once a second until it reaches the icon offset. It then shows the
	 * icon once, records iconView, fires the view trackers and schedules the hiding.
	 */
	static final class IconOffsetWatcher implements Runnable {
		final VpaidLayout layout;

		IconOffsetWatcher(VpaidLayout argLayout) {
			layout = argLayout;
		}

		@Override
		public final void run() {
			try {
				// The position is in whole seconds, for example 4500 ms becomes 4, and is compared
				// against iconOffset.
				long cur = layout.videoView.getCurrentPosition() / 1000;
				// An offset of 0 or less shows the icon at the first check. With an iconOffset of
				// 5, it shows at the first check at or after 5000 ms.
				if (layout.iconOffset <= cur) {
					layout.iconView.setVisibility(View.VISIBLE);
					layout.trackingParams
							.add(new BasicNameValuePair("iconView", "1"));
					Set<String> views = layout.xmlParser.getIconParser()
							.getIconViewTracking();
					if ((views != null) && !views.isEmpty()) {
						String[] viewUrls = new String[views.size()];
						views.toArray(viewUrls);
						Logger.debug(
								"Sending icon view tracking: ");
						sendTrackers(layout, viewUrls);
					}
					// Only a positive duration is passed on.
					if (layout.iconDuration > 0L) {
						hideIconAfter(layout, layout.iconDuration);
					}
					// Removes any pending repeat of this runnable once the icon is shown.
					layout.handler.removeCallbacks(this);
				} else {
					// Until the offset is reached, this checks again every second.
					layout.handler.postDelayed(this, 1000L);
				}
			} catch (Exception ex) {
				// An exception stops the checks for good, because the repeat is posted only on the
				// normal path.
				Logger.error("applyIconOffset", ex);
			}
		}
	}
}
