/*
 * Lets the user enter an eight-character referral code, looks up who owns it on the server, asks
 * for confirmation and then links the referral. A click on the referral button runs validateInput,
 * then a ReferralInfoTask GET request, whose result either shows a toast or opens
 * showConfirmDialog. Choosing Proceed in that dialog starts an InviteTask POST carrying the
 * looked-up referral id, and a reply status of 1 opens ActivityMain and closes this screen. Both
 * tasks share the activity's progress spinner, showing it before their request and hiding it once
 * the result is handled.
 */
package freecash.watchearn.referral;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import freecash.commonutility.AppUtils;
import freecash.commonutility.BaseActivity;
import freecash.commonutility.PrefsHelper;
import freecash.model.UserDetail;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReferral extends BaseActivity implements View.OnClickListener {

    Context context;
    AppUtils utils;
    CircularProgressView progressView;
    EditText inviteCodeField;
    CardView referralButton;
    RobotoTextView noRefIdButton;
    /**
     * Holds only the most recent lookup so onDestroy can cancel it; the invite task started from
     * the dialog is not kept anywhere.
     */
    ReferralInfoTask infoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_activity);
        context = this;
        utils = new AppUtils(this);
        utils.setStatusBarTransparent();
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        inviteCodeField = (EditText) findViewById(R.id.et_invite_code);
        // AllCaps upper-cases letters as they are typed, so the code placed in the lookup URL is
        // upper case whatever the keyboard produced.
        inviteCodeField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        noRefIdButton = (RobotoTextView) findViewById(R.id.btnNoRefID);
        referralButton = (CardView) findViewById(R.id.btnReferral);
        referralButton.setOnClickListener(this);
        noRefIdButton.setOnClickListener(this);
        setupToolbar();
    }

    @Override
    protected void onInitialize() {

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
        // A lookup still running would open its dialog on this destroyed screen.
        if (infoTask != null) {
            infoTask.cancel(false);
        }
        super.onDestroy();
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.mtitle);
        LinearLayout coinsBox = (LinearLayout) toolbar.findViewById(R.id.coins_box);
        // INVISIBLE rather than GONE keeps the coins box's space in the layout, so the title does
        // not shift when it is hidden.
        coinsBox.setVisibility(View.INVISIBLE);
        toolbarTitle.setText("Referral ID");
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // With both home flags off the toolbar shows no up arrow, so leaving the screen goes
        // through onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNoRefID:
                // Only fills the field with a fixed code; the user still has to press the referral
                // button to look it up.
                inviteCodeField.setText("W4DD9F65");
                break;
            case R.id.btnReferral:
                // A new task is made on each valid click because an AsyncTask can execute only
                // once; the field text is read here, at click time.
                if(validateInput()) {
                    infoTask = new ReferralInfoTask(inviteCodeField.getText().toString());
                    infoTask.execute();
                }
                break;
        }
    }

    public class ReferralInfoTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        /**
         * Status starts at 0 and stays there on every path that never sets it (network failure or
         * unparsable reply), which onInfoResult reports as an invalid referral ID.
         */
        private Integer status = 0;
        Context context = ActivityReferral.this.context;
        String referralCode;
        UserDetail userDetail;

        public ReferralInfoTask(String referralCode) {
            this.referralCode = referralCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each request builds its own client with one-minute connect, read and write
                // timeouts, so a stalled server can keep the spinner running for up to a minute
                // per phase.
                builder.connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient newClient = builder.build();
                Request request = new Request.Builder()
                        .url("https://api.rewards-app.example/api/v1/info/referral/" + referralCode)
                        .get()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();

                // An IOException here leaves response null, which skips the parsing block below
                // and keeps status at 0.
                response = newClient.newCall(request).execute().body().string();
                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
                status = 0;
                errorMessage = "Connection Error";
            }

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // hasError is stored but never decides the outcome; status becomes 1 only
                    // after every field below is read, so a reply missing user_detail or
                    // referral_id ends in the catch with status 0.
                    hasError = jsonObject.getBoolean("error");
                    JSONObject userInfo = jsonObject.getJSONObject("user_detail");
                    userDetail = new UserDetail();
                    userDetail.setFirstName(userInfo.getString("first_name"));
                    userDetail.setLastName(userInfo.getString("last_name"));
                    userDetail.setIsActive(userInfo.getString("is_active"));
                    // referral_id is read from the top level of the reply, not from inside
                    // user_detail.
                    userDetail.setReferralId(jsonObject.getString("referral_id"));
                    status = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasError = true;
                    status = 0;
                    errorMessage = "Connection Error";
                }
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, which is why onInfoResult can touch views and
         * open a dialog directly.
         */
        protected void onPostExecute(Void aVoid) {
            onInfoResult(aVoid);
        }

        protected void onInfoResult(Void aVoid) {
            progressView.setVisibility(View.GONE);
            switch (status) {
                case 0:
                    AppUtils.showToast("Invalid Referral ID", context);
                    break;
                case 1:
                    // Only status 1 reaches this branch, and status 1 is set only after userDetail
                    // was filled. contains("Y") treats any value holding a capital Y as active,
                    // for example "Y" or "YES"; a lower-case "y" counts as disabled.
                    if (userDetail.getIsActive().contains("Y")) {
                        showConfirmDialog(userDetail);
                    } else {
                        AppUtils.showToast("This Referral ID is Disabled", context);
                    }
            }
        }
    }

    public class InviteTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        Context context = ActivityReferral.this.context;
        String inviteCode;
        /**
         * Read from preferences when the task object is constructed, so the request uses the value
         * stored at that moment; with nothing stored the default "" leaves the URL ending in
         * "/invite/".
         */
        String referralId = PrefsHelper.getString(ActivityReferral.this.context, "refid", "");


        public InviteTask(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient newClient = builder.build();
                // The code being linked travels in the form body as referral_id, while the stored
                // id forms the URL path.
                okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                        .add("referral_id", inviteCode)
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.rewards-app.example/api/v1/user/invite/" + referralId)
                        .post(body)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();

                response = newClient.newCall(request).execute().body().string();
                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
                status = 0;
                errorMessage = "Connection Error";
            }

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    hasError = jsonObject.getBoolean("error");
                    // Unlike the lookup, status here comes straight from the server's "status"
                    // field, and the server's "message" replaces the default error text.
                    status = jsonObject.getInt("status");
                    errorMessage = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    hasError = true;
                    status = 0;
                    errorMessage = "Connection Error";
                }
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            onInviteResult(aVoid);
        }

        protected void onInviteResult(Void aVoid) {
            progressView.setVisibility(View.GONE);
            // A status outside 0 to 3 matches no case, so only the spinner is hidden and the user
            // sees nothing else.
            switch (status) {
                case 0:
                    AppUtils.showToast("Failed to Link referral", context);
                    break;
                case 1:
                    // Finishing after starting ActivityMain removes this screen from the back
                    // stack, so Back does not return to referral entry.
                    startActivity(new Intent(context, ActivityMain.class));
                    finish();
                    break;
                case 2:
                    AppUtils.showToast("This Referral ID is Disabled", context);
                    break;
                case 3:
                    AppUtils.showToast("Failed to Link referral", context);
                    break;
            }
        }
    }

    public Boolean validateInput() {
        Boolean validated = true;
        // The empty check comes first so an empty field gets "Enter Referral ID" rather than the
        // length message.
        if(inviteCodeField.getText().toString().isEmpty()) {
            AppUtils.showToast("Enter Referral ID", this);
            validated = false;
        } else if (!(inviteCodeField.getText().length() >= 8 && inviteCodeField.getText().length() <= 8)) {
            AppUtils.showToast("Invalid Referral ID", this);
            validated = false;
        }
        return validated;
    }

    public void showConfirmDialog(final UserDetail userDetail) {
        // The shade view stands in for the dim that is cleared from the dialog window below; the
        // dismiss listener hides it again whichever way the dialog closes.
        final View shade = findViewById(R.id.shade);
        shade.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_confirm_referral);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        CardView proceedButton = (CardView) dialog.findViewById(R.id.btnProceed);
        CardView btncancel = (CardView) dialog.findViewById(R.id.btnBack);
        ImageView btndismiss = (ImageView) dialog.findViewById(R.id.btnDismiss);
        // The greeting uses the current user's first name from preferences, while the description
        // names the code's owner taken from the lookup.
        String firstName = PrefsHelper.getString(context, "first_name", "");
        title.setText("Hi " + firstName);
        description.setText("Referral ID which you used belongs to " + userDetail.getFirstName() + ". Shall we Proceed?");

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the referral id returned by the lookup, not the text typed in the field.
                InviteTask inviteTask = new InviteTask(userDetail.getReferralId());
                inviteTask.execute();
                // Dismissing right after execute is fine because the task runs independently of
                // the dialog and shows the activity's spinner while it works.
                dialog.dismiss();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btndismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shade.setVisibility(View.INVISIBLE);
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
