package freecash.watchearn.referral;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InstallReferrerTest extends AppTest {
    /** Guards Receiver: the Play store's INSTALL_REFERRER broadcast has its referrer logged. */
    @Test
    public void logsReferrer() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t4"));
        waitUntil(() -> ShadowLog.getLogsForTag("TEST").stream()
                .anyMatch(l -> l.msg.equals("Referrer is: utm_source=t4")));
    }
}
