package com.calnevel.assxqx4;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$6$1$1 implements View.OnClickListener {
	final VpaidLayout$6$1 outer;

	VpaidLayout$6$1$1(final VpaidLayout$6$1 parent) {
		outer = parent;
	}

	@Override
	public final void onClick(View v) {
		try {
			// The URL opens before tracking is sent. An exception in either skips the rest of this
			// block, but playback is still stopped and the refresh is still scheduled.
			AdHelper.openUrl(this.outer.this$1.layout.context, this.outer.this$1.url);
			Set<String> clicks = this.outer.this$1.parser
					.getIconClickTracking();
			if ((clicks != null) && !clicks.isEmpty()) {
				String[] clickUrls = new String[clicks.size()];
				clicks.toArray(clickUrls);
				Logger.debug(
						"Sending icon click tracking: ");
				this.outer.this$1.layout.trackingParams
						.add(new BasicNameValuePair("iconClick", "1"));
				VpaidLayout.access$2800(
						this.outer.this$1.layout, clickUrls);
			}
		} catch (Exception ex) {
			Logger.error("Icon clicked failed:"
							+ ex.getMessage());
		}
		// Playback is stopped only once the video has started or been prepared.
		if ((this.outer.this$1.layout.videoView != null)
				&& (this.outer.this$1.layout.videoStarted
						|| this.outer.this$1.layout.videoPrepared)) {
			this.outer.this$1.layout.videoView.stopPlayback();
		}
		this.outer.this$1.layout
				.scheduleRefresh(this.outer.this$1.layout.config
						.getClickRefreshTime());
	}
}
