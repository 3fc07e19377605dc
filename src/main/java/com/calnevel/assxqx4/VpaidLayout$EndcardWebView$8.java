package com.calnevel.assxqx4;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$EndcardWebView$8 implements Runnable {
	private static final byte[] data = { 19, -25, -24, 17, 5, -14, -5,
			-6, 13, -18, -37, 37, -1, 0, -18 };
	private static int seed = 101;
	final VpaidLayout.EndcardWebView endcardView;

	VpaidLayout$EndcardWebView$8(VpaidLayout.EndcardWebView argEcw) {
		endcardView = argEcw;
	}

	@Override
	public final void run() {
		try {
			// Loading stops before the tracking entry is added and the refresh is requested.
			endcardView.stopLoading();
			byte start;
			endcardView.this$0.trackingParams
					.add(new BasicNameValuePair(
							decode(start = VpaidLayout$EndcardWebView$8.data[13], start,
									start).intern(), "1"));
			endcardView.this$0
					.refreshAfterClose(endcardView,
							endcardView.this$0.config
									.getCloseRefreshTime());
		} catch (Exception ex) {
			new StringBuilder("Close:").append(ex.getMessage());
			Logger.debug();
		}
	}

	// Builds a string byte by byte from the encoded table
	private static String decode(int lengthKey, int offsetKey, int valueKey) {
		// Each result is linear in its key. A key k gives a table start of 3k + 4, a length of 12
		// - 3k and a first value of 3k + 101.
		int offset = offsetKey * 3 + 4;
		int index = -1;
		int length = 12 - lengthKey * 3;
		int value = valueKey * 3 + 101;
		byte[] table = VpaidLayout$EndcardWebView$8.data;
		byte[] chars = new byte[length];
		int last = length - 1;
		int pos;
		if (table == null) {
			pos = offset;
			pos++;
			value = value + offset + 4;
		} else {
			pos = offset;
		}
		while (true) {
			index++;
			chars[index] = (byte) value;
			if (index == last) {
				return new String(chars, 0);
			}
			// Reads move forward one entry per byte. A read past the table's end throws, and run()
			// catches it.
			byte delta = table[pos];
			pos++;
			value = delta + value + 4;
		}
	}
}
