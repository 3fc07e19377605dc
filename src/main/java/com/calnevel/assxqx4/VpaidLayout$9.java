package com.calnevel.assxqx4;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$9 implements Runnable {
	final VpaidLayout layout;

	VpaidLayout$9(VpaidLayout argLayout) {
		layout = argLayout;
	}

	@Override
	public final void run() {
		try {
			// The position is in whole seconds, for example 4500 ms becomes 4, and is compared
			// against iconOffset.
			long cur = layout.videoView.getCurrentPosition() / 1000;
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
					VpaidLayout.access$2800(layout, viewUrls);
				}
				// Only a positive duration is passed on.
				if (layout.iconDuration > 0L) {
					VpaidLayout.access$3300(layout, layout.iconDuration);
				}
				// Removes any pending repeat of this runnable once the icon is shown.
				layout.handler.removeCallbacks(this);
			} else {
				// Until the offset is reached, this checks again every second.
				layout.handler.postDelayed(this, 1000L);
			}
		} catch (Exception ex) {
			Logger.error("applyIconOffset", ex);
		}
	}
}
