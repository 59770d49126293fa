/*
 * Shared helpers for the app's screens and server calls: the Android id and network country, an
 * MD5-based request signature, snackbar or toast messages posted to the UI thread, and analytics
 * hits sent through MainApplication's tracker. The instance methods check network state and colour
 * the status bar using the context given to the constructor. UpdateGcmTask runs in the background
 * and posts the user's profile, country, device details and stored push id to the update endpoint
 * with the signature header. It then parses the JSON reply into status and message fields, which
 * onPostExecute prints.
 */
package freecash.commonutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import freecash.watchearn.referral.MainApplication;
import freecash.watchearn.referral.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppUtils
{
  private Context context;
  
  public AppUtils(Context context)
  {
    this.context = context;
  }
  
  public static String getAndroidId(Context context)
  {
    // Appending "" turns a null id into the text "null" instead of returning null.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
  }
  
  // Value of the X-Authorization header: md5 of the app secret followed by the Google app id
  public static String getAppSignature(Context context)
  {
    String appId = context.getResources().getString(R.string.google_app_id);
    // md5Hex returns 32 lowercase hex characters, or an empty string if hashing fails.
    return md5Hex("APP_SECRET_PLACEHOLDER" + appId);
  }
  
  public static String getCountryCode(Context context)
  {
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // An empty ISO code maps to "XX", and any exception, such as a null telephony service, also
      // ends in "XX".
      if (telephonyManager.getNetworkCountryIso().isEmpty()) {
        return "XX";
      }
      // Uppercased, so "us" becomes "US".
      return telephonyManager.getNetworkCountryIso().toUpperCase();
    }
    catch (Exception e) {}
    return "XX";
  }
  
  public static final String md5Hex(String input)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("md5");
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      digest.update(input.getBytes());
      byte[] bytes = digest.digest();
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        // Each of the 16 bytes becomes two uppercase hex digits; %X formats a Byte as unsigned, so
        // -1 prints as "FF".
        builder.append(String.format("%02X", bytes[i]));
      }
      // Lowercasing after the loop turns "FF" into "ff".
      return builder.toString().toLowerCase();
    }
    catch (Exception e) {}
    return "";
  }
  
  /**
   * The context must be an Activity, because the cast below throws ClassCastException for any
   * other Context.
   */
  public static void showSnackbar(final String message, final Context context, final View view)
  {
    ((Activity)context).runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color2));
        TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // The font is loaded from assets on every call, so fonts/Font1.ttf must be present in the
        // app's assets.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Font1.ttf"));
        snackbar.show();
      }
    });
  }
  
  // Shows a snackbar on the activity's content view, or a toast when there is none
  public static void showToast(final String message, final Context context)
  {
    ((Activity)context).runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // android.R.id.content is the activity's content root. Because this already runs on the UI
        // thread, showSnackbar's own runOnUiThread runs its action immediately.
        View view = ((Activity)context).findViewById(android.R.id.content);
        if (view != null)
        {
          AppUtils.showSnackbar(message, context, view);
          return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
    });
  }
  
  /**
   * The Application must be a MainApplication; the event carries the given category and action.
   */
  public static void trackEvent(Application application, String category, String action)
  {
    ((MainApplication)application).getDefaultTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setAction(action).setCategory(category).build());
  }
  
  public static void trackScreen(Application application, String screenName)
  {
    com.google.android.gms.analytics.Tracker tracker = ((MainApplication)application).getDefaultTracker();
    // The screen name stays set on the shared tracker, so later hits from it also carry this name.
    tracker.setScreenName(screenName);
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }
  
  public boolean isNetworkConnected()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null)
    {
      // Returns true at the first network of any type that reports CONNECTED, and false when the
      // service, the list or every connected state is missing.
      NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
      if (networkInfos != null)
      {
        for (int i = 0; i < networkInfos.length; i++) {
          if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  public static boolean isValidEmail(String email)
  {
    return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
  }
  
  public void setStatusBarTransparent()
  {
    // Below API 21 the window is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = ((Activity)this.context).getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // Drawing the system bar background with translucency cleared is what lets setStatusBarColor
      // take effect.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(this.context.getResources().getColor(R.color.material_color_primary_dark));
    }
  }
  
  public static class UpdateGcmTask
    extends AsyncTask<Void, Void, Void>
  {
    Context context;
    String firstName;
    String lastName;
    String pictureUrl;
    private String response = null;
    /**
     * These defaults describe a failed request, and they stay in place unless the server's JSON
     * replaces them.
     */
    private Boolean error = true;
    private String message = "Connection Error";
    private Integer status = 0;
    private Integer retryCount = 0;
    String userId;
    
    public UpdateGcmTask(Context context, String userId, String firstName, String lastName, String pictureUrl)
    {
      this.context = context;
      this.firstName = firstName;
      this.lastName = lastName;
      this.pictureUrl = pictureUrl;
      this.userId = userId;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
      return updateGcm(params);
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
      showResult(result);
    }
    
    protected void showResult(Void result)
    {
      // Statuses 0 and 1 both print the message, and any other status prints nothing.
      switch (this.status)
      {
      case 0: 
        System.out.println(this.message);
        break;
      case 1: 
        System.out.println(this.message);
        break;
      default: 
        break;
      }
    }
    
    // Sends the user's profile and push id to the server
    protected Void updateGcm(Void... params)
    {
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
      try
      {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Connecting, reading and writing may each wait up to one minute.
        clientBuilder.connectTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES).writeTimeout(1L, TimeUnit.MINUTES);
        OkHttpClient client = clientBuilder.build();
        // The push id comes from the stored "gcmid" preference and is empty if it was never saved.
        // Brand and model are uppercased, and os is the SDK level as text, e.g. "26".
        FormBody formBody = new FormBody.Builder().add("first_name", this.firstName).add("last_name", this.lastName).add("country", AppUtils.getCountryCode(this.context)).add("gcm_id", PrefsHelper.getString(this.context, "gcmid", "")).add("brand", Build.BRAND.toUpperCase()).add("model", Build.MODEL.toUpperCase()).add("os", String.valueOf(Build.VERSION.SDK_INT)).add("pic", this.pictureUrl).build();
        // The user id becomes a path segment before "/update", and X-Authorization carries
        // getAppSignature's hash.
        Request request = new Request.Builder().url("https://api.example/api/v1/" + this.userId + "/update").post(formBody).addHeader("X-Authorization", AppUtils.getAppSignature(this.context)).build();
        // execute blocks this background thread until the reply arrives, and an IOException leaves
        // response null.
        this.response = client.newCall(request).execute().body().string();
        System.out.println("Updating GCM: " + this.pictureUrl);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        this.status = 0;
        this.message = "Connection Error";
      }
      // With no response, the connection-error defaults remain. A reply missing error, message or
      // status throws JSONException, which resets status and message to those defaults.
      if (this.response != null) {
        try
        {
          JSONObject json = new JSONObject(this.response);
          this.error = json.getBoolean("error");
          this.message = json.getString("message");
          this.status = json.getInt("status");
          return null;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          this.status = 0;
          this.message = "Connection Error";
        }
      }
      return null;
    }
  }
}
