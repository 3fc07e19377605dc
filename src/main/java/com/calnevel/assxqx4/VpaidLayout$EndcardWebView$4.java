package com.calnevel.assxqx4;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$4 implements ValueCallback {
	private static final byte[] data = { 6, 11, 38, -2, -5, 14, 5, 6,
			-13, 18, 21, -22, -2 };
	private static int seed = 96;
	final VpaidLayout.EndcardWebView endcardView;
	final String url;
	final String title;

	VpaidLayout$EndcardWebView$4(VpaidLayout.EndcardWebView argEcw, String argUrl,
			String argTitle) {
		endcardView = argEcw;
		url = argUrl;
		title = argTitle;
	}

	@Override
	public final void onReceiveValue(Object s) {
		try {
			int index = 0;
			// The URL opens before the string is built. An exception in either goes to
			// handleError, and the string is then not passed on.
			AdHelper.openUrlWithTitle(
					endcardView.getContext(), url,
					title);
			VpaidLayout.EndcardWebView view = endcardView;
			// The first value, the length and the start position all come from one table entry.
			int base = VpaidLayout$EndcardWebView$4.data[3] + 1;
			int factor = base + 1;
			int value = 101 - factor * 4;
			byte[] table = VpaidLayout$EndcardWebView$4.data;
			int length = 10 - factor * 2;
			int pos = base + 4;
			byte[] chars = new byte[length];
			if (table == null) {
				value = -value + pos + 4;
			} else {
				index = 0;
			}
			// Builds the string byte by byte from the encoded table
			while (true) {
				int next = index + 1;
				pos++;
				chars[index] = (byte) value;
				if (next == length) {
					VpaidLayout.EndcardWebView.access$3000(
							view, new String(chars, 0).intern());
					return;
				}
				value = -table[pos] + value + 4;
				index = next;
			}
		} catch (Exception ex) {
			Logger.debug(
					"Exception", ex);
			endcardView.handleError();
		}
	}
}
