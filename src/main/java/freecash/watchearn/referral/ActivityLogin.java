/*
 * Signs a user in with a Google account, then logs the device in to the app's server, registering
 * it first when the server asks. onStart tries a silent Google sign-in, and the sign-in button,
 * allowed only once the terms box is ticked, launches the interactive one. Either way,
 * handleSignInResult copies name, email and photo into PrefsHelper and signs out of Google, and
 * loadProfileAndLogin reads them back into fields and starts DeviceLoginTask. That task posts the
 * device id, stores the returned profile in preferences and routes by status; status 3 starts
 * RegisterTask, whose success starts DeviceLoginTask again. Both tasks share the activity's
 * responseBody, status and message fields, writing them in the background and reading them on the
 * main thread.
 */
package freecash.watchearn.referral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import freecash.commonutility.AppUtils;
import freecash.commonutility.BaseActivity;
import freecash.commonutility.PrefsHelper;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the terms link and sign-in button, and as the
 * connection-failure listener passed to enableAutoManage, so the Google client reports its
 * failures back to this activity.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private CircularProgressView progressView;

    private AppCompatCheckBox termsCheckBox;
    private RobotoTextView termsLink;

    private GoogleApiClient googleApiClient;
    private ConnectionResult connectionResult;

    private SignInButton signInButton;

    /**
     * shouldResolve is cleared on a successful sign-in and read in onConnectionFailed to decide
     * whether to start a resolution at once. isResolving is set while a resolution intent is out,
     * so later failures don't overwrite connectionResult.
     */
    private boolean shouldResolve;
    private boolean isResolving;

    private Context context;

    private String pendingToken = "";

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String profilePic = "";
    private String password = "";
    private String savedPassword = "";
    private String tempValue = "";
    private String responseBody = null;
    private Boolean isActive;
    private Boolean hasUsedCode;
    /**
     * Starts true and is only overwritten from a parsed response; the profile is read only when
     * the server sends error false.
     */
    private Boolean hasError = true;
    private JSONObject profile;
    private String message = null;
    /**
     * Result code of the last server call, shared by both tasks. 0 marks a connection or parse
     * failure; onLoginResult handles 0 to 3 and onRegisterResult handles 0 and 1.
     */
    private Integer status = 0;

    private AppUtils utility;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_activity);

        // The inner tasks use this reference for preferences, toasts and intents, both in the
        // background and after the call returns.
        context = this;

        utility = new AppUtils(context);
        utility.setStatusBarTransparent();

        termsCheckBox = (AppCompatCheckBox) this.findViewById(R.id.terms_check_box);
        progressView = (CircularProgressView) this.findViewById(R.id.progress_view);
        signInButton = (SignInButton) this.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        termsLink = (RobotoTextView) this.findViewById(R.id.link_terms);

        signInButton.setOnClickListener(this);
        termsLink.setOnClickListener(this);

        // Begin building a GoogleApiClient with access to basic profile.

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes failures to onConnectionFailed. The client must exist before onStart, which
        // calls silentSignIn on it.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Opens the terms page in whatever app handles a VIEW intent for this URL.
            case R.id.link_terms:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://app.example/terms.html"));
                startActivity(intent);
                break;
            case R.id.sign_in_button:
                // Sign-in is gated on the terms checkbox. If the box is unticked, only a toast is
                // shown and no Google request is made.
                if (termsCheckBox.isChecked())
                {
                    startSignIn();
                }
                else
                {
                    AppUtils.showToast("Accept Terms to Proceed", ActivityLogin.this);
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onInitialize()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);

        if (requestCode == 0)
        {
            // Request code 0 is used both by startSignIn and by startResolutionForResult, so any
            // result with code 0 is parsed as a sign-in result. handleSignInResult then ignores it
            // unless it succeeded.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // silentSignIn reuses a previously granted account without showing UI. If the result is
        // cached, it is handled at once; otherwise it arrives through the callback. Both paths end
        // in handleSignInResult.
        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);

        if (pendingResult.isDone())
        {
            // There's immediate result available.

            GoogleSignInResult result = pendingResult.get();
            handleSignInResult(result);
        }
        else
        {
            // There's no immediately available result.

            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>()
            {
                @Override
                public void onResult(GoogleSignInResult result)
                {
                    handleSignInResult(result);
                }
            });
        }
    }

    /**
     * Failed results are dropped silently, leaving the user on this screen to tap the button. Only
     * a success moves on to saving the account and the server login.
     */
    private void handleSignInResult(GoogleSignInResult result)
    {
        if (result.isSuccess())
        {
            // Signed in successfully, save the account and log in.

            shouldResolve = false;
            saveGoogleAccount(result);
        }
    }

    /**
     * Does nothing when no failure was stored or the stored one has no resolution. Otherwise it
     * shows Google's resolution UI with request code 0. If that intent cannot be sent, the flag is
     * cleared and the client reconnects, so a fresh failure can arrive in onConnectionFailed.
     */
    private void resolveConnectionError()
    {
        if (connectionResult != null && connectionResult.hasResolution())
        {
            try
            {
                // Try to resolve the connection failure by using the resolution intent.

                isResolving = true;

                connectionResult.startResolutionForResult(this, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                // There was a problem with the intent, try to connect again.

                isResolving = false;

                googleApiClient.connect();
            }
        }
    }

    // This callback is important for handling errors that may occur while attempting to connect with Google.

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // Failures without a resolution get Play Services' own error dialog and are not stored, so
        // resolveConnectionError never sees them.
        if (!result.hasResolution())
        {
            // Show the localized error dialog.

            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();

            return;
        }

        // While a resolution is already running, later failures are ignored so that the stored
        // result stays the one being resolved.
        if (!isResolving)
        {
            // Store the connection result so that the resolution can be started later.

            connectionResult = result;

            if (shouldResolve)
            {
                // The user has already tapped 'Sign in.' Attempt to resolve the connection failure using result.

                resolveConnectionError();
            }
        }
    }

    /**
     * Runs on the main thread after a successful sign-in. It writes the Google profile to
     * preferences before signing out, because loadProfileAndLogin reads the values back from
     * preferences rather than from the account object.
     */
    private void saveGoogleAccount(GoogleSignInResult result)
    {
        try
        {
            GoogleSignInAccount googleSignInAccount = result.getSignInAccount();

            if (googleSignInAccount != null)
            {
                // A missing display name is treated as empty. Splitting "" yields one empty
                // element, so parts[0] always exists and the stored first name is empty. A name
                // with leading whitespace also gives an empty first element.
                String[] parts = (googleSignInAccount.getDisplayName() != null ? googleSignInAccount.getDisplayName() : "").split("\\s+");

                PrefsHelper.setString(context, "first_name", parts[0]);
                // Only the second word becomes the last name, so "First Middle Last" stores
                // "Middle" and drops "Last".
                PrefsHelper.setString(context, "last_name", parts.length > 1 ? parts[1] : "");
                PrefsHelper.setString(context, "email", googleSignInAccount.getEmail());

                if (googleSignInAccount.getPhotoUrl() != null)
                {
                    // Swap the size suffix of the photo URL for a 400px image.
                    String picUrl = googleSignInAccount.getPhotoUrl().toString().substring(0, googleSignInAccount.getPhotoUrl().toString().length() - 2) + "400";
                    // The URL loses its last two characters before "400" is appended, so one
                    // ending in "s96" ends in "s400". If the URL is shorter than two characters,
                    // substring throws, and the outer catch turns that into the error toast.
                    PrefsHelper.setString(context, "profile_pic", picUrl);
                }

                // Signout from google.

                signOutGoogle();

                // Begin login request.

                loadProfileAndLogin();
            }
            else
            {
                // No information returned.

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_google_plus_no_person_information), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any exception from reading the account or writing preferences ends here with the
            // same toast as a missing account, and no login request is started.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_google_plus_no_person_information), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Invoked when the user clicks the 'Google Sign in' button.
     */

    private void startSignIn()
    {
        // The result returns through onActivityResult with request code 0.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 0);
    }

    /**
     * Sign out from google.
     */

    private void signOutGoogle()
    {
        // The empty callback discards the outcome, so the server login that follows in
        // saveGoogleAccount does not wait for sign-out to finish.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>()
        {
            @Override
            public void onResult(com.google.android.gms.common.api.Status status)
            {
            }
        });
    }

    /**
     * LOGIN
     */

    public class DeviceLoginTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Runs callDeviceLogin off the main thread. onPostExecute then hands over to
         * onLoginResult, which reads the status, message and profile flags that the background
         * step left in the activity's fields.
         */
        @Override
        protected Void doInBackground(Void... param)
        {
            return callDeviceLogin(param);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onLoginResult(result);
        }

        /**
         * Runs on the main thread before the request. It shows the spinner if it is hidden and
         * restarts its animation either way.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Show progress.

            if (progressView.getVisibility() == View.GONE)
            {
                progressView.setVisibility(View.VISIBLE);

                // Animate.

                progressView.startAnimation();
            }
            else
            {
                progressView.startAnimation();
            }
        }

        protected Void callDeviceLogin(Void... params)
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Cleared first so that a body left over from an earlier call is never parsed if this
            // request fails.
            responseBody = null;

            try
            {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                // Connect, read and write may each take up to one minute before the call throws
                // and falls into the catch below.
                httpClient.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = httpClient.build();
                FormBody requestBody = new FormBody.Builder()
                        .add("device_id", AppUtils.getAndroidId(ActivityLogin.this))
                        .build();

                Request request = new Request.Builder()
                        .url("https://app.example/api/v1/devicelogin")
                        .post(requestBody)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();

                // execute blocks this worker thread until the response arrives. A non-2xx reply is
                // not an exception here, so its body is still parsed below.
                Response response = client.newCall(request).execute();

                responseBody = response.body().string();

                System.out.println(responseBody);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // A network failure leaves responseBody null, so parsing is skipped, and status 0
                // makes onLoginResult show this message.
                status = 0;

                message = "Connection Error";
            }

            if (responseBody != null)
            {
                try
                {
                    JSONObject rootObject = new JSONObject(responseBody);

                    // getBoolean, getString and getInt throw JSONException when a key is missing
                    // or has the wrong type. The catch below then resets status to 0, even if some
                    // values were already read.
                    hasError = rootObject.getBoolean("error");

                    message = rootObject.getString("message");

                    status = rootObject.getInt("status");

                    // Only an error-free response carries a profile. Any field missing from it
                    // stops the remaining saves through the JSONException catch, so preferences
                    // can be left partly updated.
                    if (!hasError)
                    {
                        profile = rootObject.getJSONObject("profile");

                        // is_active and is_usecode are compared with "Y"; any other value,
                        // including lowercase "y", counts as false.
                        isActive = profile.getString("is_active").contentEquals("Y");

                        hasUsedCode = profile.getString("is_usecode").contentEquals("Y");

                        // Save all the data required while using all the app once logged in...

                        // Save UserId.

                        PrefsHelper.setString(context, "userid", String.valueOf(profile.getInt("id")));

                        // Save ref id.

                        PrefsHelper.setString(context, "refid", profile.getString("wallet_id"));

                        // Save all parents.

                        PrefsHelper.setInt(context, "parentid_1", profile.getInt("p_1"));
                        PrefsHelper.setInt(context, "parentid_2", profile.getInt("p_2"));
                        PrefsHelper.setInt(context, "parentid_3", profile.getInt("p_3"));
                        PrefsHelper.setInt(context, "parentid_4", profile.getInt("p_4"));
                        PrefsHelper.setInt(context, "parentid_5", profile.getInt("p_5"));
                        PrefsHelper.setInt(context, "parentid_6", profile.getInt("p_6"));

                        // Parent.

                        PrefsHelper.setInt(context, "parentid", profile.getInt("parent_id"));

                        // Referral count.

                        PrefsHelper.setInt(context, "referral_count", profile.getInt("referrals"));

                        // Fullname.

                        PrefsHelper.setString(context, "first_name", profile.getString("first_name"));

                        // Together with first_name above and email and profile_pic below, these
                        // replace the values saved from the Google account with the server's copy.
                        PrefsHelper.setString(context, "last_name", profile.getString("last_name"));
                        PrefsHelper.setString(context, "user_age", profile.getString("user_age"));
                        PrefsHelper.setString(context, "user_gender", profile.getString("user_gender"));

                        // Email.

                        PrefsHelper.setString(context, "email", profile.getString("email"));

                        // Country.

                        PrefsHelper.setString(context, "country", profile.getString("country"));

                        // Profile Pic

                        PrefsHelper.setString(context, "profile_pic", profile.getString("profile_pic"));

                        // Save checkins and rewards.

                        PrefsHelper.setString(context, "last_checkin", profile.getString("rewards_checkin"));

                        // The five video and five uvideo check-in values are stored as strings
                        // exactly as returned, while the four social values below are read as
                        // integers.
                        PrefsHelper.setString(context, "video_checkin_1", profile.getString("video_checkin_1"));
                        PrefsHelper.setString(context, "video_checkin_2", profile.getString("video_checkin_2"));
                        PrefsHelper.setString(context, "video_checkin_3", profile.getString("video_checkin_3"));
                        PrefsHelper.setString(context, "video_checkin_4", profile.getString("video_checkin_4"));
                        PrefsHelper.setString(context, "video_checkin_5", profile.getString("video_checkin_5"));

                        PrefsHelper.setString(context, "uvideo_checkin_1", profile.getString("uvideo_checkin_1"));
                        PrefsHelper.setString(context, "uvideo_checkin_2", profile.getString("uvideo_checkin_2"));
                        PrefsHelper.setString(context, "uvideo_checkin_3", profile.getString("uvideo_checkin_3"));
                        PrefsHelper.setString(context, "uvideo_checkin_4", profile.getString("uvideo_checkin_4"));
                        PrefsHelper.setString(context, "uvideo_checkin_5", profile.getString("uvideo_checkin_5"));

                        PrefsHelper.setInt(context, "social_checkin_1", profile.getInt("social1"));
                        PrefsHelper.setInt(context, "social_checkin_2", profile.getInt("social2"));
                        PrefsHelper.setInt(context, "social_checkin_3", profile.getInt("social3"));
                        PrefsHelper.setInt(context, "social_checkin_4", profile.getInt("social4"));

                        // Point total as balance.

                        PrefsHelper.setInt(context, "balance", profile.getInt("point_total"));

                        // Save Active

                        PrefsHelper.setString(context, "is_active", profile.getString("is_active"));

                        // Save used code.

                        PrefsHelper.setString(context, "usedcode\t", profile.getString("is_usecode"));

                        // Save Unlock Code...

                        PrefsHelper.setString(context, "is_unlocked", profile.getString("is_unlocked"));
                    }
                }
                catch (JSONException jsonException)
                {
                    jsonException.printStackTrace();

                    Log.e("ACTIVITY_LOGIN", "JSON_ERROR: " + jsonException.getMessage());

                    // A parse failure is reported like a network failure, with status 0 and the
                    // generic message.
                    status = 0;

                    message = "Connection Error";
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. A status outside 0 to 3 matches no case, so the spinner stays
         * visible and nothing else happens.
         */
        protected void onLoginResult(Void result)
        {
            switch (status)
            {
                // Status 0 covers network and parse failures as well as a server reply with status
                // 0. The message is either the generic text or the server's own.
                case 0:
                    progressView.setVisibility(View.GONE);
                    AppUtils.showToast(message, context);

                    break;

                // Status 1 is a successful login; isActive and hasUsedCode were set from the
                // profile in callDeviceLogin.
                case 1:
                    progressView.setVisibility(View.GONE);

                    if (isActive)
                    {
                        // isremember is set only for active accounts; a suspended one stays on
                        // this screen with a toast.
                        PrefsHelper.setBoolean(context, "isremember", true);

                        // Accounts that have already used a code go to ActivityMain and all others
                        // go to ActivityReferral. Either way, finish removes the login screen from
                        // the back stack.
                        if (hasUsedCode)
                        {
                            Intent intent = new Intent(context, ActivityMain.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            Intent intent = new Intent(context, ActivityReferral.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        progressView.setVisibility(View.GONE);
                        AppUtils.showToast("ACCOUNT SUSPENDED", context);
                    }

                    break;

                // Status 2 only shows the server's message and leaves the user on this screen.
                case 2:
                    progressView.setVisibility(View.GONE);
                    AppUtils.showToast(message, context);

                    break;

                // Status 3 starts registration, which sends the name, email and picture that
                // loadProfileAndLogin placed in the fields.
                case 3:
                    progressView.setVisibility(View.GONE);

                    // Register if not existing.

                    new RegisterTask().execute();

                    break;
            }
        }
    }

    /**
     * REGISTER
     */

    public class RegisterTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Same shape as DeviceLoginTask: the background step posts and parses, and
         * onRegisterResult then reads status and message from the shared fields.
         */
        @Override
        protected Void doInBackground(Void... param)
        {
            return callRegister(param);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onRegisterResult(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Show progress.

            if (progressView.getVisibility() == View.GONE)
            {
                progressView.setVisibility(View.VISIBLE);

                // Animate.

                progressView.startAnimation();
            }
            else
            {
                progressView.startAnimation();
            }
        }

        protected Void callRegister(Void... params)
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Reset so that the body from the preceding login call, which carried status 3, cannot
            // be parsed again if this request fails.
            responseBody = null;

            try
            {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = httpClient.build();
                // Sends the fields filled by loadProfileAndLogin plus the gcmid preference, which
                // defaults to an empty string when it was never stored.
                FormBody requestBody = new FormBody.Builder()
                        .add("device_id", AppUtils.getAndroidId(ActivityLogin.this))
                        .add("first_name", firstName)
                        .add("last_name", lastName)
                        .add("email", email)
                        .add("password", password)
                        .add("gcm_id", PrefsHelper.getString(context, "gcmid", ""))
                        .add("profile_pic", profilePic)
                        .build();

                Request request = new Request.Builder()
                        .url("https://app.example/api/v1/register")
                        .post(requestBody)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();

                Response response = client.newCall(request).execute();

                responseBody = response.body().string();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                status = 0;

                message = "Connection Error";
            }

            // Only error, message and status are read; registration's response is not searched for
            // a profile.
            if (responseBody != null)
            {
                try
                {
                    JSONObject rootObject = new JSONObject(responseBody);

                    hasError = rootObject.getBoolean("error");

                    message = rootObject.getString("message");

                    status = rootObject.getInt("status");
                }
                catch (JSONException jsonException)
                {
                    jsonException.printStackTrace();

                    status = 0;

                    message = "Connection Error";
                }
            }

            return null;
        }

        /**
         * Status 1 chains into a new DeviceLoginTask for the same device id. Any status other than
         * 0 and 1 matches no case and leaves the spinner showing.
         */
        protected void onRegisterResult(Void result)
        {
            switch (status)
            {
                case 0:
                    progressView.setVisibility(View.GONE);
                    AppUtils.showToast(message, context);

                    break;

                case 1:
                    progressView.setVisibility(View.GONE);
                    AppUtils.showToast("Logging in...", context);

                    // Log in with the new account.

                    new DeviceLoginTask().execute();

                    break;
            }
        }
    }

    /**
     * Reads the profile back from preferences into the fields that RegisterTask sends, derives the
     * password from the email and starts the device login. It must run after saveGoogleAccount has
     * stored the Google values.
     */
    public void loadProfileAndLogin()
    {
        // Load profile first.

        firstName = PrefsHelper.getString(context, "first_name", "");
        lastName = PrefsHelper.getString(context, "last_name", "");
        email = PrefsHelper.getString(context, "email", "");
        profilePic = PrefsHelper.getString(context, "profile_pic", "");

        password = email.substring(1, 2).toUpperCase() + email.substring(1, email.length() - 2) + "4873";
        savedPassword = password;

        // The login runs first; registration happens only if the server replies with status 3.
        new ActivityLogin.DeviceLoginTask().execute();
    }
}
