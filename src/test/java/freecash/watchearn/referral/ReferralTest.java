package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import freecash.commonutility.PrefsHelper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ReferralTest extends AppTest {
    /** Empty and short codes are refused before the lookup; unknown and disabled codes by its answer. */
    @Test
    public void refusesBadCodes() throws Exception {
        ActivityReferral referral = Robolectric.buildActivity(ActivityReferral.class).setup().get();
        String[][] cases = {{"", "Enter Referral ID"}, {"W4DD9F6", "Invalid Referral ID"}, {"W4DD9F65X", "Invalid Referral ID"},
                {"ZZZZZZZZ", "Invalid Referral ID"}, {"D1SABLED", "This Referral ID is Disabled"}};
        for (String[] c : cases) {
            ((EditText) referral.findViewById(R.id.et_invite_code)).setText(c[0]);
            referral.findViewById(R.id.btnReferral).performClick();
            assertEquals(c[0].length() == 8, referral.findViewById(R.id.progress_view).getVisibility() == View.VISIBLE);
            see(referral, c[1]);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(find(referral.getWindow().getDecorView(), c[1]));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The default code is looked up, confirmed and linked; the user reaches the main screen. */
    @Test
    public void linksConfirmedCode() throws Exception {
        registerUser(null);
        PrefsHelper.setBoolean(app, "isremember", true);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityReferral referral = next(ActivityReferral.class);
        referral.findViewById(R.id.btnNoRefID).performClick();
        assertEquals("W4DD9F65", ((EditText) referral.findViewById(R.id.et_invite_code)).getText().toString());
        referral.findViewById(R.id.btnReferral).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Referral ID which you used belongs to Rewards. Shall we Proceed?",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.btnProceed).performClick();
        next(ActivityMain.class);
    }

    /** A lookup that answers after the user has left the screen opens no dialog on it. */
    @Test
    public void lookupAfterLeavingOpensNoDialog() throws Exception {
        ActivityController<ActivityReferral> controller = Robolectric.buildActivity(ActivityReferral.class).setup();
        controller.get().findViewById(R.id.btnNoRefID).performClick();
        controller.get().findViewById(R.id.btnReferral).performClick();
        CountDownLatch looked = new CountDownLatch(1);
        AsyncTask.execute(looked::countDown);
        controller.pause().stop().destroy();
        looked.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
