/*
 * Shows one offer passed in through the fragment arguments (type, id, title, description, package,
 * URL, icon, credit) and acts on it when the call-to-action view is tapped. For SEARCH and INSTALL
 * offers it opens a store page and then records a pending install row through the install database
 * helper. For AFF offers it opens the offer URL with the saved referral id and the advertising id
 * appended. The static methods let other code check for a pending install by package name, and
 * report a saved install to the install endpoint on a background task, which marks the row
 * credited when the server answers with status 1. The static installDbHelper is shared by fragment
 * instances and static calls, and it is replaced whenever onActivityCreated first runs,
 * hasPendingInstall runs or reportSavedInstall runs.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.squareup.picasso.Picasso;

import freecash.commonutility.AppUtils;
import freecash.model.InstallModel;
import freecash.view.RobotoTextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectOfferFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across view recreations, so onCreateView inflates the layout only once per fragment
     * instance and returns that same view after that.
     */
    private View rootView = null;
    private RobotoTextView typeView;
    private RobotoTextView titleView;
    private RobotoTextView descriptionView;
    private RobotoTextView ctaView;
    private RobotoTextView creditsView;
    private ImageView iconView;
    /**
     * Guards onActivityCreated so arguments, helpers, views and the listener are set up only once
     * per fragment instance.
     */
    private boolean initialized = false;
    private static final String TAG = DirectOfferFragment.class.getSimpleName();

    private Context context;
    private String offerType;
    private int offerId;
    private String offerTitle;
    private String offerDescription;
    private String offerPackageName;
    private String offerUrl;
    private String iconUrl;
    private int credit;
    /**
     * Form field names read by the static InstallReportTask. In the request, installedKey carries
     * the install timestamp and packageNameKey carries the offer title, while packageKey carries
     * the package name.
     */
    private static String deviceIdKey = "device_id";
    private static String packageKey = "package";
    private static String installedKey = "installed";
    private static String uninstalledKey = "uninstalled";
    private static String pubIdKey = "pub_id";
    private static String offerIdKey = "offer_id";
    private static String packageNameKey = "package_name";
    private static String deviceOsKey = "device_os";
    private static String deviceBrandKey = "device_brand";
    private static String deviceModelKey = "device_model";
    private static String appIdKey = "app_id";
    private static String userIdKey = "user_id";
    private static String creditsKey = "credits";

    private freecash.commonutility.AppUtils utils;
    /**
     * Static so the static nested task and the static helpers can reach it; whichever call
     * assigned it last decides which helper instance is used.
     */
    private static freecash.commonutility.InstallDbHelper installDbHelper;

    /**
     * Written on a background thread by fetchAdvertisingId and read by buildTrackingUrl; it stays
     * null until a lookup succeeds.
     */
    String advertisingId=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.direct_offer_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Initialize UI components
        if (!initialized){
            initialized = true;
            context= getActivity();
            // Replaces the stored root with the view the fragment actually shows, so the
            // findViewById calls below search that view.
            rootView = getView();

            //initialize vars
            utils = new freecash.commonutility.AppUtils(context);
            installDbHelper = new freecash.commonutility.InstallDbHelper(context);
            // Fetched ahead, so the id is there when the tracking URL is built
            fetchAdvertisingId(getActivity());

            // getArguments() must be non-null. Missing int keys read as 0 and missing string keys
            // as null; type must be present, because bindOffer and onClick switch on it.
            offerType=getArguments().getString("type");
            offerId=getArguments().getInt("offerid");
            offerTitle=getArguments().getString("title");
            offerDescription=getArguments().getString("description");
            offerPackageName=getArguments().getString("package");
            offerUrl=getArguments().getString("url");
            iconUrl=getArguments().getString("icon");
            credit=getArguments().getInt("credit");
            ((ActivityMain)context).setToolbarTitle("Install and Earn");

            //initialize views
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            typeView = (RobotoTextView) rootView.findViewById(R.id.type);
            titleView = (RobotoTextView) rootView.findViewById(R.id.title);
            descriptionView = (RobotoTextView) rootView.findViewById(R.id.description);
            creditsView = (RobotoTextView) rootView.findViewById(R.id.credits);
            ctaView = (RobotoTextView) rootView.findViewById(R.id.btnCTA);

            //set event listener
            ctaView.setOnClickListener(this);

            //Bind data to view
            bindOffer(offerType);
        }
    }

    /**
     * Fills the shared fields, then picks one label for both the type view and the button from the
     * offer type. A type other than SEARCH, INSTALL or AFF leaves both labels as the layout set
     * them, and a null type throws in the string switch. Picasso shows the placeholder drawable if
     * the icon fails to load.
     */
    private void bindOffer(String type) {
        titleView.setText(offerTitle);
        // The description is parsed as HTML, so tags in the argument are rendered rather than
        // shown as text.
        descriptionView.setText(Html.fromHtml(offerDescription));
        // Concatenating with an empty string turns the int into text; passing the int alone would
        // pick the setText overload that takes a resource id.
        creditsView.setText("" + credit);
        Picasso.with(context).load(iconUrl).error(R.drawable.placeholder).into(iconView);
        switch (type) {
            case "SEARCH":
                typeView.setText(getResources().getString(R.string.offer_type_1));
                ctaView.setText(getResources().getString(R.string.offer_type_1));
                break;
            case "INSTALL":
                typeView.setText(getResources().getString(R.string.offer_type_2));
                ctaView.setText(getResources().getString(R.string.offer_type_2));
                break;
            case "AFF":
                typeView.setText(getResources().getString(R.string.offer_type_3));
                ctaView.setText(getResources().getString(R.string.offer_type_3));
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.btnCTA:
                // Only the three known types act on the tap; any other type does nothing.
                switch (offerType){
                    case "AFF":
                        // AsyncTask runs one task at a time, so the link is built after the id
                        // fetch that was queued when this screen opened.
                        new AsyncTask<Void, Void, Uri>() {
                            @Override
                            protected Uri doInBackground(Void... params) {
                                // buildTrackingUrl queues another advertising id lookup and reads
                                // the field as it stands at that moment, so the appended id is
                                // whatever an earlier lookup stored, or the text "null" if none
                                // has finished.
                                return Uri.parse(buildTrackingUrl(offerUrl));
                            }

                            @Override
                            protected void onPostExecute(Uri uri) {
                                // Affiliate offers open the URL in whatever app handles it, and no
                                // install row is saved for them.
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        }.execute();
                        break;
                    case "SEARCH":
                        // offerUrl is used as the raw search query text for the store search.
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+offerUrl+"&c=apps"));

                        try {
                            startActivity(searchIntent);
                            // The pending row is saved only after startActivity returns without
                            // throwing, so a failed launch records nothing.
                            saveInstall(offerId, offerPackageName, offerTitle, credit);
                        }
                        catch (ActivityNotFoundException anfe) {
                            // Fallback when no app handles the market scheme: it opens the
                            // package's web store page instead. resolveActivity confirms that a
                            // handler exists before launching; if none exists, a toast is shown
                            // and nothing is saved.
                            searchIntent = new Intent();
                            searchIntent.setAction(Intent.ACTION_VIEW);
                            searchIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + offerPackageName));
                            if (searchIntent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(searchIntent);
                                saveInstall(offerId, offerPackageName, offerTitle, credit);
                            } else {
                                AppUtils.showToast("No App to Handle this Request", context);
                            }
                        }
                        break;
                    case "INSTALL":
                        Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildPlayStoreUrl(offerPackageName)));
                        try {
                            startActivity(installIntent);
                            saveInstall(offerId, offerPackageName, offerTitle, credit);
                        }
                        catch (ActivityNotFoundException anfe) {
                            // The fallback rebuilds the same https URL and launches it only when
                            // resolveActivity finds a handler; otherwise it shows a toast and
                            // saves nothing.
                            installIntent = new Intent();
                            installIntent.setAction(Intent.ACTION_VIEW);
                            installIntent.setData(Uri.parse(buildPlayStoreUrl(offerPackageName)));
                            if (installIntent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(installIntent);
                                saveInstall(offerId, offerPackageName, offerTitle, credit);
                            } else {
                                AppUtils.showToast("No App to Handle this Request", context);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Reports an install from outside the fragment. The argument order here must match the casts
     * in sendInstallRequest: context, package, offer id, title, user id, credit.
     */
    public static void reportInstall(Context context, String packageName, int offerId, String offerTitle, String userId, int credit) {
        InstallReportTask installReportTask = new InstallReportTask();
        installReportTask.execute(context, packageName, offerId, offerTitle, userId, credit);
    }

    /**
     * Static, so the task holds no fragment reference. The POST runs in doInBackground and the
     * error log runs on the main thread afterwards.
     */
    public static class InstallReportTask extends AsyncTask<Object, Void, Void> {
        private String responseBody;
        /**
         * Every path through sendInstallRequest sets this before logReportError unboxes it: true
         * on a network or JSON failure, otherwise the response's error flag.
         */
        private Boolean hasError;
        private String message;

        @Override
        protected Void doInBackground(Object... params) {
            return sendInstallRequest(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            logReportError(aVoid);
        }

        protected Void sendInstallRequest(Object... params) {
            // The casts fail with ClassCastException if reportInstall's argument order changes;
            // the int casts unbox Integer values.
            Context context = (Context) params[0];
            String packageName = (String) params[1];
            int offerId = (int) params[2];
            String offerTitle = (String) params[3];
            String userId = (String) params[4];
            int credit = (int) params[5];

            // Timestamp in device-local time, formatted to the second with the given pattern.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            int osVersion = Build.VERSION.SDK_INT;
            String brand = Build.BRAND.toUpperCase();
            String model = Build.MODEL.toUpperCase();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Connect, read and write each wait up to one minute before the call throws into
                // the catch below.
                builder.connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                FormBody formBody = new FormBody.Builder()
                        .add(deviceIdKey, AppUtils.getAndroidId(context))
                        .add(packageKey, packageName)
                        .add(installedKey, date)
                        .add(offerIdKey, String.valueOf(offerId))
                        .add(packageNameKey, offerTitle)
                        .add(deviceOsKey, String.valueOf(osVersion))
                        .add(deviceBrandKey, brand)
                        .add(deviceModelKey, model)
                        .add(userIdKey, userId)
                        .add(creditsKey, String.valueOf(credit))
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.rewardhub.example/api/v1/install/add")
                        .post(formBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .build();
                Response response = client.newCall(request).execute();
                // Reads the whole body as a string, which consumes it.
                responseBody = response.body().string();
                Log.d("JSON Response:", responseBody);
                Log.d("JSON Response:", request.toString());
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }

            // The body is parsed only when one was read; after a network exception it stays null
            // and the task ends with hasError set to true.
            if (responseBody != null) {
                try {
                    JSONObject mainObject = new JSONObject(responseBody);

                    // The response must carry a boolean error, an int status and a string message;
                    // if any of them is missing, the JSON catch below sets hasError.
                    hasError = mainObject.getBoolean("error");

                    final int status = mainObject.getInt("status");
                    message = mainObject.getString("message");

                    if (!hasError) {
                        // Status 1 means the server credited the install, so the local row is
                        // marked credited. The postback field is read only for the log, and a
                        // failure while marking or reading it is swallowed without touching
                        // hasError.
                        if(status == 1){
                            try {
                                installDbHelper.markCredited(packageName);
                                Log.e(TAG,"USER CREDIT "+mainObject.getString("postback"));
                            } catch (Exception e) { }
                        }else{
                            Log.e(TAG,"INSTALLATION REPORTING FAILED, REASON"+message);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hasError = true;
                    Log.e(TAG, "JSON_ERROR: " + e.getMessage());
                }

            }
            return null;
        }

        /**
         * Logs the server message, which may be the text "null", only when the report failed.
         */
        protected void logReportError(Void aVoid) {

            if (hasError) {
                Log.d("Error Reporting Install", String.valueOf(message));
                return;
            }

        }
    }

    /**
     * Saves the install as pending, using the referral id from preferences as the user id (empty
     * when none is saved). reportSavedInstall later reads the row back by package name.
     */
    public void saveInstall(int offerId, String packageName, String offerTitle, int credit) {
        InstallModel installModel = new InstallModel();
        //set offer_id
        installModel.setOfferId(offerId);
        installModel.setPackageName(packageName);
        //set offer title
        installModel.setInstallName(offerTitle);
        installModel.setUserId(freecash.commonutility.PrefsHelper.getString(context, "refid", ""));
        installModel.setCredits(credit);
        //set status
        installModel.setStatus("pending");

        installDbHelper.insertInstall(installModel);
    }

    /**
     * Store details URL for the package with a fixed, already URL-encoded referrer carrying
     * utm_source and utm_medium.
     */
    private String buildPlayStoreUrl(String packageName){
        return "https://play.google.com/store/apps/details?id="+packageName+"&referrer=utm_source%3Dsmartbee%26utm_medium%3Dcpi";
    }

    /**
     * Appends the saved referral id directly onto the offer URL and then adds google_aid. For
     * example, offer URL "…?sub=" with referral id "abc" and advertising id X gives
     * "…?sub=abc&google_aid=X", so the offer URL is expected to end where the referral value goes.
     */
    private String buildTrackingUrl(String offerUrl) {
        String googleAidParam = "&google_aid="+fetchAdvertisingId(getActivity());
        return offerUrl+ freecash.commonutility.PrefsHelper.getString(context,"refid", "")+googleAidParam;
    }

    /**
     * Queues the lookup on AsyncTask's shared serial executor and returns at once with the field's
     * current value, not the result of this lookup. The new id lands in advertisingId when the
     * runnable finishes, and a failed lookup leaves the field unchanged.
     */
    public String fetchAdvertisingId(final Activity activity){
        //Fetch advertising ID from Google Play Services!
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Play Services does not allow this call on the main thread, which is why it
                    // runs inside the queued runnable.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    advertisingId = (info != null ? info.getId() : null);

                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                }
            }
        });
        return advertisingId;
    }

    /**
     * Creates a helper from the given context and stores it in the shared static field, so later
     * reports use the same helper.
     */
    public static Boolean hasPendingInstall(String packageName, Context context) {
        installDbHelper = new freecash.commonutility.InstallDbHelper(context);
        return installDbHelper.hasPendingInstall(packageName);
    }

    public static void reportSavedInstall(String packageName, Context context) {
        installDbHelper = new freecash.commonutility.InstallDbHelper(context);
        // Reports with the values stored when saveInstall ran, including the user id saved at that
        // time.
        InstallModel installModel = installDbHelper.getInstall(packageName);
        reportInstall(context, packageName, installModel.getOfferId(), installModel.getInstallName(), installModel.getUserId(), installModel.getCredits());
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
