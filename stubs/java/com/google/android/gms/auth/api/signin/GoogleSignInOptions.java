package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbfm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play services sign-in options: the scopes a sign-in asks for. */
public final class GoogleSignInOptions extends zzbfm {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Arrays.asList("openid", "profile"));
    public static final Parcelable.Creator<GoogleSignInOptions> CREATOR = new Parcelable.Creator<GoogleSignInOptions>() {
        @Override
        public GoogleSignInOptions createFromParcel(Parcel parcel) {
            return new GoogleSignInOptions(parcel.createStringArrayList());
        }

        @Override
        public GoogleSignInOptions[] newArray(int size) {
            return new GoogleSignInOptions[size];
        }
    };
    /**
     * Scopes are plain strings here; the real options keep Scope objects.
     */
    private final List<String> scopes;

    private GoogleSignInOptions(List<String> scopes) {
        this.scopes = new ArrayList<String>(scopes);
    }

    /** Reads options from the JSON that {@link #f()} writes. */
    public static GoogleSignInOptions a(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("scopes");
        List<String> scopes = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            scopes.add(array.getString(i));
        }
        return new GoogleSignInOptions(scopes);
    }

    /** Writes the options as JSON. */
    public String f() {
        return new JSONObject(Collections.singletonMap("scopes", new JSONArray(scopes))).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(scopes);
    }

    /**
     * Only requestEmail is offered here; the real builder also requests id tokens, server auth
     * codes and extra scopes.
     */
    public static final class Builder {
        private final List<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<String>(options.scopes);
        }

        public Builder requestEmail() {
            if (!scopes.contains("email")) {
                scopes.add("email");
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
