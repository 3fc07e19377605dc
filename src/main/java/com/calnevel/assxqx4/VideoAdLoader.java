/*
 * Handles one video ad request. request builds the parameters and runs an AdRequest on a thread of
 * its own with this object as the callback, and onResult passes the body to processVast.
 * processVast takes the media file from the VAST document and then either stores the document
 * through AdSdkBase or opens AdActivity. showCached is the later path for a stored document.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import com.calnevel.assxqx4.AdConfig.AdType;
import com.calnevel.assxqx4.Url.UrlKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server for a video ad (a VAST document) and shows it in AdActivity, or with caching on keeps
 * it in AdSdkBase's video cache until showCachedAd. The listener hears no ad, an ad error for a
 * document that can't be played, and that the ad is cached.
 */
final class VideoAdLoader implements AdCallback<String> {
	private final Context context;
	private final MessageHandler handler;

	/**
	 * The video cache is AdSdkBase's static state, so the sdk itself is not needed here.
	 */
	VideoAdLoader(Context context, AdSdkBase sdk, MessageHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	void request() {
		try {
			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("supports", AdUtils.getSupports(context)));
			// Tells the server whether the ad will be kept for later. The same setting is read
			// again in processVast.
			params.add(new BasicNameValuePair("cache", AdConfig.isCachingEnabled() ? "1" : "0"));
			if (AdConfig.isTestMode()) {
				params.add(new BasicNameValuePair("sdk_test", "1"));
			}
			new Thread(new AdRequest(context, this, params, Url.build(UrlKey.video, "/video"), 0L, true), "Video").start();
		} catch (Exception e) {
			Logger.error("Video request not sent", e);
		}
	}

	/**
	 * The server's answer, on the request's thread.
	 */
	@Override
	public void onResult(String body) {
		// Runs on the request thread; the handler posts the listener callbacks to its own thread.
		if (body == null) {
			handler.noAdListener();
		} else {
			processVast(body, true);
		}
	}

	/**
	 * Shows the VAST document, or caches it when cacheable and caching is on.
	 */
	void processVast(String xml, boolean cacheable) {
		String mediaUrl;
		try {
			mediaUrl = new XmlParser(xml).getMediaFile();
		} catch (Exception e) {
			Logger.error("VAST not parsed", e);
			handler.onAdError("Video ad not parsed: " + e.getMessage());
			return;
		}
		// With caching on, a cacheable document is stored with its media URL instead of shown, and
		// only onAdCached is reported.
		if (cacheable && AdConfig.isCachingEnabled()) {
			AdSdkBase.saveVideoAdJson(xml, mediaUrl);
			handler.onAdCached(AdType.video);
		} else {
			AdActivity.showVideo(context, xml, mediaUrl);
		}
	}

	/**
	 * Shows the cached video ad, which is then used up.
	 */
	void showCached(String vast, String mediaUrl) {
		// The cache entry is deleted before the ad is shown, so it is used only once.
		AdSdkBase.deleteVideoJson();
		AdActivity.showVideo(context, vast, mediaUrl);
	}
}
