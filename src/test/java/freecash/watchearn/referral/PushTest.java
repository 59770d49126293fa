package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import freecash.commonutility.PrefsHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {
    /** Guards the REGISTRATION reply storing gcmid, and ActivityMain's UpdateGcmTask sending it with the profile. */
    @Test
    public void registrationIdReachesServer() throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        assertEquals("reg-42", PrefsHelper.getString(app, "gcmid", ""));
        signedInMain();
        JSONObject[] profile = new JSONObject[1];
        waitUntil(() -> (profile[0] = profile())
                .getString("gcm_id").equals("reg-42"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), profile[0].getString("os"));
        assertEquals(Build.MODEL.toUpperCase(), profile[0].getString("model"));
    }

    /** Guards a RECEIVE message: balance stored and shown (coins box, rewards), and the notification by type. */
    @Test
    public void messageUpdatesBalanceAndNotifies() throws Exception {
        ActivityMain main = signedInMain();
        main.setCurrentTab(2);
        waitUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof RewardsFragment);
        assertEquals("freecash.watchearn.referral:raw/notification", app.getResources().getResourceName(2131623937));
        String[][] cases = {{"approved", "Approved", "Hi"}, {"pending", "Processing", "Hi"}, {"declined", "Declined", "Hi"},
                {"redeem", "Reward Requested", "Hi"}, {"credit", "Hi", "Updated Balance: 50 Coins"},
                {"debit", "Hi", "Updated Balance: 50 Coins"}};
        for (String[] c : cases) {
            List<Notification> shown = message(c[0]);
            assertEquals(1, shown.size());
            assertEquals(c[1], shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(c[2], shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Uri.parse("android.resource://freecash.watchearn.referral/2131623937"), shown.get(0).sound);
        }
        assertTrue(message("other").isEmpty());
        assertTrue(message(null).isEmpty());
        assertEquals(1234, PrefsHelper.getInt(app, "balance", 0));
        assertEquals("1234", ((TextView) main.findViewById(R.id.coins)).getText().toString());
        assertEquals("1234", ((TextView) main.findViewById(R.id.mcoins)).getText().toString());
    }

    private List<Notification> message(String type) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hi").putExtra("type", type)
                .putExtra("userpoints", "50").putExtra("coins", "1234"));
        return shadowOf(manager).getAllNotifications();
    }

    /** The push service's broadcast to GcmWakefulReceiver, and the IntentService it starts. */
    private void deliver(Intent intent) throws Exception {
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent() != null);
        assertEquals(GCMIntentService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started[0]).create().handleIntent();
    }
}
