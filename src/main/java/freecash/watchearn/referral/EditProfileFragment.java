/*
 * Shows the user's profile from values stored through PrefsHelper and lets them change only age
 * and gender, which it then posts to the server. onViewCreated fills the views once per instance
 * and wires the radio buttons and the save button. onClick checks the input, compares it with the
 * stored values through hasChanges, and starts UpdateProfileTask. The task posts a form on a
 * background thread and reads status from the JSON reply. Back on the UI thread it hides the
 * spinner and, only on status 1, writes the new age and gender to preferences, so the next
 * hasChanges compares against them.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;
import freecash.view.RoundImageView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Kept across view re-creation: onCreateView inflates only while this is null and otherwise
     * returns the same layout.
     */
    private View rootView = null;
    /**
     * Guards the setup in onViewCreated so texts and listeners are set once per fragment instance,
     * even when the view is attached again.
     */
    private boolean initialized = false;
    CircularProgressView progressView;
    private LinearLayout saveButton;
    private Context context;
    private AppUtils appUtils;
    private RobotoTextView balanceText;
    private RobotoTextView referralsText;
    private RobotoTextView nameText;
    private RoundImageView profilePic;
    private RobotoTextView referralIdText;
    private EditText emailField;
    private EditText countryField;
    private EditText ageField;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * Holds "M" or "F" from whichever radio is checked when onClick runs; hasChanges reads it and
     * UpdateProfileTask receives it.
     */
    public String gender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized){
            initialized = true;

            // The cast in the toolbar call below requires the host activity to be ActivityMain;
            // any other host throws ClassCastException.
            context = getActivity();
            rootView = getView();

            ((ActivityMain) context).setToolbarTitle("Profile");

            appUtils = new AppUtils(context);

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            saveButton = (LinearLayout) rootView.findViewById(R.id.btnSave);
            balanceText = (RobotoTextView) rootView.findViewById(R.id.textBalance);
            referralsText = (RobotoTextView) rootView.findViewById(R.id.textReferrals);
            nameText = (RobotoTextView) rootView.findViewById(R.id.user_name);
            referralIdText = (RobotoTextView) rootView.findViewById(R.id.user_referralID);

            emailField = (EditText)  rootView.findViewById(R.id.userEmail);
            countryField = (EditText)  rootView.findViewById(R.id.userCountry);
            ageField = (EditText)  rootView.findViewById(R.id.userAge);

            profilePic = (RoundImageView) rootView.findViewById(R.id.user_pic);

            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Font1.ttf");

            emailField.setTypeface(tf);
            countryField.setTypeface(tf);
            ageField.setTypeface(tf);

            // Email and country are shown read-only; only age and gender are sent in the update.
            emailField.setEnabled(false);
            countryField.setEnabled(false);

            // The int is joined with "" to form a string, since setText(int) would look the value
            // up as a string resource id.
            balanceText.setText(PrefsHelper.getInt(context, "balance", 0)+ "");
            referralsText.setText(PrefsHelper.getInt(context, "referral_count", 0) +"");

            nameText.setText(PrefsHelper.getString(context, "first_name", "")+" "+PrefsHelper.getString(context, "last_name", ""));
            referralIdText.setText("Referral ID: " + PrefsHelper.getString(context, "refid", ""));

            emailField.setText(PrefsHelper.getString(context, "email", ""));
            countryField.setText(PrefsHelper.getString(context, "country", ""));
            ageField.setText(PrefsHelper.getString(context, "user_age", ""));

            String profileUrl =  PrefsHelper.getString(context, "profile_pic", "");

            Picasso.with(context).load(profileUrl).into(profilePic);

            maleRadio = (RadioButton) rootView.findViewById(R.id.radio_male);
            femaleRadio = (RadioButton) rootView.findViewById(R.id.radio_female);

            // A stored "M" checks male and "F" checks female; any other value leaves both
            // unchecked, so onClick will ask the user to select a gender.
            String selGender = PrefsHelper.getString(context, "user_gender", "");

            if (selGender.contentEquals("M")){
                maleRadio.setChecked(true);
            }

            else if (selGender.contentEquals("F")){
                femaleRadio.setChecked(true);
            }

            // the two radio buttons are not in a RadioGroup, so they exclude each other by hand
            maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking one radio clears the other. The cleared radio's own listener then
                    // sees isChecked false and does nothing, so the calls do not loop.
                    if (isChecked && femaleRadio.isChecked()){
                        femaleRadio.setChecked(false);
                    }
                }
            });

            femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    if (isChecked && maleRadio.isChecked()){
                        maleRadio.setChecked(false);
                    }
                }
            });

            saveButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnSave:
				
					// gender is set before the checks so hasChanges sees the current choice. The
					// checks run in order: empty age, then no gender, then no change. Example: age
					// "25" with male checked and stored "25"/"M" shows "No Changes to Update".
					String age=ageField.getText().toString();

					if (maleRadio.isChecked()){
						gender="M";
					}

					else if (femaleRadio.isChecked()){
						gender="F";
					}
					
					if(age.isEmpty()){
						AppUtils.showToast("Enter Age", context);
						// break leaves the switch at once, so no request is started.
						break;
					}

					else if (!maleRadio.isChecked() && !femaleRadio.isChecked()){
						AppUtils.showToast("Select Gender", context);
						break;
					}

					else if (hasChanges()){
						new UpdateProfileTask(context, age, gender).execute();
					}

					else {
						AppUtils.showToast("No Changes to Update", context);
					}
			
			break;
		}
	}

	/**
	 * Returns true when the age text or the gender field differs from the stored value. Example:
	 * stored "30"/"F", age "30" and male checked gives gender "M", which differs from "F", so the
	 * result is true. onClick must set gender before calling this.
	 */
	public Boolean hasChanges(){
		String age=ageField.getText().toString();
		String oldAge=PrefsHelper.getString(context, "user_age", "");
		String oldGender = PrefsHelper.getString(context, "user_gender", "");
		if (!oldAge.contentEquals(age)){
			return true;
		}
		else if (!oldGender.contentEquals(gender)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Inner class, so it drives the fragment's progressView. Its fields are written in
	 * doInBackground and read in onPostExecute, and AsyncTask runs these two in that order.
	 */
	public class UpdateProfileTask extends AsyncTask<Void, Void, Void> {

		Context context;
		int userId;
		String newAge;
		String newGender;

		private String responseBody = null;

		private Boolean hasError = true;

		private String errorMessage="Connection Error";

		/**
		 * 0 means failure and stays 0 when the request throws or the reply cannot be parsed;
		 * onUpdateResult decides by status alone.
		 */
		private Integer status = 0;
		private Integer retryCount = 0;

		public UpdateProfileTask(Context context, String newAge, String newGender) {
			this.context = context;
			// Runs on the calling thread when the task is built. A stored userid that is not an
			// integer makes parseInt throw NumberFormatException before execute.
			this.userId = Integer.parseInt(PrefsHelper.getString(context, "userid", ""));
			this.newAge = newAge;
			this.newGender = newGender;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes the spinner visible if it is hidden; the animation is started in both
			// branches.
			if(progressView.getVisibility()==View.GONE){
				progressView.setVisibility(View.VISIBLE);
				progressView.startAnimation();
			}
			
			else
				progressView.startAnimation();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                // Each of the read, connect and write timeouts is one minute.
                OkHttpClient myClient = new OkHttpClient.Builder()
                        .readTimeout(1, TimeUnit.MINUTES)
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .build();

                // The form sends exactly two fields, user_age and user_gender.
                FormBody formBody = new FormBody.Builder()
                        .add("user_age", newAge)
                        .add("user_gender", newGender)
                        .build();

                // The user id goes into the path, and the X-Authorization header carries
                // AppUtils.getAppSignature.
                Request request = new Request.Builder()
                        .url("https://api.service.example/api/v1/user/"+userId+"/update")
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();

                // Blocks this background thread. On IOException, responseBody stays null and
                // status stays 0.
                Response response = myClient.newCall(request).execute();
                responseBody = response.body().string();

                System.out.println(responseBody);

            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";
            }

			// The reply must contain error, message and status; if any is missing or the text is
			// not JSON, JSONException resets status to 0.
			if (responseBody != null){
				try {
					JSONObject jRoot = new JSONObject(responseBody);
					hasError = jRoot.getBoolean("error");
					errorMessage = jRoot.getString("message");
					status = jRoot.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = 0;
					errorMessage = "Connection Error";
				}
			}

			return null;
	    }

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the view and preference updates happen
			// there.
			onUpdateResult(result);
		}

		protected void onUpdateResult(Void result) {

			progressView.setVisibility(View.GONE);

			// Only 0 and 1 are handled; any other status hides the spinner with no toast and no
			// saved change.
			switch (status) {
				case 0:
					AppUtils.showToast("Profile Update Failed", context);
					break;

				case 1:
					AppUtils.showToast("Profile Updated Successfully", context);
					// Saving here makes a later hasChanges compare against the values just sent.
					PrefsHelper.setString(context, "user_age", newAge);
					PrefsHelper.setString(context, "user_gender", newGender);
					break;
			}
		}
	}
}
