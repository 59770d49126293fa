package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network interstitial: a loader that gets no ad. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.noFill(this, listener);
    }
}
