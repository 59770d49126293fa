package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play services signed-in account, kept as JSON with the keys "id" (required),
 * "displayName", "email" and "photoUrl".
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    private GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /** Reads an account from the JSON that {@link #m()} writes. */
    public static GoogleSignInAccount a(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new GoogleSignInAccount(object.getString("id"), object.optString("displayName", null),
                object.optString("email", null), object.optString("photoUrl", null));
    }

    /** The account id, the key the account is stored under. */
    public String k() {
        return id;
    }

    /** Writes the account as JSON; null values are left out. */
    public String m() {
        try {
            return new JSONObject().put("id", id).put("displayName", displayName).put("email", email)
                    .put("photoUrl", photoUrl).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
