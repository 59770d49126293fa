/*
 * Shows the user's redemption history as a paged list. Once the host activity exists, a background
 * task fetches one page of records for the stored user id and parses them into models. A list
 * adapter then formats each row's time. The fragment and each task share the history list and the
 * hasMore flag: false means the next response starts a fresh list, and true means its records are
 * collected into a page and appended. After each successful load a scroll listener is set, and
 * when the list comes to rest at its last row it advances offset by pageSize and starts another
 * task.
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
import android.widget.ListView;
import android.widget.TextView;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.RewardsHistoryModel;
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

public class OffersHistoryFragment3 extends Fragment {
    private View rootView = null;
    private boolean initialized = false;
    private Context context;
    CircularProgressView progressView;
    ListView listView;
    private HistoryAdapter adapter;
    private ArrayList<RewardsHistoryModel> history;
    /**
     * Index of the first record requested. It starts at 0 and changes only in loadMore, always by
     * pageSize.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Acts as the mode switch read by each task. It is set true for every parsed record and false
     * when the server reports status 0. A response with an empty history array leaves it as it
     * was.
     */
    private Boolean hasMore = false;

    private Boolean loaded = false;

    /**
     * Last values reported by onScroll and compared in onScrollStateChanged. When first plus
     * visible equals total, the last row is on screen.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    private RobotoTextView errorView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only on the first call; later calls return the same cached view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);
        }
        AppUtils.trackScreen(getActivity().getApplication(), "Completed Offer List");
        return this.rootView;
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and the first page load happen once per instance, a restored one included.
            if (!this.initialized) {
                this.initialized = true;
                this.context = getActivity();
                this.rootView = getView();
                this.progressView = (CircularProgressView) this.rootView.findViewById(R.id.progress_view);
                this.listView = (ListView) this.rootView.findViewById(R.id.dynamic_listview);
                this.errorView = (RobotoTextView) this.rootView.findViewById(R.id.errorView);
                // The first request uses offset 0 and pageSize 10. Because hasMore is still false,
                // this response builds the list from scratch.
                new LoadHistoryTask(context, offset, pageSize).execute();
            }
    }

    /**
     * Binds the history list to rows. The list passed in is the same object that later pages are
     * appended to, so notifyDataSetChanged is enough to show new records.
     */
    public class HistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<RewardsHistoryModel> history;

        public HistoryAdapter(Activity activity, ArrayList<RewardsHistoryModel> history) {
            super();
            this.activity = activity;
            this.history = history;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.item_rewards_history, null, true);
            TextView time = (TextView) rowView.findViewById(R.id.created_at);
            TextView text = (TextView) rowView.findViewById(R.id.title);
            TextView amount = (TextView) rowView.findViewById(R.id.amount);
            amount.setText(history.get(position).getTitle());
            text.setText("You Redeemed " + history.get(position).getAmount() + " Coins");
            // timestamp is the server time, converted to the local zone and written in the display
            // pattern. getRelativeTime compares it with now at day resolution.
            String timestamp = formatDate(history.get(position).getCreated());
            // The match relies on DateUtils returning the English labels Today or Yesterday. Those
            // rows show the label plus the local clock time, such as Today 09:15 PM. Any other
            // span falls to the default branch and shows the full local date and time.
            switch (getRelativeTime(timestamp).toString()) {

                case "Today":
                    time.setText(getRelativeTime(timestamp)  + " " + formatTime(history.get(position).getCreated()));
                    break;


                case "Yesterday":
                    time.setText(getRelativeTime(timestamp) + " " + formatTime(history.get(position).getCreated()));
                    break;

                default:
                    time.setText(formatDate(history.get(position).getCreated()));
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses a string in the display pattern to epoch milliseconds in the default zone. On a
         * ParseException it returns 0.
         */
        private long parseTimestamp(String timestamp) {
            long time = 0;
            String inputPattern = "dd MMM yyyy hh:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            try {
                Date date = inputFormat.parse(timestamp);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }

        /**
         * Formats now in the same display pattern as the records, so both sides of the comparison
         * are cut to the minute.
         */
        private String currentTimestamp() {
            Calendar now = Calendar.getInstance();
            String nowPattern = "dd MMM yyyy hh:mm a";
            SimpleDateFormat nowFormat = new SimpleDateFormat(nowPattern);
            return nowFormat.format(now.getTime());
        }

        /**
         * Both instants pass through the same pattern and zone before the comparison. With
         * DAY_IN_MILLIS resolution, a record from earlier on the same calendar day yields Today
         * and one from the previous day yields Yesterday.
         */
        private CharSequence getRelativeTime(String timestamp) {
            long time = parseTimestamp(timestamp);
            long now = parseTimestamp(currentTimestamp());
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS);
        }

        /**
         * Reads the server's yyyy-MM-dd HH:mm:ss as UTC, then switches the same formatter to the
         * device zone and formats the parsed instant. The output keeps the input pattern but shows
         * local time: a UTC 23:30 value becomes 01:30 of the next day in a UTC+2 zone.
         */
        private String convertToLocalTimezone(String timestamp) {
            String result = null;
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = inputFormat.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            inputFormat.setTimeZone(TimeZone.getDefault());
            result = inputFormat.format(date);
            return result;
        }

        /**
         * Expects the local yyyy-MM-dd HH:mm:ss string from convertToLocalTimezone and keeps only
         * the 12-hour clock with its AM/PM marker. Returns null if parsing fails.
         */
        private String formatClock(String timestamp) {
            String result = null;
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "hh:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            Date date = null;
            try {
                date = inputFormat.parse(timestamp);
                result = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Rewrites the local string into dd MMM yyyy hh:mm a, which is the pattern parseTimestamp
         * expects. Returns null if parsing fails.
         */
        private String formatDisplayDateTime(String timestamp) {
            String result = null;
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd MMM yyyy hh:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            Date date = null;
            try {
                date = inputFormat.parse(timestamp);
                result = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        private String formatTime(String timestamp) {
            return formatClock(convertToLocalTimezone(timestamp));
        }

        /**
         * Used both for the relative-day check and as the text shown on rows older than yesterday.
         */
        private String formatDate(String timestamp) {
            return formatDisplayDateTime(convertToLocalTimezone(timestamp));
        }
    }
    /**
     * Fetches one page for the offset and pageSize fixed at construction. Parsing runs on a worker
     * thread and writes history, page and hasMore. showHistory reads them on the UI thread after
     * AsyncTask delivers the result.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        Context context;
        private String response = null;
        private Boolean success = true;
        /**
         * Both the request failure path and the JSON failure path set this to 0. A nonzero value
         * from the server means records may follow.
         */
        private Integer status = 0;
        /** A later page, added to the shown list on the UI thread. */
        private ArrayList<RewardsHistoryModel> page = new ArrayList<>();

        private int offset;
        private int pageSize;

        public LoadHistoryTask(Context context, int offset, int pageSize) {
            this.context = context;
            this.offset = offset;
            this.pageSize = pageSize;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Makes the spinner visible if an earlier load hid it, and restarts its animation in
            // either case.
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }else {
                progressView.startAnimation();
            }
        }

        protected Void loadInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // The user id comes from preferences with an empty default and is placed in the
                // request path, next to the offset and limit query parameters.
                String userId = PrefsHelper.getString(OffersHistoryFragment3.this.context, "userid", "");
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .url("https://backend.example/api/v1/user/" + userId + "/rewards?offset="+offset+"&limit="+pageSize)
                        .build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .build();
                 // Any exception, including one from a missing body, leaves response null. The
                 // parse step below is then skipped and neither history nor hasMore changes.
                 response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            try {
                if(response != null) {
                    JSONObject userJson = new JSONObject(response);
                    status = userJson.getInt("status");
                    // Later pages: history is not touched on this thread. A status of 0 ends
                    // paging by clearing hasMore.
                    if (hasMore){
                        if (status != 0){
                            JSONArray historyArray = userJson.getJSONArray("history");
                            for (int i = 0; i < historyArray.length(); i++) {

                                RewardsHistoryModel mHistory = new RewardsHistoryModel();
                                JSONObject historyObject = historyArray.getJSONObject(i);
                                mHistory.setId(historyObject.getInt("id"));
                                mHistory.setOrderId(historyObject.getString("order_id"));
                                mHistory.setOfferId((historyObject.getInt("offer_id")));
                                mHistory.setCreated(historyObject.getString("created"));
                                mHistory.setTitle(historyObject.getString("title"));
                                mHistory.setIsActive(historyObject.getString("is_active"));
                                mHistory.setAmount(historyObject.getInt("amount"));
                                page.add(mHistory);
                                hasMore = true;
                            }
                        }else{
                            hasMore = false;
                        }
                    }
                    else {
                        // First load: a fresh list replaces any earlier one. hasMore turns true
                        // only if at least one record is parsed.
                        history = new ArrayList<>();
                        if (status != 0){
                            JSONArray historyArray = userJson.getJSONArray("history");
                            for (int i = 0; i < historyArray.length(); i++) {

                                RewardsHistoryModel mHistory = new RewardsHistoryModel();
                                JSONObject historyObject = historyArray.getJSONObject(i);
                                mHistory.setId(historyObject.getInt("id"));
                                mHistory.setOrderId(historyObject.getString("order_id"));
                                mHistory.setOfferId((historyObject.getInt("offer_id")));
                                mHistory.setCreated(historyObject.getString("created"));
                                mHistory.setTitle(historyObject.getString("title"));
                                mHistory.setIsActive(historyObject.getString("is_active"));
                                mHistory.setAmount(historyObject.getInt("amount"));
                                history.add(mHistory);
                                hasMore = true;
                            }
                        }else{
                            hasMore = false;
                        }
                    }

                }
            } catch (JSONException e) {
                // A malformed body sets status 0 but leaves hasMore and the lists as they were.
                status = 0;
                e.printStackTrace();
            }
            return null;
        }

        protected void showHistory(Void result){
            progressView.setVisibility(View.GONE);
            // A missing or empty list after the first load shows the No Payouts message. No
            // adapter or scroll listener is installed, so paging never starts.
            if(history == null || history.isEmpty()){
                errorView.setText("No Payouts");
                errorView.setVisibility(View.VISIBLE);
            }
            else {
                // Here page is empty on the first load and carries the records of later loads, so
                // addAll only changes the list from the second page on.
                if (hasMore){
                    history.addAll(page);
                    if(adapter == null) {
                        adapter = new HistoryAdapter(getActivity(), history);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    // The listener is replaced after every successful load. It reads the
                    // fragment's hasMore at scroll time, not a copy taken here.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        // Loads the next page once the list has come to rest at its end
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (firstVisibleItem + visibleItemCount == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
                                loadMore(hasMore);
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstItem, int visibleItems, int totalItems) {
                            firstVisibleItem = firstItem;
                            visibleItemCount = visibleItems;
                            totalItemCount = totalItems;
                        }
                    });

                }else{
                    // Reached on a later load whose status was 0. The collected page is not
                    // appended and the list is only redrawn.
                    adapter.notifyDataSetChanged();
                }

            }
            loaded=true;
            }

        /**
         * The parameter shadows the field and receives the field's current value. offset advances
         * before the new task is built, so with pageSize 10 the second request uses offset 10 and
         * the third uses 20.
         */
        private void loadMore(Boolean hasMore){
            if (hasMore) {
                OffersHistoryFragment3.this.offset = OffersHistoryFragment3.this.offset + OffersHistoryFragment3.this.pageSize;
                new LoadHistoryTask(OffersHistoryFragment3.this.context, OffersHistoryFragment3.this.offset,
                        OffersHistoryFragment3.this.pageSize).execute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, which is why all view changes happen in
            // showHistory.
            showHistory(result);
        }


        }
    }
