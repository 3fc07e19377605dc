/*
 * Empty subclass that exposes AirpushMopub360Banner under a name in the MoPub package.
 */
package com.mopub.mobileads;

import com.calnevel.assxqx4.AirpushMopub360Banner;

public class AirpushBanner extends AirpushMopub360Banner {

}
