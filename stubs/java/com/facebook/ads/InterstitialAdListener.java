package com.facebook.ads;

/** Stand-in for the Facebook Audience Network interstitial listener. */
public interface InterstitialAdListener extends AdListener {
    /** The interstitial was shown. */
    void d(Ad ad);

    /** The interstitial was dismissed. */
    void e(Ad ad);
}
