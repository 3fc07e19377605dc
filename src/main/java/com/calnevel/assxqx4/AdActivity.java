/*
 * Shows a full-screen ad, opened through showWeb or showVideo with intent extras that choose its
 * content. onCreate builds either a VpaidLayout from the VAST extra or a WebView with a close
 * button, and then reports onAdShowing. A link tapped inside the page goes to onAdClicked, which
 * opens the landing page and finishes the activity. The static showing flag is set from onCreate
 * until onDestroy, and every callback goes to the app-wide listener from AdConfig, which may be
 * null.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The full-page ad screen: a web page for a web ad, a VpaidLayout for a video ad. It tells the listener
 * when it shows, when the ad is clicked and when it closes.
 */
public class AdActivity extends Activity {
	static final String EXTRA_URL = "url";
	static final String EXTRA_HTML = "html";
	static final String EXTRA_CLICK_URL = "clickurl";
	static final String EXTRA_VAST = "vast";
	static final String EXTRA_MEDIA = "media";
	/**
	 * Static and shared by all instances, so it reflects whichever instance last ran onCreate or
	 * onDestroy.
	 */
	static boolean showing;

	static boolean isShowing() {
		return showing;
	}

	/**
	 * Shows a web ad: its page address or its markup, and where a click leads (the page's own link
	 * when none is given).
	 */
	static void showWeb(Context context, String url, String html, String clickUrl) {
		// Either url or html may be null; onCreate loads url when it is present and the markup
		// otherwise.
		show(context, new Intent(context, AdActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_HTML, html)
				.putExtra(EXTRA_CLICK_URL, clickUrl));
	}

	static void showVideo(Context context, String vast, String mediaUrl) {
		show(context, new Intent(context, AdActivity.class).putExtra(EXTRA_VAST, vast).putExtra(EXTRA_MEDIA, mediaUrl));
	}

	private static void show(Context context, Intent intent) {
		// NEW_TASK lets a Context that is not an activity, such as an application context, start
		// the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static AdListener listener() {
		return AdConfig.getAdListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		Intent intent = getIntent();
		// Any VAST extra selects the video branch; otherwise the page branch runs.
		String vast = intent.getStringExtra(EXTRA_VAST);
		if (vast != null) {
			try {
				setContentView(new VpaidLayout(this, new XmlParser(vast), intent.getStringExtra(EXTRA_MEDIA)));
			} catch (Exception e) {
				Logger.error("Video ad not shown", e);
				if (listener() != null) {
					listener().onAdError("Video ad not shown: " + e.getMessage());
				}
				finish();
				return;
			}
		} else {
			FrameLayout layout = new FrameLayout(this);
			WebView web = new WebView(this);
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					onAdClicked(url);
					return true;
				}
			});
			String url = intent.getStringExtra(EXTRA_URL);
			if (url != null) {
				web.loadUrl(url);
			} else {
				web.loadDataWithBaseURL(null, intent.getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
			}
			layout.addView(web);
			Button close = new Button(this);
			close.setText("Close");
			close.setOnClickListener(v -> finish());
			// Places the close button at the top end corner, over the page.
			layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			setContentView(layout);
		}
		if (listener() != null) {
			listener().onAdShowing();
		}
	}

	/**
	 * A link on the ad page: the landing page opens in the in-app browser and the ad closes.
	 */
	private void onAdClicked(String url) {
		// An explicit click address takes priority over the link the page tried to open.
		String clickUrl = getIntent().getStringExtra(EXTRA_CLICK_URL);
		AdHelper.openUrl(this, clickUrl != null ? clickUrl : url);
		if (listener() != null) {
			listener().onAdClickedListener();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		showing = false;
		if (listener() != null) {
			listener().onAdClosed();
		}
		super.onDestroy();
	}
}
