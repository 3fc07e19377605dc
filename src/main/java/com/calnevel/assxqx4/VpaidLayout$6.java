package com.calnevel.assxqx4;

import android.graphics.Bitmap;

/**
 * Loads the icon image. onLoadStart sets iconLoading before the task runs, and a null bitmap
 * clears it again.
 */
final class VpaidLayout$6 implements AdCallback {
	final VpaidLayout layout;
	final String url;
	final XmlParser.IconParser parser;
	final String primaryLabel;
	final String secondaryLabel;
	final String imageUrl;

	VpaidLayout$6(VpaidLayout argLayout, String argUrl,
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
	public final void onImageReady(Object imageData) {
		Bitmap b = (Bitmap) imageData;
		try {
			if (b != null) {
				// A non-null bitmap is posted to the layout's handler, and iconLoading is not
				// cleared here.
				layout.handler.post(new VpaidLayout$6$1(this, b));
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
		new ImageLoadTask(imageUrl, this).execute(
				new Void[0]);
	}
}
