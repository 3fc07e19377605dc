// Stand-in for the MoPub SDK (an ad-mediation service, not rebuilt here): the controller a MoPubView
// holds and hands out.
package com.mopub.mobileads;

/**
 * Empty here, unlike MoPub's controller.
 */
public class AdViewController {
	AdViewController() {
	}
}
