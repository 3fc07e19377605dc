package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
final class VpaidLayout extends FrameLayout {
	Context context; List<BasicNameValuePair> trackingParams = new ArrayList<>(); VideoView videoView;
	boolean videoStarted, videoPrepared, iconLoading; Config config; Handler handler; long iconOffset, iconDuration;
	View iconView; XmlParser xmlParser;
	VpaidLayout(Activity a, XmlParser p, String media) { super(a); }
	static final class Config { long getClickRefreshTime() { return 0; } long getCloseRefreshTime() { return 0; } }
	void scheduleRefresh(long t) {}
	void refreshAfterClose(EndcardWebView v, long t) {}
	static void access$2800(VpaidLayout l, String[] u) {}
	static void access$3300(VpaidLayout l, long d) {}
	static final class EndcardWebView extends WebView {
		VpaidLayout this$0;
		EndcardWebView(Context c) { super(c); }
		void handleError() {}
		static void access$3000(EndcardWebView v, String s) {}
	}
}
