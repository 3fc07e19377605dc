/*
 * Relays AdListener callbacks from any thread. Each call is wrapped in a Runnable and posted to
 * the given handler, and the listener is looked up inside that Runnable. Callbacks therefore
 * arrive in posting order on the handler's thread, and a callback is dropped without notice if no
 * listener is set at that moment.
 */
package com.calnevel.assxqx4;

import android.os.Handler;

/**
 * Hands every callback to the app's listener on the handler's thread. The listener is looked up when
 * the callback runs: AdConfig's, unless the owner of this handler names its own in target().
 */
class MessageHandler implements AdListener {
	private final Handler handler;

	MessageHandler(Handler handler) {
		this.handler = handler;
	}

	protected AdListener target() {
		return AdConfig.getAdListener();
	}

	private void post(final Callback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The lookup happens here and not at posting time, so a listener that is set or
				// cleared in between is honoured.
				AdListener listener = target();
				if (listener != null) {
					callback.call(listener);
				}
			}
		});
	}

	/**
	 * One call on the listener, so each public method only names which callback to make.
	 */
	private interface Callback {
		void call(AdListener listener);
	}

	/**
	 * An answer of the server that is not a success: the listener hears it as an ad error.
	 */
	void onResponseError(int statusCode, String message) {
		Logger.warn("Response error " + statusCode + ": " + message);
		// The status code goes only to the log; the listener gets just the message.
		onAdError(message);
	}

	@Override
	public void onAdCached(final AdConfig.AdType adType) {
		post(l -> l.onAdCached(adType));
	}

	@Override
	public void onIntegrationError(final String error) {
		post(l -> l.onIntegrationError(error));
	}

	@Override
	public void onAdError(final String error) {
		post(l -> l.onAdError(error));
	}

	@Override
	public void noAdListener() {
		post(AdListener::noAdListener);
	}

	@Override
	public void onAdShowing() {
		post(AdListener::onAdShowing);
	}

	@Override
	public void onAdLoadingListener() {
		post(AdListener::onAdLoadingListener);
	}

	@Override
	public void onAdLoadedListener() {
		post(AdListener::onAdLoadedListener);
	}

	@Override
	public void onCloseListener() {
		post(AdListener::onCloseListener);
	}

	@Override
	public void onAdExpandedListner() {
		post(AdListener::onAdExpandedListner);
	}

	@Override
	public void onAdClosed() {
		post(AdListener::onAdClosed);
	}

	@Override
	public void onAdClickedListener() {
		post(AdListener::onAdClickedListener);
	}
}
