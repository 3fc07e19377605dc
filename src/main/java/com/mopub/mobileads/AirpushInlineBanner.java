package com.mopub.mobileads;

/**
 * Adds no members; all behaviour comes from com.calnevel.assxqx4.AirpushInlineBanner.
 */
public class AirpushInlineBanner extends com.calnevel.assxqx4.AirpushInlineBanner {

}
