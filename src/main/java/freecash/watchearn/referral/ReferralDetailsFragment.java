/*
 * Shows the people who joined under the current user at one referral level. onActivityCreated
 * reads the "level" argument, finds the progress, list and error views, and starts
 * ReferralsLoadTask. That task fetches the level's referrals over HTTP on a background thread and
 * parses them into the fragment's referrals field. Back on the UI thread it either shows an
 * empty-state message or binds a ReferralAdapter. The adapter builds each row and converts the UTC
 * registration time to the device time zone, labelling today's and yesterday's joins with a
 * relative word plus the time.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.ReferralsModel;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;
import freecash.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDetailsFragment extends Fragment {

    /**
     * Kept across view recreation so onCreateView hands back the same inflated layout;
     * onActivityCreated later sets it again from getView().
     */
    private View rootView = null;
    private boolean loaded = false;
    private Context context;
    private ReferralAdapter adapter;
    ListView listView;
    CircularProgressView progressView;
    private RobotoTextView errorView;
    /**
     * Taken from the "level" argument and placed in the request path by the load task.
     */
    private String level;
    /**
     * Written by the background task and read by onPostExecute; stays null if no response body
     * arrived on the first load.
     */
    private ArrayList<ReferralsModel> referrals;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once, so the views found in onActivityCreated stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_referral_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // The loaded flag stops a second call on this instance from starting another request.
            if (!loaded) {
                loaded = true;
                context = getActivity();
                rootView = getView();
                // The fragment must be created with arguments holding "level"; the levels screen
                // sets it to the 1-based row position as a string.
                level = getArguments().getString("level");
                ((ActivityMain) context).setToolbarTitle("My Network");
                progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
                listView = (ListView) rootView.findViewById(R.id.dynamic_listview);
                errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);
                // Started only after the three views are found, because onPreExecute and
                // onPostExecute use them.
                ReferralsLoadTask referralsLoadTask = new ReferralsLoadTask(context, level);
                referralsLoadTask.execute();
            }
    }


    /**
     * Runs the request off the UI thread and hands its result back through the outer referrals
     * field, since the AsyncTask result type is Void.
     */
    public class ReferralsLoadTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean isSuccess = true;
        /**
         * 0 marks a failed request, a parse error or a server status of 0; onPostExecute decides
         * from the list alone.
         */
        private Integer status = 0;
        Context context;
        private String level;

        public ReferralsLoadTask(Context context, String level) {
            this.context = context;
            this.level = level;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A hidden progress view is made visible first; one already showing only has its
            // animation restarted.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                // Read with the outer fragment's context; an empty string is used when no user id
                // is stored.
                String userId = PrefsHelper.getString(ReferralDetailsFragment.this.context, "userid", "");
                // The level goes into the path and the user id into the id query parameter, with
                // the app signature sent as the X-Authorization header.
                Request request = new Request.Builder().addHeader("X-Authorization", AppUtils.getAppSignature(context)).url("https://api.videoapp.example/api/v1/level/" + level + "/referrals?id=" + userId).build();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each load builds its own client with one-minute connect, read and write
                // timeouts.
                builder
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES);

                OkHttpClient client = builder.build();

                // Blocks this background thread; any exception, including a missing body, leaves
                // response null and is caught below.
                response = client.newCall(request).execute().body().string();
                System.out.println(response);

            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            // Without a body nothing is parsed and referrals keeps its earlier value.
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    status = jObject.getInt("status");
                    // The list is created before the status check, so a status of 0 yields an
                    // empty list, shown as no referrals.
                    referrals = new ArrayList<>();
                    if (status != 0) {

                        JSONArray jsonArray = jObject.getJSONArray("referrals");
                        // Each element needs all six string keys; a missing one throws
                        // JSONException and leaves the list with the entries parsed before it.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            ReferralsModel referralsModel = new ReferralsModel();
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            referralsModel.setFirstName(jsonobject.getString("f_name"));
                            referralsModel.setLastName(jsonobject.getString("l_name"));
                            referralsModel.setEmail(jsonobject.getString("email"));
                            referralsModel.setProfilePic(jsonobject.getString("profile_pic"));
                            referralsModel.setRegistrationDate(jsonobject.getString("registration_date"));
                            referralsModel.setIsUnlocked(jsonobject.getString("is_unlocked"));
                            referrals.add(referralsModel);
                        }
                    } else {
                        status = 0;
                    }
                } catch (JSONException e) {
                    status = 0;
                    e.printStackTrace();
                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Both a null and an empty list lead to the same message.
            progressView.setVisibility(View.GONE);
            if (referrals == null || referrals.isEmpty()) {
                errorView.setText("No Referrals at this Level");
                errorView.setVisibility(View.VISIBLE);
            } else {
                adapter = new ReferralAdapter(getActivity(), referrals);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds one row per referral; the list it is given is the one the load task filled.
     */
    public class ReferralAdapter extends BaseAdapter {

        private final Activity activity;
        private ArrayList<ReferralsModel> referrals;

        public ReferralAdapter(Activity activity, ArrayList<ReferralsModel> referrals) {
            this.activity = activity;
            this.referrals = referrals;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every call; convertView is not reused.
            View listItem = activity.getLayoutInflater().inflate(R.layout.item_referrals_child, null, true);

            LinearLayout main = (LinearLayout) listItem.findViewById(R.id.main);
            RoundImageView profile_pic = (RoundImageView) listItem.findViewById(R.id.profile_pic);
            RobotoTextView f_name = (RobotoTextView) listItem.findViewById(R.id.f_name);
            RobotoTextView joining = (RobotoTextView) listItem.findViewById(R.id.joining);
            RobotoTextView status = (RobotoTextView) listItem.findViewById(R.id.status);

            f_name.setText(referrals.get(position).getFirstName());
            // Only the exact string "Y" counts as active; any other value shows "Locked".
            if (referrals.get(position).getIsUnlocked().contentEquals("Y")) {
                status.setText("Active");
            } else {
                status.setText("Locked");
            }
            Picasso.with(context).load(referrals.get(position).getProfilePic()).into(profile_pic);
            // Alternates backgrounds: position 0 gets color3, position 1 white, and so on.
            if ((position + 1) % 2 == 0) {
                main.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                main.setBackgroundColor(getResources().getColor(R.color.color3));
            }
            // Yields the local time in the "dd MMM yyyy hh:mm a" pattern, the same one toMillis
            // parses, so relativeTime can compare it with the current time.
            String referred_on = formatDateFromUtc(referrals.get(position).getRegistrationDate());
            CharSequence relative = relativeTime(referred_on);
            // Recent joinings show "Today"/"Yesterday" plus the time, older ones the full date
            switch (relative.toString()) {

                // Gives, for example, "Today 02:05 PM".
                case "Today":
                    joining.setText(relativeTime(referred_on) + " " + formatTimeFromUtc(referrals.get(position).getRegistrationDate()));
                    break;
                case "Yesterday":
                    joining.setText(relativeTime(referred_on) + " " + formatTimeFromUtc(referrals.get(position).getRegistrationDate()));
                    break;
                // Any other label, such as a count of days, or a localized word that isn't the
                // English "Today" or "Yesterday", lands here and shows the full local date and
                // time.
                default:
                    joining.setText(formatDateFromUtc(referrals.get(position).getRegistrationDate()));
                    break;
            }
            return listItem;
        }


        @Override
        public int getCount() {
            return referrals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ReferralsModel.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses in the device's default zone; on a ParseException it returns 0.
         */
        private long toMillis(String joined) {
            long tillJoin = 0;
            String pattern = "dd MMM yyyy hh:mm a";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            try {
                Date date = sdf.parse(joined);

                tillJoin = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return tillJoin;
        }

        /**
         * Formats now in the same minute-precision pattern, so both sides of the comparison in
         * relativeTime are truncated alike.
         */
        private String currentTimestamp() {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }

        /**
         * With DAY_IN_MILLIS as the minimum resolution the result is counted in whole days, such
         * as "Today" or "Yesterday".
         */
        private CharSequence relativeTime(String referred_on) {
            long referred_on_millis = toMillis(referred_on);
            long current = toMillis(currentTimestamp());
            return DateUtils.getRelativeTimeSpanString(referred_on_millis, current, DateUtils.DAY_IN_MILLIS);
        }

        // Converts a UTC server timestamp to the device's time zone, same pattern
        private String utcToLocal(String utcTime) {
            // One formatter parses in UTC and then formats in the default zone, so the output
            // keeps the "yyyy-MM-dd HH:mm:ss" pattern.
            SimpleDateFormat REF_WWW_DATE_FORMAT_NO_TZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            REF_WWW_DATE_FORMAT_NO_TZ.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcDate = null;
            try {
                utcDate = REF_WWW_DATE_FORMAT_NO_TZ.parse(utcTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Changing the zone between parse and format shifts the wall-clock time: 10:00:00 UTC
            // on a UTC+2 device becomes 12:00:00.
            REF_WWW_DATE_FORMAT_NO_TZ.setTimeZone(TimeZone.getDefault());
            String localTime = REF_WWW_DATE_FORMAT_NO_TZ.format(utcDate);
            return localTime;
        }

        /**
         * Takes an already local "yyyy-MM-dd HH:mm:ss" string and returns only the 12-hour time,
         * e.g. "14:05:00" becomes "02:05 PM"; returns null if parsing fails.
         */
        private String toLocalTime(String utcTime) {
            SimpleDateFormat database = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat usingformat = new SimpleDateFormat("hh:mm a");
            String localtime = null;
            try {
                Date datetime = database.parse(utcTime);
                localtime = usingformat.format(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return localtime;
        }

        /**
         * Reformats the local time to "dd MMM yyyy hh:mm a" with month names in the default
         * locale; returns null if parsing fails.
         */
        private String toLocalDate(String utcTime) {
            SimpleDateFormat database = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat usingformat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String localtime = null;
            try {
                Date datetime = database.parse(utcTime);
                localtime = usingformat.format(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return localtime;
        }

        /**
         * Converts the UTC time to local first, then keeps the time of day.
         */
        private String formatTimeFromUtc(String utc_joined) {
            return toLocalTime(utcToLocal(utc_joined));
        }

        /**
         * Converts the UTC time to local first, then formats the full date and time.
         */
        private String formatDateFromUtc(String utc_joined) {
            return toLocalDate(utcToLocal(utc_joined));
        }

    }
}
