package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.sp;
import com.google.android.gms.internal.zzbfm;

/**
 * Stand-in for the Play services sign-in configuration (the package name and the options) that
 * the sign-in intent carries. Its creator is {@link w}, which reads fields 2 and 5.
 */
public final class SignInConfiguration extends zzbfm {
    public static final Parcelable.Creator<SignInConfiguration> CREATOR = new w();
    private final String name;
    private final GoogleSignInOptions options;

    public SignInConfiguration(String name, GoogleSignInOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = sp.a(parcel);
        sp.a(parcel, 2, name, false);
        sp.a(parcel, 5, options, flags, false);
        sp.a(parcel, start);
    }
}
