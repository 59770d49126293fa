/*
 * Lists the current user's referral levels with the number of joinings at each, and opens the
 * per-level detail screen for a tapped row with a positive count. onActivityCreated finds the
 * views, installs the click handler and starts LevelsLoadTask. That task fetches the levels over
 * HTTP in the background and fills the chains field with RefChainModel objects. On the UI thread
 * it then shows an empty message or binds a LevelAdapter. The click handler reads chains and can
 * only fire once rows exist.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.RefChainModel;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralLevelsFragment extends Fragment {

    /**
     * Kept so that returning from the detail screen reuses this layout; together with loaded this
     * means the list is not fetched again.
     */
    private View rootView = null;
    private boolean loaded = false;
    private Context context;
    private LevelAdapter adapter;
    ListView listView;
    CircularProgressView progressView;
    private RobotoTextView errorView;
    /**
     * Filled by the load task and read by both the adapter and the click handler by row position.
     */
    private ArrayList<RefChainModel> chains;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once, so the views found in onActivityCreated stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_referrals, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // Loading starts once per instance, a restored one included.
            if (!loaded) {
                loaded = true;
                context = getActivity();
                rootView = getView();
                ((ActivityMain) context).setToolbarTitle("My Network");
                progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
                listView = (ListView) rootView.findViewById(R.id.dynamic_listview);
                errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The count arrives as a string and is parsed here; a non-numeric value
                        // throws NumberFormatException.
                        if (Integer.parseInt(chains.get(position).getCount()) > 0) {
                            Bundle bundle = new Bundle();
                            // Passes the 1-based row position, not the server's level text:
                            // tapping row 0 opens level "1".
                            bundle.putString("level", String.valueOf(position + 1));
                            ReferralDetailsFragment referralDetailsFragment = new ReferralDetailsFragment();
                            referralDetailsFragment.setArguments(bundle);
                            // Replaces the content frame and adds the change to the back stack, so
                            // Back returns to this list.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, referralDetailsFragment).addToBackStack("FragRefDetails").commit();
                        } else {
                            // Levels with a count of 0 or less stay on this screen.
                            Toast.makeText(context, "No Referrals at this level", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                LevelsLoadTask levelsLoadTask = new LevelsLoadTask(context);
                levelsLoadTask.execute();
            }
    }


    /**
     * Fetches the levels off the UI thread and hands them back through the outer chains field,
     * since the result type is Void.
     */
    public class LevelsLoadTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean isSuccess = true;
        /**
         * 0 marks a failed request, a parse error or a server status of 0; onPostExecute decides
         * from the list alone.
         */
        private Integer status = 0;
        Context context;

        public LevelsLoadTask(Context context) {
            this.context = context;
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
                // An empty string is used when no user id is stored.
                String userId = PrefsHelper.getString(ReferralLevelsFragment.this.context, "userid", "");
                // Here the user id is the last path segment, and the app signature is sent as the
                // X-Authorization header.
                Request request = new Request.Builder().addHeader("X-Authorization", AppUtils.getAppSignature(context)).url("https://api.videoapp.example/api/v1/level/" + userId).build();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES);

                OkHttpClient client = builder.build();

                // Blocks this thread; any exception, including a missing body, leaves response
                // null and skips parsing.
                response = client.newCall(request).execute().body().string();
                System.out.println(response);

            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    status = jObject.getInt("status");
                    // Created before the status check, so a status of 0 gives an empty list and
                    // the "No Joinings Under You" message.
                    chains = new ArrayList<>();
                    if (status != 0) {

                        JSONArray jsonArray = jObject.getJSONArray("referrals");
                        // Each element needs string "level" and "count" keys; a missing one throws
                        // JSONException and leaves the list with the entries parsed before it.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            RefChainModel refChainModel = new RefChainModel();
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            refChainModel.setLevel(jsonobject.getString("level"));
                            refChainModel.setCount(jsonobject.getString("count"));
                            chains.add(refChainModel);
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
            progressView.setVisibility(View.GONE);
            // Both a null and an empty list lead to the same message.
            if (chains == null || chains.isEmpty()) {
                errorView.setText("No Joinings Under You");
                errorView.setVisibility(View.VISIBLE);
            } else {
                adapter = new LevelAdapter(getActivity(), chains);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds one row per level from the list the load task filled.
     */
    public class LevelAdapter extends BaseAdapter {

        private final Activity activity;
        private ArrayList<RefChainModel> chains;

        public LevelAdapter(Activity activity, ArrayList<RefChainModel> chains) {
            this.activity = activity;
            this.chains = chains;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every call; convertView is not reused.
            View listItem = activity.getLayoutInflater().inflate(R.layout.item_referrals_main, null, true);

            LinearLayout main = (LinearLayout) listItem.findViewById(R.id.main);
            RobotoTextView level = (RobotoTextView) listItem.findViewById(R.id.level);
            RobotoTextView count = (RobotoTextView) listItem.findViewById(R.id.count);
            level.setText(chains.get(position).getLevel());
            count.setText(chains.get(position).getCount());

            // Alternates backgrounds: position 0 gets color3, position 1 white.
            if ((position + 1) % 2 == 0) {
                main.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                main.setBackgroundColor(getResources().getColor(R.color.color3));
            }
            return listItem;
        }


        @Override
        public int getCount() {
            return chains.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the RefChainModel.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
