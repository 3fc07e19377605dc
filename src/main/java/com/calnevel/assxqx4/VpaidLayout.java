package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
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
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * What happened during the ad ("iconView", "iconClick", ... with "1"), sent when it ends.
	 */
	final List<BasicNameValuePair> trackingParams = new ArrayList<>();
	final VideoView videoView;
	final ImageView iconView;
	boolean videoPrepared;
	boolean videoStarted;
	/**
	 * Set while the icon image loads (VpaidLayout$6 and $6$1).
	 */
	boolean iconLoading;
	/**
	 * When the icon shows, and for how long, in seconds.
	 */
	long iconOffset;
	long iconDuration;
	private final Runnable refresh = this::end;

	VpaidLayout(Activity activity, XmlParser parser, String mediaUrl) {
		super(activity);
		context = activity;
		xmlParser = parser;
		config = parser.getConfig();
		setBackgroundColor(0xff000000);
		videoView = new VideoView(activity);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		iconView = new ImageView(activity);
		iconView.setVisibility(View.GONE);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		videoView.setOnPreparedListener(mp -> onPrepared());
		videoView.setOnCompletionListener(mp -> onCompletion());
		videoView.setOnErrorListener((mp, what, extra) -> onError(what, extra));
		videoView.setOnClickListener(v -> onVideoClick());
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
			new VpaidLayout$6(this, icon.clickThrough, icon, null, null, icon.imageUrl).onLoadStart();
		}
	}

	private void onCompletion() {
		handler.removeCallbacksAndMessages(null);
		track(xmlParser.getTracking("complete"));
		String html = xmlParser.getEndcardHtml();
		if (html == null) {
			end();
			return;
		}
		EndcardWebView endcard = new EndcardWebView(this, html);
		addView(endcard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(v -> endcard.close());
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	private boolean onError(int what, int extra) {
		Logger.error("Video not played: " + what + "/" + extra);
		if (AdConfig.getAdListener() != null) {
			AdConfig.getAdListener().onAdError("Video not played: " + what + "/" + extra);
		}
		((Activity) context).finish();
		return true;
	}

	/**
	 * A touch on the video opens the ad's click-through in the in-app browser, like a click on the
	 * icon.
	 */
	private void onVideoClick() {
		String url = xmlParser.getClickThrough();
		if (url == null) {
			return;
		}
		AdHelper.openUrl(context, url);
		track(xmlParser.getClickTracking());
		if (AdConfig.getAdListener() != null) {
			AdConfig.getAdListener().onAdClickedListener();
		}
		videoView.stopPlayback();
		scheduleRefresh(config.getClickRefreshTime());
	}

	private void track(Set<String> urls) {
		if (!urls.isEmpty()) {
			access$2800(this, urls.toArray(new String[0]));
		}
	}

	/**
	 * Ends the ad after time milliseconds; a later call replaces an earlier one.
	 */
	void scheduleRefresh(long time) {
		handler.removeCallbacks(refresh);
		handler.postDelayed(refresh, time);
	}

	/**
	 * The end card was closed: it goes, and the ad ends after time milliseconds.
	 */
	void refreshAfterClose(EndcardWebView endcard, long time) {
		removeAllViews();
		endcard.destroy();
		scheduleRefresh(time);
	}

	/**
	 * Sends what happened during the ad to the server and closes the ad screen.
	 */
	private void end() {
		handler.removeCallbacksAndMessages(null);
		new Thread(new AdRequest(context, new AdCallback<String>() {
		}, trackingParams, Url.build(UrlKey.tracking, "/tracking"), 0L, true), "Tracking").start();
		((Activity) context).finish();
	}

	/**
	 * Fires the ad's tracker URLs on a thread of their own.
	 */
	static void access$2800(VpaidLayout layout, String[] urls) {
		new Thread(new UrlFetcher(AdUtils.getRequestConfig(), urls), "Trackers").start();
	}

	/**
	 * Hides the icon again duration seconds after it showed.
	 */
	static void access$3300(VpaidLayout layout, long duration) {
		layout.handler.postDelayed(() -> layout.iconView.setVisibility(View.GONE), duration * 1000L);
	}

	/**
	 * The end card: the companion's page, shown over the ended video with a close button. A link on it
	 * opens in the in-app browser (web addresses, titled with the page's title) or outside (any other
	 * scheme), after the page's media is paused.
	 */
	static final class EndcardWebView extends WebView {
		private static final String PAUSE_MEDIA = "(function(){var m=document.querySelectorAll('video,audio');"
				+ "for(var i=0;i<m.length;i++)m[i].pause();})()";
		final VpaidLayout this$0;

		EndcardWebView(VpaidLayout layout, String html) {
			super(layout.context);
			this$0 = layout;
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					open(url);
					return true;
				}
			});
			loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}

		@SuppressWarnings("unchecked")
		private void open(String url) {
			String scheme = Uri.parse(url).getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				evaluateJavascript(PAUSE_MEDIA, new VpaidLayout$EndcardWebView$4(this, url, getTitle()));
			} else {
				evaluateJavascript(PAUSE_MEDIA, new VpaidLayout$EndcardWebView$5(this, url));
			}
		}

		/**
		 * The close button: handled once the click is over.
		 */
		void close() {
			this$0.handler.post(new VpaidLayout$EndcardWebView$8(this));
		}

		/**
		 * A link could not be opened: the end card closes and the ad ends at once.
		 */
		void handleError() {
			this$0.refreshAfterClose(this, 0L);
		}

		/**
		 * A link of the end card led away: the event is recorded and the ad ends after the click
		 * refresh time.
		 */
		static void access$3000(EndcardWebView view, String event) {
			view.this$0.trackingParams.add(new BasicNameValuePair(event, "1"));
			view.this$0.scheduleRefresh(view.this$0.config.getClickRefreshTime());
		}
	}
}
