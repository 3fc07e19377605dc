package com.calnevel.assxqx4;

import android.graphics.Bitmap;

/**
 * The loaded icon, on the layout's thread: the bitmap goes into the (still hidden) icon view, a click
 * on it is handled by VpaidLayout$6$1$1, and VpaidLayout$9 shows it from the icon's offset on.
 */
final class VpaidLayout$6$1 implements Runnable {
	final VpaidLayout$6 this$1;
	private final Bitmap bitmap;

	VpaidLayout$6$1(VpaidLayout$6 outer, Bitmap bitmap) {
		this$1 = outer;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		VpaidLayout layout = this$1.layout;
		layout.iconLoading = false;
		layout.iconView.setImageBitmap(bitmap);
		layout.iconView.setOnClickListener(new VpaidLayout$6$1$1(this));
		layout.handler.post(new VpaidLayout$9(layout));
	}
}
