package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainApplicationTest extends AppTest {
    /** Guards the application: the push user tagged with the stored referral id, one tracker for the hits. */
    @Test
    public void tagsPushUserAndTracks() {
        PrefsHelper.setString(app, "refid", "AB12CD34");
        app.onCreate();
        assertEquals("AB12CD34", app.getSharedPreferences("OneSignal", 0).getString("tag.user", null));
        MainApplication application = (MainApplication) app;
        assertEquals(application.getDefaultTracker(), application.getDefaultTracker());
        AppUtils.trackScreen(app, "Rewards");
        AppUtils.trackEvent(app, "REDEEM", "PayPal");
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(hits.contains("&cd=Rewards") && hits.contains("PayPal") && hits.contains("REDEEM"));
    }
}
