package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;
final class AbstractAdView extends RelativeLayout {
	AdListener listener; Handler handler; boolean videoLoadFailed;
	AbstractAdView(Activity a, String tag) { super(a); }
	static boolean isShowing() { return false; }
	static void access$3200(AbstractAdView v, String p) {}
}
