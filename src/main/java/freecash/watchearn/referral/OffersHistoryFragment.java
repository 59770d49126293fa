/*
 * Shows the user's earnings history as a paged list that grows as the user scrolls to its end. On
 * the first call per instance, onActivityCreated binds the views and starts LoadHistoryTask at
 * offset 0. Each task fetches one page for the stored referral id and parses it into the shared
 * history list (first page) or into its own page list (later pages), updating the fragment's
 * paging flags as it goes. On the UI thread the task creates HistoryAdapter for the first page, or
 * appends the page and notifies for later ones. It then installs a scroll listener that starts the
 * next task at offset plus pageSize once scrolling stops at the end of the list and hasMore is
 * set.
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
import android.widget.AbsListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersHistoryFragment extends Fragment {

    private View rootView = null;
    private boolean loaded = false;
    private Context activity;
    /**
     * Created by the first page's task and shared with HistoryAdapter by reference, so rows
     * appended here appear after notifyDataSetChanged.
     */
    private ArrayList<OffersHistoryModel> history;
    ListView listView;
    private HistoryAdapter adapter;
    CircularProgressView progressView;
    private RobotoTextView errorView;
    /**
     * The offset of the last page loaded; it advances by pageSize with each extra page: 0, 10, 20
     * and so on.
     */
    private int offset = 0;
    /**
     * Sent as the request limit; the "> 9" tests in the task treat a page of 10 rows as full.
     */
    private int pageSize = 10;
    /**
     * Counts successful fetches across all tasks; 1 marks the first page, and any higher value
     * marks a later one. It is incremented on the background thread and read on the UI thread in
     * onPostExecute.
     */
    private int pageIndex = 0;
    private Boolean ready = false;
    /**
     * Reset at the start of each background run; onPostExecute uses it to choose between the error
     * text and updating the list.
     */
    private Boolean hasError = false;
    /**
     * True only when the last parsed page had 10 or more rows; it gates loadMore.
     */
    private Boolean hasMore = false;
    private Boolean loadFinished = false;
    /**
     * These three hold the last values reported by onScroll, and onScrollStateChanged reads them
     * to detect the end of the list.
     */
    private int firstVisible;
    private int visibleCount;
    private int totalCount;

    // Inflates the content view once and reuses it afterwards
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);

        }

        // Track Screen
        AppUtils.trackScreen(getActivity().getApplication(), "Completed Offer List");

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up and loaded once per instance, a restored one included.
            if (!loaded) {
                loaded = true;

                /* define */
                activity = getActivity();
                rootView = getView();
                progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
                listView = (ListView) rootView.findViewById(R.id.dynamic_listview);
                errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

                /* load */
                new LoadHistoryTask(activity, offset, pageSize).execute();

                // The host must be ActivityHistory; its dialog is dismissed as soon as the first
                // load has started, not when it finishes.
                if (((ActivityHistory) activity).progressDialog.isShowing()) {
                    ((ActivityHistory) activity).progressDialog.dismiss();
                }
            }
    }


    public class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        Context context;
        /**
         * Shadows the fragment's offset; it is copied to the fragment field only after a
         * successful page.
         */
        private int offset;
        private int limit;
        private String response = null;
        private Boolean firstPage = true;
        /**
         * Holds the response's "status" value, or 0 on failure.
         */
        private Integer status = 0;
        /** A later page, added to the shown list on the UI thread. */
        private ArrayList<OffersHistoryModel> page = new ArrayList<OffersHistoryModel>();

        public LoadHistoryTask(Context context, int offset, int limit) {
            this.context = context;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set Loading View
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... arguments) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Cleared so that an error left by an earlier task does not block this page.
            hasError = false;

            //OkHttp
            try {
                // The stored referral id goes in the path, and offset and limit in the query; for
                // example, the second page asks for offset=10&limit=10.
                String refid = PrefsHelper.getString(activity, "refid", "");
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .url("https://api.example/api/v1/user/" + refid + "/offers" + "?offset=" + offset + "&limit=" + limit)
                        .build();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                response = client.newCall(request).execute().body().string();
                // Only incremented after a body has been read, so a failed request does not count
                // as a page.
                pageIndex++;

            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
                hasError = true;
            }

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" key throws JSONException and lands in the catch below.
                    status = jsonObject.getInt("status");

                    // The first page replaces history with a new list, which the adapter created
                    // in onPostExecute then shares.
                    if (pageIndex == 1) {
                        history = new ArrayList<OffersHistoryModel>();
                        if (status != 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                OffersHistoryModel model = new OffersHistoryModel();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                model.setId(jsonObject1.getInt("id"));
                                model.setSdkName(jsonObject1.getString("sdk_name"));
                                model.setCredits(jsonObject1.getInt("credits"));
                                model.setCreated(jsonObject1.getString("created"));
                                model.setType(jsonObject1.getInt("type"));

                                history.add(model);
                            }

                            // More than 9 rows means a full page of 10, so another page may exist:
                            // 10 rows give hasMore true, 7 rows give false.
                            if(jsonArray.length() > 9){
                                hasMore = true;
                            }else{
                                hasMore = false;
                            }

                        } else {
                            // A first page with status 0 makes onPostExecute show "No Earnings"
                            // and stops paging.
                            hasError = true;
                            hasMore = false;
                        }
                    } else if (pageIndex > 1) {
                        if (status != 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                OffersHistoryModel model = new OffersHistoryModel();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                model.setId(jsonObject1.getInt("id"));
                                model.setSdkName(jsonObject1.getString("sdk_name"));
                                model.setCredits(jsonObject1.getInt("credits"));
                                model.setCreated(jsonObject1.getString("created"));
                                model.setType(jsonObject1.getInt("type"));

                                // Later rows are collected apart from history and only merged on
                                // the UI thread in onPostExecute.
                                page.add(model);
                            }

                            if(jsonArray.length() > 9){
                                hasMore = true;
                            }else{
                                hasMore = false;
                            }

                        } else {
                            // A later page with status 0 only ends paging.
                            hasError = false;
                            hasMore = false;
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure marks an error and stops paging, whichever page was being
                    // read.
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
            progressView.setVisibility(View.GONE);

            // On error the existing adapter and scroll listener are left as they were.
            if (hasError) {
                errorView.setText("No Earnings");
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
                // The fragment's offset advances only here, so each next request is computed from
                // the last successful page: 0, then 10, then 20.
                OffersHistoryFragment.this.offset = offset;

                if (pageIndex == 1) {
                    adapter = new HistoryAdapter(getActivity(), history);
                    listView.setAdapter(adapter);
                } else if (pageIndex > 1) {
                    // Appends into the same list the adapter holds, then tells the adapter to
                    // redraw.
                    history.addAll(page);
                    adapter.notifyDataSetChanged();
                }

                // A new listener is set after each successful page and replaces the previous one.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstPos, int visibleCount,
                                         int totalCount) {
                        firstVisible = firstPos;
                        OffersHistoryFragment.this.visibleCount = visibleCount;
                        OffersHistoryFragment.this.totalCount = totalCount;
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView v, int s) {
                        // If we have scrolled to end of list, fetch more items
                        if (firstVisible + visibleCount == totalCount && s == SCROLL_STATE_IDLE) {
                            // Passes the value hasMore has when scrolling stops, not the value it
                            // had when this listener was set.
                            loadMore(hasMore);
                        }
                    }
                });
            }
            loadFinished = true;
        }

        private void loadMore(Boolean hasMore) {
            // When hasMore is false, paging stops and no more requests are sent. The offset moves
            // on when the page has loaded, so a failed page is asked for again.
            if (hasMore) {
                // For example, with the fragment's offset at 10 and pageSize 10, this requests the
                // rows starting at offset 20.
                new LoadHistoryTask(activity, OffersHistoryFragment.this.offset + pageSize, pageSize).execute();
            }
        }
    }

    /**
     * Builds rows from the shared history list; each getView call inflates a new row and ignores
     * the recycled view passed in.
     */
    public class HistoryAdapter extends BaseAdapter {

        private final Activity activity;
        private ArrayList<OffersHistoryModel> history;

        public HistoryAdapter(Activity activity, ArrayList<OffersHistoryModel> history) {
            this.activity = activity;
            this.history = history;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.item_offers_history, null, true);

            /*initialize*/
            TextView sdkNameView = (TextView) rowView.findViewById(R.id.sdk_name);
            TextView createdAtView = (TextView) rowView.findViewById(R.id.created_at);
            ImageView typeView = (ImageView) rowView.findViewById(R.id.type);
            TextView creditsView = (TextView) rowView.findViewById(R.id.credits);

            /*set type*/
            switch (history.get(position).getType()) {
                case 0:
                    typeView.setImageResource(R.drawable.icon_install_history);
                    sdkNameView.setText(history.get(position).getSdkName());
                    break;
                case 1:
                    typeView.setImageResource(R.drawable.icon_video_history);
                    sdkNameView.setText("Video Watch - " + (history.get(position).getSdkName()));
                    break;
                case 3:
                    typeView.setImageResource(R.drawable.icon_daily_bonus);
                    sdkNameView.setText("Daily Check-In");
                    break;
                case 4:
                    typeView.setImageResource(R.drawable.icon_install_history);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                case 5:
                    typeView.setImageResource(R.drawable.icon_unlocked);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                case 21:
                    typeView.setImageResource(R.drawable.icon_signup_bonus);
                    sdkNameView.setText("Signup Credit");
                    break;
                case 22:
                    typeView.setImageResource(R.drawable.icon_referral_complete);
                    sdkNameView.setText("Referral Complete");
                    break;
                case 23:
                    typeView.setImageResource(R.drawable.icon_referral_complete);
                    sdkNameView.setText("Friend Invitation");
                    break;
                case 61:
                    typeView.setImageResource(R.drawable.like);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                case 62:
                    typeView.setImageResource(R.drawable.twitter);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                case 63:
                    typeView.setImageResource(R.drawable.facebook);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                case 64:
                    typeView.setImageResource(R.drawable.twittershare);
                    sdkNameView.setText((history.get(position).getSdkName()));
                    break;
                default:
                    break;
            }

            /*set value of fields*/
            creditsView.setText(history.get(position).getCredits() + "");

            // Converted to the local "dd MMM yyyy hh:mm a" form because relativeTime parses that
            // exact pattern.
            String createdAt = dateTimeOf(history.get(position).getCreated());

            // Compares at day resolution. Same-day and previous-day entries get the local clock
            // time appended, e.g. "Today 02:30 PM", and any other result shows the full local date
            // and time. Only the text DateUtils returns is matched, so wording in another language
            // falls to the default.
            switch (relativeTime(createdAt).toString()) {
                case "Today":
                    createdAtView.setText(relativeTime(createdAt) + " " + clockOf(history.get(position).getCreated()));
                    break;
                case "Yesterday":
                    createdAtView.setText(relativeTime(createdAt) + " " + clockOf(history.get(position).getCreated()));
                    break;
                default:
                    createdAtView.setText(dateTimeOf(history.get(position).getCreated()));
                    break;
            }
            return rowView;
        }

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns 0 when the text does not match the pattern.
         */
        private long parseDate(String date) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            long timeInMillis = 0;
            try {
                timeInMillis = formatter.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return timeInMillis;
        }

        /**
         * The current time goes through the same minute-level pattern so both sides of the
         * comparison are formatted and parsed the same way.
         */
        private String now() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            return formatter.format(calendar.getTime());

        }

        /**
         * Passing DAY_IN_MILLIS as the minimum resolution makes DateUtils describe the gap in
         * whole days.
         */
        private CharSequence relativeTime(String date) {
            CharSequence relativeDate = "";
            long dateMillis = parseDate(date);
            long nowMillis = parseDate(now());

            relativeDate = DateUtils.getRelativeTimeSpanString(dateMillis,
                    nowMillis,
                    DateUtils.DAY_IN_MILLIS);
            return relativeDate;

        }

        // Converts a UTC timestamp to the device's time zone
        private String toLocalTimestamp(String timestamp) {

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsed as UTC, then reformatted in the device zone with the same pattern; e.g.
            // 22:30:00 UTC on a device at UTC+2 becomes 00:30:00 of the following day.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date tmpDate = null;
            try {
                tmpDate = f.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            f.setTimeZone(TimeZone.getDefault());
            return f.format(tmpDate);
        }

        /**
         * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a 12-hour clock, e.g. 14:30:00 becomes
         * 02:30 PM; it returns null if parsing fails.
         */
        private String formatClock(String timestamp) {
            String time = null;

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat f2 = new SimpleDateFormat("hh:mm a");

            Date tmpDate = null;

            try {
                tmpDate = f.parse(timestamp);
                time = f2.format(tmpDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return time;

        }

        /**
         * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "dd MMM yyyy hh:mm a", using the default
         * locale's month and AM/PM names; it returns null if parsing fails.
         */
        private String formatDateTime(String timestamp) {
            String time = null;

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat f2 = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            Date tmpDate = null;

            try {
                tmpDate = f.parse(timestamp);
                time = f2.format(tmpDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return time;

        }

        /**
         * Local time of day for a UTC timestamp, used after the Today or Yesterday label.
         */
        private String clockOf(String timestamp) {
            return formatClock(toLocalTimestamp(timestamp));
        }

        /**
         * Full local date and time for a UTC timestamp; the same format is what relativeTime
         * parses.
         */
        private String dateTimeOf(String timestamp) {
            return formatDateTime(toLocalTimestamp(timestamp));
        }
    }
}
