package com.calnevel.assxqx4;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$5 implements ValueCallback {
	private static final byte[] data = { 70, -78, -36, -59, 10, -9, 0,
			-1, 18, -13, -32, 31, 12, 1 };
	private static int seed = 63;
	final VpaidLayout.EndcardWebView endcardView;
	final String url;

	VpaidLayout$EndcardWebView$5(VpaidLayout.EndcardWebView argEcw, String argUrl) {
		endcardView = argEcw;
		url = argUrl;
	}

	@Override
	public final void onReceiveValue(Object s) {
		try {
			// The URL is launched first. A failure here or in the loop calls handleError.
			AdHelper.launchUrl(
					endcardView.getContext(), url);
			VpaidLayout.EndcardWebView view = endcardView;
			// One table entry sets the first value, the length and the table start.
			byte key = VpaidLayout$EndcardWebView$5.data[6];
			int value = key * 3 + 101;
			int length = 11 - key * 3;
			int pos = 3 - key * 4;
			byte[] table = VpaidLayout$EndcardWebView$5.data;
			byte[] chars = new byte[length];
			int index;
			if (table == null) {
				value = value + length - 1;
				index = 0;
			} else {
				index = 0;
			}
			// Builds the string byte by byte from the encoded table
			while (true) {
				int next = index + 1;
				chars[index] = (byte) value;
				if (next == length) {
					VpaidLayout.EndcardWebView.access$3000(
							view, new String(chars, 0).intern());
					return;
				}
				// pos moves forward before the read, so the first table entry read is the one
				// after the start.
				pos++;
				value = table[pos] + value - 1;
				index = next;
			}
		} catch (Exception ex) {
			Logger.debug(
					"Exception", ex);
			endcardView.handleError();
		}
	}
}
