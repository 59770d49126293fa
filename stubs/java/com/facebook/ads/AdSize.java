package com.facebook.ads;

/** Stand-in for the Facebook Audience Network banner sizes: c is the full-width 50dp banner. */
public final class AdSize {
    public static final AdSize c = new AdSize();

    private AdSize() {
    }
}
