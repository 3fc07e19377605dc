package com.mopub.mobileads;

/**
 * Adds no members; all behaviour comes from AirpushMoPubInterstitial.
 */
public class AirpushMoPubInterstitial extends com.calnevel.assxqx4.AirpushMoPubInterstitial {

}
