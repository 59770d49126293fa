package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;

/**
 * Stand-in for the Play services Google Sign-In API (Auth.GoogleSignInApi). The account chooser
 * is the host's (a test or the start plays it):
 * - getSignInIntent returns an intent with the action {@link #ACTION_SIGN_IN} carrying the
 *   SignInConfiguration as the Parcelable extra {@link #EXTRA_CONFIG} ("config").
 * - The chooser answers with a result intent holding ONE String extra {@link #EXTRA_ACCOUNT}
 *   ("googleSignInAccount"): the chosen account as JSON, e.g.
 *   {"id":"1234","displayName":"Jane Doe","email":"jane@example.com","photoUrl":"https://host/photo.jpg?sz=50"}
 *   ("id" required; "displayName", "email", "photoUrl" optional).
 * - With no result intent, no such extra, or JSON without "id", the result is unsuccessful.
 * A successful account is stored through y as the default account: silentSignIn reads it, signOut
 * clears it. This class is in y's package to reach its package-private store.
 */
public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    // The application and options of the sign-in intent last handed out, used to store its result.
    private Context context;
    private GoogleSignInOptions options;

    public Intent getSignInIntent(GoogleApiClient client) {
        context = client.getContext().getApplicationContext();
        options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CONFIG, new SignInConfiguration(context.getPackageName(), options));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (json != null) {
            try {
                GoogleSignInAccount account = GoogleSignInAccount.a(json);
                y store = y.a(context);
                store.a(account, options);
                return new GoogleSignInResult(account, new Status(SUCCESS));
            } catch (JSONException e) {
                Log.w("GoogleSignInApi", "Unreadable account from the chooser", e);
            }
        }
        return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = y.a(client.getContext()).a();
        if (account != null) {
            return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(account, new Status(SUCCESS)), true);
        }
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)), false);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        y.a(client.getContext()).c();
        return new PendingResult<Status>(new Status(SUCCESS));
    }
}
