/*
 * Lists the rewards a user can redeem and submits a redemption for a tapped one. A one-time setup
 * shows the coin balance saved in preferences, starts a task that downloads the reward catalogue
 * into the shared rewards list, and installs a touch listener on the rows. A tap re-reads the
 * balance; only if it covers the reward's points does it open a dialog that asks for a payout
 * address by category and validates it. The dialog then starts a task that posts the redemption
 * form. Each task shows the progress spinner before its request and hides it when done; redemption
 * results appear as a toast.
 */
package freecash.watchearn.referral;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.model.RewardsModel;
import freecash.rewards.RewardsAdapter;
import freecash.view.CircularProgressView;
import freecash.view.RobotoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends Fragment
{
    private View rootView = null;
    public boolean initialized = false;
    /**
     * Filled by LoadRewardsTask on a worker thread and indexed by adapter position in the tap
     * handler. It stays null until a catalogue response has been parsed.
     */
    ArrayList<RewardsModel> rewards = null;
    private CircularProgressView progressView;
    public RobotoTextView balanceView;
    private Context context;
    private RecyclerView recyclerView;
    private AppUtils utils;
    /**
     * Coin balance as last read from the preference key balance. It is refreshed on every tap, not
     * only during setup.
     */
    private int balance;



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only on the first call; later calls return the same cached view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        }
        return this.rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards setup so the catalogue download and the touch listener are added only once; a
        // second listener would report every tap twice.
        if (!this.initialized) {
            this.initialized = true;
            this.context = getActivity();
            this.rootView = getView();
            this.utils = new AppUtils(context);
            balance = PrefsHelper.getInt(context, "balance", 0);
            this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.dynamic_listview);
            this.progressView = (CircularProgressView) this.rootView.findViewById(R.id.progress_view);
            balanceView = (RobotoTextView) this.rootView.findViewById(R.id.mcoins);
            balanceView.setText(balance + "");

            new LoadRewardsTask(context).execute();

        // Rows exist only after showRewards has set an adapter built from rewards, so the list is
        // non-null when a tap arrives and the position indexes that same list.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new OnRewardClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RewardsModel model = rewards.get(position);
                // Read again so coins changed since setup count. With 120 coins, a reward costing
                // 150 points gets the Not Enough Coins toast, while one costing exactly 120 opens
                // the dialog.
                balance = PrefsHelper.getInt(context, "balance", 0);
                if (balance< model.getPoints()) {
                    Toast.makeText(context, "Not Enough Coins", Toast.LENGTH_LONG).show();
                }else {
                    showRedeemDialog(model);
                }
            }
        }));
        }
    }

    /**
     * Changes only the displayed number; the balance field and the stored preference keep their
     * values.
     */
    public void setCoins(int coins){
        balanceView.setText(coins+"");
    }

    private void showRedeemDialog(RewardsModel model)
    {
        // The shade view from this layout does the dimming while the dialog is open. The dismiss
        // listener hides it again.
        final View shade = rootView.findViewById(R.id.shade);
        shade.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout draw its own shape, and the
        // window dim is cleared because the shade already dims the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_redeem);

        final EditText paypalEmail = (EditText) dialog.findViewById(R.id.paypalEmail);
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        RobotoTextView title = (RobotoTextView) dialog.findViewById(R.id.title);
        RobotoTextView desc = (RobotoTextView) dialog.findViewById(R.id.textPaypal);

        // Categories 1, 2 and 3 set the title, field label, hint and icon; any other value keeps
        // the layout's own texts and image. Picasso shows the placeholder drawable if the icon
        // fails to load.
        switch (model.getCategory()){
            case 1:
                title.setText("Paypal Transfer");
                desc.setText("Paypal Address");
                paypalEmail.setHint("Enter Paypal Address");
                Picasso
                        .with(context)
                        .load(R.drawable.paypal)
                        .error(R.drawable.placeholder)
                        .into(icon);
                break;
            case 2:
                title.setText("Bitcoins Transfer");
                desc.setText("Bitcoin Wallet Address");
                paypalEmail.setHint("Enter BTC Wallet Address");
                Picasso
                        .with(context)
                        .load(R.drawable.icon_bitcoins)
                        .error(R.drawable.placeholder)
                        .into(icon);
                break;

            case 3:
                title.setText("Amazon Voucher");
                desc.setText("Email Address");
                paypalEmail.setHint("Enter Email Address");
                Picasso
                        .with(context)
                        .load(R.drawable.amazon)
                        .error(R.drawable.placeholder)
                        .into(icon);
                break;

        }


        // The typeface is loaded from the app assets each time the dialog opens.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Font1.ttf");
        paypalEmail.setTypeface(font);


        CardView proceedBtn = (CardView)  dialog.findViewById(R.id.btnProceed);
        CardView backBtn = (CardView)  dialog.findViewById(R.id.btnBack);

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // An empty field keeps the dialog open and shows a hint toast chosen by category.
               // Other categories get no toast.
               if (paypalEmail.getText().toString().isEmpty()){
                   switch (model.getCategory()){
                       case 1:
                           AppUtils.showToast("Enter Paypal Email", context);
                           break;
                       case 2:
                           AppUtils.showToast("Enter Bitcoin Wallet Address", context);
                           break;
                       case 3:
                           AppUtils.showToast("Enter Email Address", context);
                           break;
                   }

               }else{
                   // Category 2 accepts any non-empty text as the address. Categories 1 and 3 also
                   // require AppUtils.isValidEmail to pass, and a failed check shows a toast and
                   // leaves the dialog open for correction.
                   if (model.getCategory()==2){
                       // The description is the category label followed by the currency and
                       // amount. The reward's points go in as amount, the typed text as email, and
                       // mobile is empty at every call site.
                       new RedeemTask(model.getId(), "Bitcoins "+ model.getCurrency() + " " + model.getAmount(), model.getPoints(),
                               paypalEmail.getText().toString(), "").execute();
                       dialog.dismiss();
                   }else if (model.getCategory()==1) {
                       if (!AppUtils.isValidEmail(paypalEmail.getText().toString())) {
                           AppUtils.showToast("Invalid Email Address", context);
                       }else {
                           new RedeemTask(model.getId(), "Paypal " + model.getCurrency() + " " + model.getAmount(), model.getPoints(),
                                   paypalEmail.getText().toString(), "").execute();
                           dialog.dismiss();
                       }
                   }else if (model.getCategory()==3) {
                       if (!AppUtils.isValidEmail(paypalEmail.getText().toString())) {
                           AppUtils.showToast("Invalid Email Address", context);
                       }else {
                           new RedeemTask(model.getId(), "Amazon " + model.getCurrency() + " " + model.getAmount(), model.getPoints(),
                                   paypalEmail.getText().toString(), "").execute();
                           dialog.dismiss();
                       }
                   }
               }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Every dismissal, from either button or any other way the dialog closes, hides the shade
        // again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shade.setVisibility(View.INVISIBLE);
            }
        });

        dialog.show();
    }

    /**
     * Turns taps on RecyclerView rows into OnRewardClickListener calls, since RecyclerView has no
     * item click callback of its own.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
        private GestureDetector gestureDetector;
        private OnRewardClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnRewardClickListener listener){
            this.listener = listener;
            // Returning true from onSingleTapUp makes the detector's onTouchEvent report true only
            // for the up event of a single tap. Scrolls and long presses are therefore not treated
            // as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        // Reports a single tap on a row to the listener without consuming the event
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only events that land on a row. The click fires on the up event
            // of a tap, with the position taken from the adapter.
            if(child!=null && listener!=null && gestureDetector.onTouchEvent(e)){
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }
    }

    /**
     * Callback for a tapped row, given the row view and its adapter position.
     */
    public interface OnRewardClickListener{
        void onItemClick(View view, int position);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Downloads the reward catalogue. Parsing fills the fragment's rewards list off the main
     * thread, and showRewards binds it on the UI thread.
     */
    public class LoadRewardsTask extends AsyncTask<Void, Void, Void> {

        Context context;
        private String response = null;
        private String errorMessage = "Connection Error";
        /**
         * 1 from the server means success. A request or parse failure leaves or sets 0.
         */
        private Integer status = 0;

        public LoadRewardsTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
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
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .url("https://backend.example/api/v1/user/list/rewards")
                        .build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .build();
                // Only IOException is caught here. On it response stays null and parsing is
                // skipped, so afterwards the spinner is simply hidden.
                response = client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";
            }
            if(response != null) {
                try {

                    JSONObject userJson = new JSONObject(response);
                    // The rewards array is read before status, so a body without it goes to the
                    // JSONException branch with status 0, even if the server sent a status.
                    JSONArray userArray = userJson.getJSONArray("rewards");
                    status = userJson.getInt("status");


                    // A new list is built on each run. Reward ids arrive as strings and are parsed
                    // to int, while cat, amount and points are read as numbers.
                    rewards = new ArrayList<>();
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject rewardObject = userArray.getJSONObject(i);

                        RewardsModel reward = new RewardsModel();
                        reward.setId(Integer.parseInt(rewardObject.getString("id")));
                        reward.setCategory(rewardObject.getInt("cat"));
                        reward.setCurrency(rewardObject.getString("currency"));
                        reward.setTitle(rewardObject.getString("title"));
                        reward.setAmount(rewardObject.getInt("amount"));
                        reward.setPoints(rewardObject.getInt("points"));
                        rewards.add(reward);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                }
            }
            return null;
        }

        /**
         * Only status 1 with at least one reward installs the adapter and layout manager. Any
         * other outcome hides the spinner and leaves the list empty, with no message.
         */
        protected void showRewards(Void result){
            progressView.setVisibility(View.GONE);
            switch (status){
                case 1:
                    if(!rewards.isEmpty()) {
                        RewardsAdapter mRewardsAdapter = new RewardsAdapter(RewardsFragment.this.context, rewards);
                        recyclerView.setHasFixedSize(true);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(RewardsFragment.this.context);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(mRewardsAdapter);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Forwards to the typed method, which runs off the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground has returned.
            showRewards(result);
        }


    }

    /**
     * Posts a redemption form for the current user and maps the server's status to a toast. Field
     * initializers run in declaration order before the constructor body, so context is taken from
     * the fragment before userId and the constructor's preference reads use it.
     */
    public class RedeemTask extends AsyncTask<Void, Void, Void> {

        Context context = RewardsFragment.this.context;
        private String result = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;

        int offerId;
        String country;
        String description;
        String amount;
        String firstName;
        String lastName;
        String email;
        String mobile;
        /**
         * The stored userid string must hold a number; an empty or non-numeric value makes task
         * construction throw NumberFormatException.
         */
        int userId = Integer.parseInt(PrefsHelper.getString(context, "userid", ""));

        /**
         * Country and first and last name come from preferences when the task is built. amount is
         * the reward's points, turned into text for the form.
         */
        public RedeemTask(int offerId, String description, int amount, String email, String mobile) {
            this.offerId = offerId;
            this. country = PrefsHelper.getString(context, "country", "");
            this.description = description;
            this. amount = String.valueOf(amount);
            this.firstName = PrefsHelper.getString(context, "first_name", "");
            this.lastName = PrefsHelper.getString(context, "last_name", "");
            this.email = email;
            this.mobile = mobile;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }else {
                progressView.startAnimation();
            }
        }

        protected Void redeemInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .build();
                // Every form field is sent as a string; offerId is the reward id passed in by the
                // dialog.
                FormBody body = new FormBody.Builder()
                        .add("offer_id", String.valueOf(offerId))
                        .add("country", country)
                        .add("description", description)
                        .add("amount", amount)
                        .add("first_name", firstName)
                        .add("last_name", lastName)
                        .add("email", email)
                        .add("mobile", mobile)
                        .build();

                Request request = new Request.Builder()
                        .url("https://backend.example/api/v1/user/" + userId + "/redemption")
                        .post(body)
                        .addHeader("X-Authorization", AppUtils.getAppSignature(context))
                        .build();
                // If the call throws, result is still null when the catch below runs, so the error
                // event is reported with no response text.
                result = client.newCall(request).execute().body().string();
                System.out.println(result);


            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";

                ((ActivityMain) context)
                        .logEvent("ERROR_REDEEM", result);
                AppUtils.trackEvent(((ActivityMain) context).getApplication(),
                        "ERROR_REDEEM", result);
            }
            if(result != null) {
                try {
                    // error, message and status are all required. If any is missing, the message
                    // falls back to Connection Error and status falls back to 0.
                    JSONObject userJson = new JSONObject(result);
                    hasError = userJson.getBoolean("error");
                    errorMessage = userJson.getString("message");
                    status = userJson.getInt("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = "Connection Error";


                    ((ActivityMain) context)
                            .logEvent("ERROR_REDEEM", result);
                    AppUtils.trackEvent(((ActivityMain) context).getApplication(),
                            "ERROR_REDEEM", result);
                }
            }

            return null;
        }

        protected void showResult(Void result){
            progressView.setVisibility(View.GONE);
            // 0 shows Error, 1 Success, 2 Failed, and 5 the server's message, so a body with
            // status 5 shows its message field verbatim. Any other status hides the spinner
            // without a toast.
            switch (status){
                case 0:
                    AppUtils.showToast("Error", context);
                    break;
                case 1:
                    AppUtils.showToast("Success", context);
                    break;
                case 2:
                    AppUtils.showToast("Failed", context);
                    break;
                case 5:
                    AppUtils.showToast(errorMessage, context);
                    break;
            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            return redeemInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }


    }
}
