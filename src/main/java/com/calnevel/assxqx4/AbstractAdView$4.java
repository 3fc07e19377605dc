package com.calnevel.assxqx4;

/**
 * Clears the failure flag, loads val$path, then notifies the listener only if one is set.
 */
final class AbstractAdView$4 implements Runnable {

    final String val$path;
    final AbstractAdView val$view;

    @Override
    public final void run() {
        val$view.videoLoadFailed = false;
        AbstractAdView.access$3200(val$view, val$path);
        if (val$view.listener != null)
        	val$view.listener.onAdLoadedListener();
    }

    AbstractAdView$4(AbstractAdView abstractadview, String s) {
        val$view = abstractadview;
        val$path = s;
    }
}
