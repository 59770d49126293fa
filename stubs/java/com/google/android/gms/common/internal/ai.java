package com.google.android.gms.common.internal;

/** Stand-in for the Play services precondition check on null references. */
public final class ai {
    private ai() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
