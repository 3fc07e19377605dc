package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import android.content.Context;
final class VideoAdLoader {
	VideoAdLoader(Context c, AdSdkBase s, MessageHandler h) {}
	void request() {}
	void processVast(String x, boolean b) {}
	void showCached(String a, String b) {}
}
