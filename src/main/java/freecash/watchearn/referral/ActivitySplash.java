/*
 * Splash screen that waits for two runtime permissions, then registers for push, shows the logo
 * and downloads a JSON document into preferences before choosing the next screen. Control runs
 * onCreate → checkPermissions (or the permission callback) → startApp → FetchJsonTask → routeNext.
 * routeNext either opens the login screen or, for a remembered user with a network, runs
 * DeviceLoginTask. That task posts the device id, copies the returned profile into PrefsHelper
 * keys, and leaves error, message, status, isActive and isUseCode in activity fields.
 * onLoginResult then reads those fields on the UI thread to open ActivityMain or ActivityReferral,
 * show a toast, or offer a retry snackbar.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import freecash.commonutility.AppUtils;
import freecash.commonutility.BaseActivity;
import freecash.commonutility.PrefsHelper;
import freecash.push.PushRegistrar;
import freecash.view.CircularProgressView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends BaseActivity {
    ImageView logoView;
    CircularProgressView progressView;
    Context context;
    AppUtils utils;
    /**
     * Set only while parsing a reply whose error flag is false: each is true when the profile's
     * is_active or is_usecode value is exactly "Y". They are read only in the status 1 branch of
     * onLoginResult.
     */
    private Boolean isActive, isUseCode;
    private JSONObject profile;
    /**
     * Raw body of a device-login reply, written and parsed on the worker thread; it is null until
     * a reply body has been read.
     */
    private String response = null;
    private Boolean error = true;
    private String message = null;
    /**
     * Result code that drives onLoginResult: 0 shows the retry snackbar, 1 routes by the account
     * flags, and 2 or any other value shows message as a toast. It is forced back to 0 on any
     * network or JSON failure.
     */
    private Integer status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // Everything else waits on this check: startApp runs from here only when both permissions
        // are already granted, otherwise from onRequestPermissionsResult.
        checkPermissions(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkPermissions(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE");
        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        // If either permission is missing, both are requested again; the answer arrives in
        // onRequestPermissionsResult under request code 101, which must match the case there.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED
                || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            "android.permission.READ_PHONE_STATE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    }, 101
            );
        } else {
            startApp();
        }
    }

    /**
     * Order matters: context is assigned first because registerPush passes it to
     * PushRegistrar.register, and both tasks and routeNext read it; utils must exist before
     * routeNext calls isNetworkConnected.
     */
    public void startApp() {
        context = this;
        utils = new AppUtils(context);
        utils.setStatusBarTransparent();
        registerPush();
        this.progressView = (CircularProgressView) findViewById(R.id.progress_view);
        this.logoView = (ImageView) findViewById(R.id.logo);
        Glide.with(this).load(R.raw.splash_logo).into(this.logoView);
        // The fetch runs off the UI thread, and its onPostExecute calls routeNext whether or not
        // the download succeeded, so a failed fetch never stops the splash.
        FetchJsonTask ftask = new FetchJsonTask();
        ftask.execute();
    }

    /**
     * The isremember flag defaults to false when unset. A remembered user with a network gets a
     * device login, and one without a network gets the connectivity dialog. Everyone else goes to
     * ActivityLogin, and finish removes the splash so Back does not return to it.
     */
    public void routeNext() {
        boolean isRemember = PrefsHelper.getBoolean(context, "isremember", false);
        if (isRemember) {
            if (utils.isNetworkConnected()) {
                DeviceLoginTask task = new DeviceLoginTask();
                task.execute();
            } else {
                showConnectivityDialog();
            }
        } else {
            Intent i = new Intent(context, ActivityLogin.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onInitialize() {

    }

    /**
     * The registrar's device and manifest checks run before registering;
     * GCMIntentService.onRegistered stores a registration id under gcmid.
     */
    public void registerPush() {
        // Make sure the device and the manifest support push messaging
        PushRegistrar.checkDevice(this);
        PushRegistrar.checkManifest(this);

        // Register with the push sender
        PushRegistrar.register(context, "YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Background download whose body is cached as a string under the json_data preference. It
     * keeps the activity so it can set status and call routeNext when done.
     */
    public class FetchJsonTask extends AsyncTask<Void, Void, Void> {
        private String json = null;
        Context context;
        final ActivitySplash activity;

        public FetchJsonTask() {
            this.context = ActivitySplash.this;
            this.activity = ActivitySplash.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // Each run builds its own client with one-minute connect, read and write timeouts,
                // so an unresponsive server can hold the splash for about a minute per phase
                // before routing continues.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1L, TimeUnit.MINUTES)
                        .readTimeout(1L, TimeUnit.MINUTES)
                        .writeTimeout(1L, TimeUnit.MINUTES)
                        .build();
                Request request = new Request.Builder()
                        .url("https://app.example/api/json/data.json")
                        .build();
                Response response = client.newCall(request).execute();
                // isSuccessful is true only for HTTP 2xx codes, and string() reads the whole body
                // into memory.
                this.json = response.isSuccessful() ? response.body().string() : null;
            } catch (IOException e) {
                e.printStackTrace();
                this.activity.status = 0;
            }
            // json stays null when the request throws or the server answers with an error status;
            // then nothing is cached.
            if (this.json != null) {
                // A later successful fetch replaces the stored string; a failed one leaves any
                // earlier copy under json_data untouched.
                PrefsHelper.setString(this.context, "json_data", this.json);
            } else {
                this.activity.status = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onFetched(result);
        }

        /**
         * Reached through onPostExecute on the UI thread, so routeNext may start activities and
         * show dialogs from here.
         */
        protected void onFetched(Void result) {
            this.activity.routeNext();
        }
    }

    /**
     * Logs the remembered device in. doInBackground posts the Android id, then parses the reply
     * into the activity's error, message, status and profile fields and the PrefsHelper keys.
     * onLoginResult acts on status on the UI thread.
     */
    public class DeviceLoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is hidden as soon as a login starts, and no retry shows it again.
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1L, TimeUnit.MINUTES)
                        .readTimeout(1L, TimeUnit.MINUTES)
                        .writeTimeout(1L, TimeUnit.MINUTES)
                        .build();
                // The form carries only device_id from AppUtils.getAndroidId; the same request
                // sends AppUtils.getAppSignature in the X-Authorization header.
                FormBody formBody = new FormBody.Builder()
                        .add("device_id", AppUtils.getAndroidId(ActivitySplash.this))
                        .build();
                Request request = new Request.Builder()
                        .url("https://app.example/api/v1/devicelogin")
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status. An error page that is not JSON
                // therefore fails in the parse below and ends as status 0 with "Connection Error".
                ActivitySplash.this.response = response.body().string();
                System.out.println(ActivitySplash.this.response);
            } catch (Exception e) {
                e.printStackTrace();
                ActivitySplash.this.status = 0;
                ActivitySplash.this.message = "Connection Error";
            }

            if (ActivitySplash.this.response != null) {
                try {
                    JSONObject jObj = new JSONObject(ActivitySplash.this.response);
                    // error, message and status are read before the profile. For example,
                    // {"error":true,"message":"Blocked","status":2} skips the profile copy, and
                    // onLoginResult toasts "Blocked".
                    error = jObj.getBoolean("error");
                    message = jObj.getString("message");
                    status = jObj.getInt("status");
                    if (!error) {
                        // The profile is copied into preferences one key at a time. If any field
                        // is missing or has the wrong type, the JSONException below resets status
                        // to 0, but keys written before that field stay stored.
                        profile = jObj.getJSONObject("profile");
                        // contentEquals("Y") counts any other value, such as "y" or "N", as false.
                        isActive = profile.getString("is_active").contentEquals("Y");
                        isUseCode = profile.getString("is_usecode").contentEquals("Y");
                        String userid = String.valueOf(profile.getInt("id"));
                        PrefsHelper.setString(context, "userid", userid);
                        String refid = profile.getString("wallet_id");
                        PrefsHelper.setString(context, "refid", refid);
                        // p_1 to p_6 and parent_id are stored under the int keys parentid_1 to
                        // parentid_6 and parentid.
                        PrefsHelper.setInt(context, "parentid_1", profile.getInt("p_1"));
                        PrefsHelper.setInt(context, "parentid_2", profile.getInt("p_2"));
                        PrefsHelper.setInt(context, "parentid_3", profile.getInt("p_3"));
                        PrefsHelper.setInt(context, "parentid_4", profile.getInt("p_4"));
                        PrefsHelper.setInt(context, "parentid_5", profile.getInt("p_5"));
                        PrefsHelper.setInt(context, "parentid_6", profile.getInt("p_6"));
                        PrefsHelper.setInt(context, "parentid", profile.getInt("parent_id"));
                        // referrals is stored as referral_count and point_total as balance;
                        // LockedDashboardFragment shows both.
                        PrefsHelper.setInt(context, "referral_count", profile.getInt("referrals"));
                        PrefsHelper.setString(context, "first_name", profile.getString("first_name"));

                        PrefsHelper.setString(context, "last_name", profile.getString("last_name"));
                        PrefsHelper.setString(context, "user_age", profile.getString("user_age"));
                        PrefsHelper.setString(context, "user_gender", profile.getString("user_gender"));
                        PrefsHelper.setString(context, "email", profile.getString("email"));
                        PrefsHelper.setString(context, "country", profile.getString("country"));
                        PrefsHelper.setString(context, "profile_pic", profile.getString("profile_pic"));
                        // The key names differ from the field names here: rewards_checkin is
                        // stored as last_checkin.
                        PrefsHelper.setString(context, "last_checkin", profile.getString("rewards_checkin"));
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

                        // social1 to social4 are stored as the int keys social_checkin_1 to
                        // social_checkin_4.
                        PrefsHelper.setInt(context, "social_checkin_1", profile.getInt("social1"));
                        PrefsHelper.setInt(context, "social_checkin_2", profile.getInt("social2"));
                        PrefsHelper.setInt(context, "social_checkin_3", profile.getInt("social3"));
                        PrefsHelper.setInt(context, "social_checkin_4", profile.getInt("social4"));

                        PrefsHelper.setInt(context, "balance", profile.getInt("point_total"));
                        PrefsHelper.setString(context, "is_active", profile.getString("is_active"));
                        PrefsHelper.setString(context, "usedcode\t", profile.getString("is_usecode"));
                        PrefsHelper.setString(context, "is_unlocked", profile.getString("is_unlocked"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("SPLASH_LOGIN", "JSON_ERROR: " + e.getMessage());
                    status = 0;
                    message = "Connection Error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onLoginResult(result);
        }

        /**
         * Chooses from status alone: 0 offers RETRY in a long snackbar, 1 routes by the two
         * account flags, and 2 or any other value only toasts message and leaves the splash open.
         */
        protected void onLoginResult(Void result) {
            switch (status) {
                case 0:
                    // The snackbar attaches to the activity's content root, so context must be
                    // this activity for the cast to hold.
                    Snackbar snackbar = Snackbar
                            .make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(ActivitySplash.this, R.color.color2));
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    snackbar.setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new task is built on each retry, because an AsyncTask instance can
                            // be executed only once.
                            DeviceLoginTask task = new DeviceLoginTask();
                            task.execute();
                        }
                    });
                    snackbar.show();
                    break;
                case 1:
                    // is_active Y with is_usecode Y opens ActivityMain, and is_usecode N opens
                    // ActivityReferral. is_active N shows ACCOUNT SUSPENDED and leaves the splash
                    // on screen without a retry.
                    if(isActive) {
                        if(isUseCode) {
                            Intent intent = new Intent(context, ActivityMain.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, ActivityReferral.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        AppUtils.showToast("ACCOUNT SUSPENDED", context);
                    }
                    break;
                case 2:
                    AppUtils.showToast(message, context);
                    break;
                default:
                    AppUtils.showToast(message, context);
            }
        }
    }
    /**
     * Only grantResults[0], the READ_PHONE_STATE answer in request order, decides the outcome.
     * startApp runs when it is granted, and the activity closes when it is refused or the request
     * was cancelled. Other request codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startApp();
                } else {
                    finish();
                }
                return;
            }

        }
    }

    /**
     * Shown by routeNext when a remembered user has no network. Retry restarts this activity from
     * its own launch intent, so the permission check, fetch and routing all run again; Cancel
     * closes the splash.
     */
    public void showConnectivityDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With the window background transparent, only the prompt_dialog layout's own background
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.prompt_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        TextView dialogButtonCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView dialogButtonOk = (TextView) dialog.findViewById(R.id.btnOk);
        title.setText("Connectivity Issue");
        description.setText("You have issue with Internet Connectivity. Please check your Wifi or Mobile Data " +
                "settings");
        dialogButtonOk.setText("Retry");
        dialogButtonOk.setAllCaps(true);
        dialogButtonCancel.setText("Cancel");
        dialogButtonCancel.setAllCaps(true);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                // Transitions are suppressed around both finish and startActivity, and the
                // relaunch carries FLAG_ACTIVITY_NO_ANIMATION, so the restart shows no animation.
                overridePendingTransition(0, 0);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(i);
            }
        });
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }
}
