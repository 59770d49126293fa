package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;

import freecash.commonutility.PrefsHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DashboardTest extends ScreenTest {
    /** The locked dashboard shows the balance and the referral count of the login. */
    @Test
    public void lockedShowsBalanceAndReferrals() throws Exception {
        join(registerUser(null).getString("wallet_id"), "Ann");
        main = signedInMain();
        tab(1, LockedDashboardFragment.class);
        assertEquals(profile().getString("point_total"), text(R.id.textBal));
        assertEquals("1 Users Joined Under You", text(R.id.refCount));
        // Restored in a new process, where the fragment's static host is not set yet
        ReflectionHelpers.setStaticField(LockedDashboardFragment.class, "activity", null);
        main = (ActivityMain) recreate();
        assertEquals("1 Users Joined Under You", text(R.id.refCount));
    }

    /** An unlocked user's dashboard is EarnUnlimited; the menu opens How to Earn. */
    @Test
    public void unlockedAndHowToEarn() throws Exception {
        main = signedInMain();
        PrefsHelper.setString(app, "is_unlocked", "Y");
        tab(1, EarnUnlimitedFragment.class);
        menu(2, HowToEarnFragment.class);
        assertEquals("How to Earn", text(R.id.mtitle));
    }
}
