package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import freecash.commonutility.PrefsHelper;

import org.junit.Test;

public class MainScreenTest extends ScreenTest {
    /** Guards the main screen: title, coins box, the four tabs, the notification icon, the menu and the back stack. */
    @Test
    public void tabsMenuAndBackStack() throws Exception {
        main = signedInMain();
        shown(DirectOffersFragment.class);
        assertEquals("150", text(R.id.coins));
        assertEquals("Install and Earn", text(R.id.mtitle));
        tab(1, LockedDashboardFragment.class);
        tab(2, RewardsFragment.class);
        tab(3, InviteFriendsFragment.class);
        PrefsHelper.setString(app, "is_unlocked", "Y");
        tab(1, EarnUnlimitedFragment.class);
        main.findViewById(R.id.notif).performClick();
        shown(OffersHistoryFragment2.class);
        assertEquals("Notifications", text(R.id.mtitle));
        shadowOf(main).clickMenuItem(0);
        shown(EditProfileFragment.class);
        main.onBackPressed();
        shown(OffersHistoryFragment2.class);
        shadowOf(main).clickMenuItem(2);
        shown(HowToEarnFragment.class);
        shadowOf(main).clickMenuItem(3);
        shown(SettingsFragment.class);
        main.onBackPressed();
        main.onBackPressed();
        shown(OffersHistoryFragment2.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.coins_box).getVisibility());
        shadowOf(main).clickMenuItem(1);
        next(ActivityHistory.class);
    }
}
