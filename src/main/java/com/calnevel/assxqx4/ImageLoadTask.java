/*
 * Fetches an image URL off the main thread with the SDK's timeouts and decodes it. The result goes
 * to the callback on the main thread, and any failure gives null.
 */
package com.calnevel.assxqx4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and hands the bitmap, or null when it can't be had, to onImageReady on the main
 * thread.
 */
final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final String url;
	private final AdCallback<Bitmap> callback;

	ImageLoadTask(String url, AdCallback<Bitmap> callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			AdUtils.RequestConfig config = AdUtils.getRequestConfig();
			connection.setConnectTimeout(config.connectTimeout);
			connection.setReadTimeout(config.readTimeout);
			try (InputStream in = connection.getInputStream()) {
				// decodeStream returns null for data that is not an image, and that null also
				// reaches the callback.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The connection is released whether decoding succeeds or throws.
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.warn("Image not loaded: " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.onImageReady(bitmap);
	}
}
