package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RewardsTest extends ScreenTest {
    /** Guards redeeming: the balance, "Not Enough Coins", the field checks and the toasts by the server's status. */
    @Test
    public void redeem() throws Exception {
        main = signedInMain();
        View rewards = tab(2, RewardsFragment.class).getView();
        assertTrue(find(rewards, "150") != null);
        RecyclerView list = (RecyclerView) rewards.findViewById(R.id.dynamic_listview);
        tap(list, 1);
        assertEquals("Not Enough Coins", ShadowToast.getTextOfLatestToast());
        tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.paypalEmail);
        proceed(dialog, "", "Enter Paypal Email");
        proceed(dialog, "jane", "Invalid Email Address");
        proceed(dialog, "jane@example.com", "Success");
        assertFalse(dialog.isShowing());
        assertEquals(0, profile().getInt("point_total"));
        tap(list, 0);
        proceed(ShadowDialog.getLatestDialog(), "jane@example.com", "Not Enough Coins");
    }

    private void proceed(Dialog dialog, String text, String shown) throws Exception {
        ((EditText) dialog.findViewById(R.id.paypalEmail)).setText(text);
        dialog.findViewById(R.id.btnProceed).performClick();
        see(main, shown);
    }
}
