/*
 * Application class that keeps a static reference to itself and starts OneSignal when the process
 * starts. It tags the device with the stored refid and builds one Google Analytics tracker lazily
 * on first request.
 */
package freecash.watchearn.referral;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import freecash.commonutility.PrefsHelper;

public class MainApplication extends MultiDexApplication {
    public static final String TAG = MainApplication.class.getSimpleName();
    private static MainApplication instance;

    public MainApplication() {
        instance = this;
    }

    private Tracker tracker;

    /**
     * synchronized, so concurrent first calls create only one tracker; later calls return the
     * cached one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(getString(R.string.google_analytics_id));
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OneSignal.startInit(this)
                .autoPromptLocation(true)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // refid is read once per process start, so a refid saved by a login during this run
        // reaches OneSignal only on the next start; with none stored, the tag value is empty.
        OneSignal.sendTag("user", "" + PrefsHelper.getString(this, "refid", ""));
    }
}
