package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.y;
import com.google.android.gms.common.api.GoogleApiClient;

import freecash.commonutility.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
    private static final String ACCOUNT =
            "{\"id\":\"42\",\"displayName\":\"Ann Lee\",\"email\":\"ann@example.com\",\"photoUrl\":\"https://p.example/a.jpg?sz=50\"}";

    /** Sign-in waits for the terms box; the terms link opens the browser. */
    @Test
    public void termsGateSignIn() throws Exception {
        ActivityLogin login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        see(login, "Accept Terms to Proceed");
        assertNull(shadowOf(app).getNextStartedActivity());
        login.findViewById(R.id.link_terms).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/terms.html", browser.getDataString());
    }

    /** A new Google account is saved, registered, logged in and sent to the referral screen. */
    @Test
    public void signInRegistersNewUser() throws Exception {
        ActivityLogin login = login();
        ((CheckBox) login.findViewById(R.id.terms_check_box)).setChecked(true);
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(login).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", ACCOUNT));
        next(ActivityReferral.class);
        assertEquals("Ann Lee ann@example.com https://p.example/a.jpg?sz=400 true",
                PrefsHelper.getString(app, "first_name", "") + " " + PrefsHelper.getString(app, "last_name", "") + " "
                + PrefsHelper.getString(app, "email", "") + " " + PrefsHelper.getString(app, "profile_pic", "") + " "
                + PrefsHelper.getBoolean(app, "isremember", false));
    }

    /** On start the stored account signs in silently, and is then signed out. */
    @Test
    public void storedAccountSignsInSilently() throws Exception {
        registerUser("W4DD9F65");
        GoogleApiClient client = new GoogleApiClient.Builder(app)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        Auth.GoogleSignInApi.getSignInIntent(client);
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra("googleSignInAccount", ACCOUNT));
        login();
        next(ActivityMain.class);
        assertNull(y.a(app).a());
    }

    private ActivityLogin login() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }
}
