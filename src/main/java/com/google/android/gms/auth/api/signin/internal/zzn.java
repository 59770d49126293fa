/*
 * Parcelable result holding a version, a code and an optional Bundle. writeToParcel writes them as
 * fields 1, 2 and 3 inside a block that sp opens and closes, and CREATOR is an m instance.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.sp;
import com.google.android.gms.internal.zzbfm;

public final class zzn
  extends zzbfm
{
  public static final Parcelable.Creator<zzn> CREATOR = new m();
  private Bundle bundle;
  private int code;
  private int version;
  
  zzn(int version, int code, Bundle bundle)
  {
    this.version = version;
    this.code = code;
    this.bundle = bundle;
  }
  
  public final int a()
  {
    return this.code;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int start = sp.a(parcel);
    sp.a(parcel, 1, this.version);
    sp.a(parcel, 2, this.code);
    sp.a(parcel, 3, this.bundle, false);
    // Passes back the position returned by sp.a(parcel) to finish the block begun there.
    sp.a(parcel, start);
  }
}
