package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.so;

/** Stand-in for the Play services creator of {@link zzn}: reads back fields 1, 2 and 3. */
public final class m implements Parcelable.Creator<zzn> {
    @Override
    public zzn createFromParcel(Parcel parcel) {
        int end = so.a(parcel);
        int version = 0;
        int code = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (header & 0xFFFF) {
                case 1:
                    version = so.g(parcel, header);
                    break;
                case 2:
                    code = so.g(parcel, header);
                    break;
                case 3:
                    bundle = so.s(parcel, header);
                    break;
                default:
                    so.b(parcel, header);
            }
        }
        so.q(parcel, end);
        return new zzn(version, code, bundle);
    }

    @Override
    public zzn[] newArray(int size) {
        return new zzn[size];
    }
}
