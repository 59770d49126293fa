package com.google.android.gms.internal;

import android.os.Parcelable;

/** Stand-in for the Play services base of safe-parcelable classes. */
public abstract class zzbfm implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
