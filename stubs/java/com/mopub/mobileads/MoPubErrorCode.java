// Stand-in for the MoPub SDK (an ad-mediation service, not rebuilt here): the error codes the custom
// events report.
package com.mopub.mobileads;

/**
 * Only two of MoPub's many codes.
 */
public enum MoPubErrorCode {
	ADAPTER_CONFIGURATION_ERROR,
	NETWORK_NO_FILL
}
