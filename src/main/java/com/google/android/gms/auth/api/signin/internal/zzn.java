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
  private Bundle c;
  private int b;
  private int a;
  
  zzn(int version, int code, Bundle bundle)
  {
    this.a = version;
    this.b = code;
    this.c = bundle;
  }
  
  public final int a()
  {
    return this.b;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int start = sp.a(parcel);
    sp.a(parcel, 1, this.a);
    sp.a(parcel, 2, this.b);
    sp.a(parcel, 3, this.c, false);
    sp.a(parcel, start);
  }
}
