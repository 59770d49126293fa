/*
 * Two Robolectric tests. One gives store an account and options, checks what a() and b() return
 * against them, and checks that both return null after c(). The other writes two Parcelable
 * objects to a Parcel, reads them back through their CREATOR, and compares the marshalled bytes.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInStoreTest {
    /** y keeps the default account with its options, and clears both. */
    @Test
    public void storesReadsAndClearsAccount() throws Exception {
        y store = y.a(RuntimeEnvironment.getApplication());
        GoogleSignInAccount account = GoogleSignInAccount.a("{\"id\":\"7\",\"email\":\"jo@example.com\"}");
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        store.a(account, options);
        // Compares the results of m() and f() rather than the objects, so the values read back
        // need not be the same instances.
        assertEquals(account.m(), store.a().m());
        assertEquals(options.f(), store.b().f());
        store.c();
        assertNull(store.a());
        assertNull(store.b());
    }

    /** w reads back the SignInConfiguration that it writes, and zzn's creator m reads back zzn. */
    @Test
    public void parcelsRoundTrip() {
        SignInConfiguration config = new SignInConfiguration("app", GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertArrayEquals(bytes(config), bytes(SignInConfiguration.CREATOR.createFromParcel(parcel(config))));
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        zzn result = new zzn(1, 7, extras);
        zzn copy = zzn.CREATOR.createFromParcel(parcel(result));
        // 7 is the second constructor argument.
        assertEquals(7, copy.a());
        assertArrayEquals(bytes(result), bytes(copy));
    }

    private static Parcel parcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    private static byte[] bytes(Parcelable value) {
        // Comparing bytes checks every written field without relying on equals.
        return parcel(value).marshall();
    }
}
