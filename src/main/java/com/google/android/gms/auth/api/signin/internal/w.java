/*
 * Rebuilds a SignInConfiguration from a field-tagged parcel. The value so.a returns marks where
 * the fields end, and each field is read by its header until the parcel position reaches that end.
 * Field id 2 fills the name, field id 5 fills the options, and any other id is handed to so.b.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.so;

public final class w
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    GoogleSignInOptions options = null;
    // Each pass of the loop reads one header and then that field's data, so the data position
    // moves forward until it reaches this end value.
    int end = so.a(parcel);
    String name = null;
    for (;;)
    {
      if (parcel.dataPosition() < end)
      {
        int header = parcel.readInt();
        // The low 16 bits of the header hold the field id
        switch (0xFFFF & header)
        {
        default: 
          // Fields with ids other than 2 and 5 are ignored, so name and options stay null if their
          // ids never appear.
          so.b(parcel, header);
          break;
        case 2: 
          name = so.j(parcel, header);
          break;
        case 5: 
          options = so.a(parcel, header, GoogleSignInOptions.CREATOR);
        }
      }
      else
      {
        so.q(parcel, end);
        // Either argument may be null when its field id was absent from the parcel.
        return new SignInConfiguration(name, options);
      }
    }
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new SignInConfiguration[size];
  }
}
