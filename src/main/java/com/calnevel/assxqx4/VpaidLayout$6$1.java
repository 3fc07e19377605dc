package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.graphics.Bitmap;
final class VpaidLayout$6$1 implements Runnable {
	final VpaidLayout$6 this$1;
	VpaidLayout$6$1(VpaidLayout$6 o, Bitmap b) { this$1 = o; }
	public void run() {}
}
