/*
 * Opens a landing page in a WebView with JavaScript on, titled from the intent's title extra when
 * one is present. It exposes a bridge object so that page script can add a calendar event and
 * learn whether that worked.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser for landing pages: the address and title come with the intent. The page can ask,
 * through the JavaScript bridge "AdBridge", to add an event to the calendar.
 */
public class BrowserActivity extends Activity {
	static final String EXTRA_URL = "url";
	static final String EXTRA_TITLE = "title";
	static final String BRIDGE = "AdBridge";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.addJavascriptInterface(new CalendarBridge(), BRIDGE);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * What the page calls. The answer tells the page whether the event went to the calendar.
	 */
	final class CalendarBridge {
		@JavascriptInterface
		public boolean addCalendarEvent(String json) {
			// Any exception from reading or adding the event is caught and turned into false, so
			// the page script gets an answer rather than an error.
			try {
				CalendarEvent.addCalendarEvent(BrowserActivity.this, json);
				return true;
			} catch (Exception e) {
				Logger.error("Calendar event not added", e);
				return false;
			}
		}
	}
}
