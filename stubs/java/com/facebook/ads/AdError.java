package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for a Facebook Audience Network error. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    /** Answers a load on the main looper as a network with no ad to serve. */
    static void noFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError("No Fill: the ad network has no ad to serve"));
                }
            }
        });
    }
}
