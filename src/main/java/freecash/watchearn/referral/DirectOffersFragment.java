/*
 * Shows a list of offers fetched for the device's country code, and opens a detail screen for the
 * offer the user taps. On its first call only, onActivityCreated binds the views, starts
 * LoadOffersTask and attaches a touch listener to the list. The task fetches and parses JSON off
 * the UI thread into the shared offers field. Back on the UI thread it either installs
 * DirectOffersAdapter over that list or shows the error text. RecyclerItemClickListener turns a
 * single tap on a row into an OnItemClickListener call with the row's adapter position, and the
 * click handler reads the same offers list to build the arguments for DirectOfferFragment.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.DirectOffersModel;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectOffersFragment extends Fragment {

    /**
     * Host activity, set in onActivityCreated; it is cast to ActivityMain for the toolbar title
     * and handed to the task, adapter and touch listener.
     */
    private Context activity;
    private View rootView = null;
    public boolean loaded = false;
    /**
     * Written by the background task and read by both the adapter and the click handler; it stays
     * null until a response body has been parsed.
     */
    ArrayList<DirectOffersModel> offers = null;
    private RecyclerView offersList;
    /**
     * Read once during setup from preferences, with 0 when no value is stored.
     */
    private int balance;
    private RobotoTextView errorView;
    private AppUtils utils;
    private CircularProgressView progressView;

    // Inflates the content view once and reuses it afterwards
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups, the fetch and the item listener run once per instance, so the kept view
        // gets no second listener when it comes back from the back stack.
        if (!loaded) {
            loaded = true;

            /* define */
            activity = getActivity();
            // getView returns the view produced by onCreateView, so this is the same kept
            // instance.
            rootView = getView();
            ((ActivityMain) activity).setToolbarTitle("Install and Earn");
            utils = new AppUtils(activity);
            balance = PrefsHelper.getInt(activity, "balance", 0);
            offersList = (RecyclerView) rootView.findViewById(R.id.dynamic_listview);
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            /* load */
            new LoadOffersTask(activity).execute();

        // The listener is attached before any data arrives; positions it reports index into the
        // offers list once the adapter has been set.
        offersList.addOnItemTouchListener(new RecyclerItemClickListener(activity, offersList, new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Getting Data of selected position
                DirectOffersModel model = offers.get(position);

                Bundle bundle = new Bundle();
                // Upper-cased with Locale.US so the detail screen gets the same form the adapter
                // switches on, e.g. "install" becomes "INSTALL".
                bundle.putString("type",model.getType().toUpperCase(Locale.US));
                bundle.putInt("offerid", model.getOfferId());
                bundle.putString("title", model.getTitle());
                bundle.putString("description", model.getDescription());
                bundle.putString("package", model.getPackageName());
                bundle.putString("url", model.getUrl());
                bundle.putString("icon", model.getIcon());
                bundle.putInt("credit", model.getCredit());

                DirectOfferFragment dFragment = new DirectOfferFragment();
                dFragment.setArguments(bundle);
                // Because the transaction is added to the back stack, pressing back brings this
                // fragment back with its kept rootView and loaded still true, so nothing is
                // fetched again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dFragment).addToBackStack("FragOffers").commit();
            }
        }));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public class LoadOffersTask extends AsyncTask<Void, Void, Void> {

        Context context;
        private String response = null;
        private String errorMessage = "Connection Error";
        /**
         * Set to 0 for no body or bad JSON and to 1 when the offers list parsed; onPostExecute
         * branches on this value.
         */
        private Integer status = 0;

        public LoadOffersTask(Context context) {
            this.context = context;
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

            //OkHttp
            try {
                // The country code is the last path segment, so the server returns the offers for
                // that country.
                String countrycode = AppUtils.getCountryCode(context);

                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .url("https://api.example/api/v1/offers/" + countrycode)
                        .build();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each of the three timeouts is one minute, so a stalled request can keep the
                // spinner showing for that long per phase.
                builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                // If this throws IOException, response stays null, parsing below is skipped and
                // status stays 0.
                response = client.newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";
            }


            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Expects a top-level object holding an "offers" array; a missing key in any
                    // element throws JSONException. Status then stays 0 and the error text shows,
                    // even though offers may already hold the entries parsed before the failure.
                    JSONArray jOffers = jObject.getJSONArray("offers");

                    // A fresh list replaces the field on each run, so the click handler never sees
                    // entries from an earlier response.
                    offers = new ArrayList<DirectOffersModel>();

                    for (int i = 0; i < jOffers.length(); i++) {
                        JSONObject jOffer = jOffers.getJSONObject(i);

                        DirectOffersModel model = new DirectOffersModel();
                        model.setOfferId(jOffer.getInt("offer_id"));
                        model.setTitle(jOffer.getString("title"));
                        model.setDescription(jOffer.getString("description"));
                        model.setIcon(jOffer.getString("icon"));
                        model.setType(jOffer.getString("type"));
                        model.setPackageName(jOffer.getString("package"));
                        // The model's url comes from the "package_url" key, not from a key named
                        // "url".
                        model.setUrl(jOffer.getString("package_url"));
                        model.setCredit(jOffer.getInt("credit"));

                        offers.add(model);
                    }

                    // Reached only when every element parsed; an empty array also ends here with
                    // status 1.
                    status = 1;

                } catch (JSONException e) {
                    status = 0;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The spinner is hidden whatever the outcome.
            progressView.setVisibility(View.GONE);

            switch (status) {
                case 0:
                    errorView.setText("No Offers");
                    errorView.setVisibility(View.VISIBLE);
                    break;

                case 1:

                    // A successful but empty response shows the same "No Offers" text as a
                    // failure.
                    if (!offers.isEmpty()) {
                        DirectOffersAdapter adapter = new DirectOffersAdapter(activity, offers);
                        // The layout manager and animator are set here, on each successful load,
                        // rather than during setup.
                        offersList.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(activity);
                        offersList.setLayoutManager(llm);
                        offersList.setItemAnimator(new DefaultItemAnimator());
                        offersList.setAdapter(adapter);

                    } else {
                        errorView.setText("No Offers");
                        errorView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Binds each model to a row; it keeps its own reference to the list it was given.
     */
    public class DirectOffersAdapter extends RecyclerView.Adapter<DirectOffersAdapter.OfferViewHolder> {
        Context context;
        ArrayList<DirectOffersModel> offers;

        public DirectOffersAdapter(Context context, ArrayList<DirectOffersModel> offers) {
            this.context = context;
            this.offers = offers;
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_offer_item, parent, false);
            return new OfferViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OfferViewHolder holder, int position) {
            DirectOffersModel model = offers.get(position);

            holder.titleView.setText(model.getTitle());

            // Unknown type values match no case, so this method leaves the description text as it
            // was.
            String type = model.getType().toUpperCase(Locale.US);

            switch (type){
                case "SEARCH":holder.descriptionView.setText(DirectOffersFragment.this.getResources().getString(R.string.offer_type_1));
                    break;
                case "INSTALL":holder.descriptionView.setText(DirectOffersFragment.this.getResources().getString(R.string.offer_type_2));
                    break;
                case "AFF":holder.descriptionView.setText(DirectOffersFragment.this.getResources().getString(R.string.offer_type_3));
                    break;
                default:break;
            }
            // Concatenating with an empty string turns the int credit into text, e.g. 50 becomes
            // "50".
            holder.creditsView.setText(model.getCredit()+"");
            // Picasso loads the icon asynchronously and shows the placeholder drawable if the load
            // fails.
            Picasso.with(context).load(model.getIcon())
                    .error(R.drawable.placeholder)
                    .into(holder.iconView);

        }


        /**
         * Caches the four view lookups so onBindViewHolder does no findViewById calls.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder {
            public RobotoTextView titleView;
            public RobotoTextView descriptionView;
            public ImageView iconView;
            public RobotoTextView creditsView;

            public OfferViewHolder(View itemView) {
                super(itemView);
                titleView = (RobotoTextView) itemView.findViewById(R.id.title);
                descriptionView = (RobotoTextView) itemView.findViewById(R.id.description);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                creditsView = (RobotoTextView) itemView.findViewById(R.id.credits);

            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Static, so it holds no reference to the fragment; the click target comes in through the
     * listener.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent returns true only
            // on the up event of a single tap, so drags and long presses are not reported as
            // clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }


            });
        }
        // Reports a tap on a child view as a click at its position
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Always returning false leaves the touch with the RecyclerView, so scrolling and the
            // rows' own touch handling still work.
            return false;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
