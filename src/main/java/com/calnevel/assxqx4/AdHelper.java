/*
 * Sends every ad target through start, which adds NEW_TASK so a Context that is not an activity
 * can launch it, and logs instead of throwing when no app handles the intent. openUrl stays in the
 * in-app BrowserActivity, while launchUrl goes to whichever app handles ACTION_VIEW.
 */
package com.calnevel.assxqx4;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens what an ad points at: a landing page in the in-app browser or an outside one, the dialler or
 * a text message.
 */
final class AdHelper {

	private AdHelper() {
	}

	static void openUrl(Context context, String url) {
		// Passes a null title, so BrowserActivity receives no title extra value.
		openUrlWithTitle(context, url, null);
	}

	static void openUrlWithTitle(Context context, String url, String title) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(BrowserActivity.EXTRA_URL, url);
		intent.putExtra(BrowserActivity.EXTRA_TITLE, title);
		start(context, intent);
	}

	static void launchUrl(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	static void openTarget(Context context, String number) {
		// The number is joined after "tel:" as given, without escaping.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void openTargetWithText(Context context, String text, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		// "sms_body" is the extra that messaging apps read to prefill the message text.
		intent.putExtra("sms_body", text);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("No activity for " + intent, e);
		}
	}
}
