/*
 * Loads the user's earning history from the server and shows it as a list. onActivityCreated runs
 * once per instance, finds the views and starts LoadHistoryTask with offset 0 and page size 10.
 * The task fetches JSON on a background thread, builds OffersHistoryModel entries into the
 * fragment's history list, and sets the shared hasError and hasMore flags. Back on the UI thread
 * it either shows the "No Earnings" text or attaches a new HistoryAdapter. The adapter picks an
 * icon and label from each entry's type, converts the server's UTC timestamp to local time, and
 * labels entries from today or yesterday with the time of day only.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.OffersHistoryModel;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersHistoryFragment2 extends Fragment {

    ListView historyList;
    CircularProgressView progressView;
    private View rootView = null;
    private boolean loaded = false;
    /**
     * offset and pageSize become the offset and limit query values of the LoadHistoryTask started
     * in onActivityCreated.
     */
    private int offset = 0;
    private int pageSize = 10;
    private Boolean refreshFlag = false;
    /**
     * Written by LoadHistoryTask in the background and read in onHistoryLoaded to choose between
     * the error text and the list.
     */
    private Boolean hasError = false;
    /**
     * Set to true when a reply fills a whole page of 10 entries.
     */
    private Boolean hasMore = false;
    private Boolean loadComplete = false;
    /**
     * Replaced by a new list on every parsed reply and handed to the adapter, which reads it in
     * place.
     */
    private ArrayList<OffersHistoryModel> history;
    private RobotoTextView emptyView;
    private Context context;

    private HistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);
        }
        // Reports the screen on every onCreateView call, including the calls that reuse rootView.
        AppUtils.trackScreen(getActivity().getApplication(), "Recent Notifications");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded once per instance, a restored one included.
        if (!loaded) {
            loaded = true;

            context = getActivity();
            rootView = getView();

            ((ActivityMain) context).setToolbarTitle("Notifications");

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            historyList = (ListView) rootView.findViewById(R.id.dynamic_listview);
            emptyView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            new LoadHistoryTask(context, offset, pageSize).execute();

            // 50 dp keeps the last rows clear of whatever sits at the bottom of the layout.
            setListBottomMargin(50);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 50 dp
     * at density 2.0 gives 100 px. The cast requires the ListView's layout params to be
     * MarginLayoutParams.
     */
    public void setListBottomMargin(int dpValue) {
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
        int margin = (int)d;

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) historyList.getLayoutParams();
        params.bottomMargin = margin;
        historyList.setLayoutParams(params);
    }

    public class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        Context context;
        private int offset;
        private int limit;

        private String responseBody = null;

        private Boolean noData = true;

        private Integer status = 0;

        public LoadHistoryTask(Context context, int offset, int limit) {
            this.context = context;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView.getVisibility()== View.GONE){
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
                // Reads refid through the fragment's context field, which onActivityCreated sets
                // to the same activity this task receives.
                String refId = PrefsHelper.getString(OffersHistoryFragment2.this.context, "refid", "");

                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .url("https://api.service.example/api/v1/user/"+refId+"/offers?offset="+offset+"&limit="+limit)
                        .build();

                OkHttpClient myClient = new OkHttpClient.Builder()
                        .readTimeout(1, TimeUnit.MINUTES)
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .build();

                Response response = myClient.newCall(request).execute();

                responseBody = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
                hasError = true;
            }

            if (responseBody != null) {
                try {
                    JSONObject jObj = new JSONObject(responseBody);

                    // Status 0 means the server returned no history; the empty list is kept and
                    // hasError is set.
                    status = jObj.getInt("status");

                    history = new ArrayList<OffersHistoryModel>();
                    if (status != 0) {
                        JSONArray jRoot = jObj.getJSONArray("history");

                        for (int i = 0; i < jRoot.length(); i++) {
                            OffersHistoryModel entry = new OffersHistoryModel();

                            JSONObject jObjTemp = jRoot.getJSONObject(i);
                            entry.setId(jObjTemp.getInt("id"));
                            entry.setSdkName(jObjTemp.getString("sdk_name"));
                            entry.setCredits(jObjTemp.getInt("credits"));
                            entry.setCreated(jObjTemp.getString("created"));
                            entry.setType(jObjTemp.getInt("type"));

                            history.add(entry);
                        }

                        // True for 10 or more entries, which matches the pageSize of 10 sent as
                        // limit.
                        hasMore = jRoot.length() > 9 ? true : false;
                    }

                    else
                        hasError = true;
                } catch (JSONException e) {
                    // On malformed JSON, history may hold some entries already parsed, but
                    // hasError stops them from being shown.
                    status = 0;
                    hasError = true;
                    hasMore = false;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onHistoryLoaded(result);
        }

        protected void onHistoryLoaded(Void result) {

            progressView.setVisibility(View.GONE);

            // With hasError set, no adapter is attached and only the message is visible.
            if (hasError){
                emptyView.setText("No Earnings");
                emptyView.setVisibility(View.VISIBLE);
            }

            else {
                adapter = new HistoryAdapter(getActivity(), history);
                historyList.setAdapter(adapter);
            }

            loadComplete = true;
        }
    }

    /**
     * Inflates a new row on every getView call and fills it from the entry at that position.
     */
    public class HistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<OffersHistoryModel> items;

        public HistoryAdapter(Activity activity, ArrayList<OffersHistoryModel> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.item_offers_history, null, true);

            TextView nameText = (TextView) rowView.findViewById(R.id.sdk_name);
            TextView dateText = (TextView) rowView.findViewById(R.id.created_at);

            ImageView icon = (ImageView) rowView.findViewById(R.id.type);

            TextView creditText = (TextView) rowView.findViewById((R.id.credits));

            // Types not listed here keep the icon and text that the row layout defines.
            switch (items.get(position).getType()) {
                case 0 : icon.setImageResource(R.drawable.icon_install_history);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 1 : icon.setImageResource(R.drawable.icon_video_history);
                    nameText.setText("Video Watch - "+items.get(position).getSdkName());
                    break;
                case 3 : icon.setImageResource(R.drawable.icon_daily_bonus);
                    nameText.setText("Daily Check-In");
                    break;
                case 4 : icon.setImageResource(R.drawable.icon_install_history);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 5 : icon.setImageResource(R.drawable.icon_unlocked);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 21 : icon.setImageResource(R.drawable.icon_signup_bonus);
                    nameText.setText("Signup Credit");
                    break;
                case 22 : icon.setImageResource(R.drawable.icon_referral_complete);
                    nameText.setText("Referral Complete");
                    break;
                case 23 : icon.setImageResource(R.drawable.icon_referral_complete);
                    nameText.setText("Friend Invitation");
                    break;
                case 61 : icon.setImageResource(R.drawable.like);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 62 : icon.setImageResource(R.drawable.twitter);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 63 : icon.setImageResource(R.drawable.facebook);
                    nameText.setText(items.get(position).getSdkName());
                    break;
                case 64 : icon.setImageResource(R.drawable.twittershare);
                    nameText.setText(items.get(position).getSdkName());
                    break;
            }

            creditText.setText(items.get(position).getCredits()+"");

            // The server time becomes local "dd MMM yyyy hh:mm a" text, which relativeTimeLabel
            // then parses back to milliseconds.
            String createdTime = toLocalDateText(items.get(position).getCreated());

            // "Today" and "Yesterday" rows show the label plus the local time, for example
            // "Yesterday 09:15 PM"; any other label falls to the default, which shows the full
            // local date and time.
            switch (relativeTimeLabel(createdTime).toString()) {
                case "Today" :   dateText.setText(relativeTimeLabel(createdTime)+" "+toLocalTimeText(items.get(position).getCreated()));
                    break;
                case "Yesterday" :  dateText.setText(relativeTimeLabel(createdTime)+" "+toLocalTimeText(items.get(position).getCreated()));
                    break;
                default :    dateText.setText(toLocalDateText(items.get(position).getCreated()));
                    break;
            }


            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the model at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses in the device's default zone and locale. A parse failure is only logged and
         * returns 0.
         */
        private long toMillis(String dateText) {

            long result = 0;
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            try {
                Date date = formatter.parse(dateText);
                result = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Formats now with the same minute-precision pattern as toMillis, so both values compared
         * in relativeTimeLabel pass through the same format.
         */
        private String currentDateText() {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }

        /**
         * Passing a day (86,400,000 ms) as the minimum resolution makes DateUtils report whole
         * days, such as "Today", "Yesterday" or "2 days ago".
         */
        private CharSequence relativeTimeLabel(String dateTimeInput) {
            long then = toMillis(dateTimeInput);
            long now = toMillis(currentDateText());
            long days = 1000 * 60 * 60 * 24; // milliseconds in a day
            DateUtils.getRelativeTimeSpanString(then, now, days);
            return DateUtils.getRelativeTimeSpanString(then, now, days);
        }

        //Converting server time to local time
        private String toUtcLocalDate(String serverDate) {

            // Parses the server text as UTC, then formats the same instant in the device zone with
            // the same pattern. For example, 23:30:00 UTC on a UTC+2 device becomes 01:30:00 on
            // the next day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDate = null;

            try {
                myDate = sdf.parse(serverDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sdf.setTimeZone(TimeZone.getDefault());
            String formattedDate = sdf.format(myDate);

            return formattedDate;
        }

        /**
         * Parses local "yyyy-MM-dd HH:mm:ss" text in the default zone, so there is no further
         * shift, and returns "hh:mm a". It returns null if parsing fails.
         */
        private String formatTimeOnly(String inputDate) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a");
            String formattedDate = null;
            try {
                formattedDate = formatter2.format(formatter.parse(inputDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return formattedDate;
        }

        /**
         * Same as formatTimeOnly, but the output keeps the date: "dd MMM yyyy hh:mm a".
         */
        private String formatLocalDateTime(String inputDate) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String formattedDate = null;
            try {
                formattedDate = formatter2.format(formatter.parse(inputDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return formattedDate;
        }

        private String toLocalTimeText(String inputDate) {
            // The UTC-to-local conversion happens first; the second step only reformats the
            // result.
            return formatTimeOnly(toUtcLocalDate(inputDate));
        }

        private String toLocalDateText(String inputDate) {
            return formatLocalDateTime(toUtcLocalDate(inputDate));
        }
    }
}
