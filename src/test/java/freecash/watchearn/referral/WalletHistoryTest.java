package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import freecash.commonutility.PrefsHelper;

import okhttp3.FormBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WalletHistoryTest extends AppTest {
    /** Guards the wallet history: ad ids from the cached config, the no-fill toast, both tabs paged to their end. */
    @Test
    public void pagesEarningsAndPayouts() throws Exception {
        ActivityMain main = signedInMain();
        String code = PrefsHelper.getString(app, "refid", ""), me = PrefsHelper.getString(app, "userid", "");
        for (int i = 0; i < 30; i++) {
            join(code, "Friend");
        }
        ActivityController<ActivityHistory> controller = Robolectric.buildActivity(ActivityHistory.class).setup();
        ActivityHistory history = controller.get();
        assertEquals("1000000001_banner", history.bannerId);
        assertEquals("1000000001_interstitial", history.interstitialId);
        ListView earnings = list(history, 0);
        waitUntil(() -> earnings.getAdapter() != null && !shown(history, 1, R.id.progress_view));
        assertFalse(history.progressDialog.isShowing());
        assertEquals("Error: No Fill: the ad network has no ad to serve", ShadowToast.getTextOfLatestToast());
        assertEquals("No Fill: the ad network has no ad to serve", ShadowLog.getLogsForTag("Facebook Ads").get(0).msg);
        assertEquals("No Payouts", text(tab(history, 1).getView(), R.id.errorView));
        for (int count : new int[] {10, 20, 30, 32, 32}) {
            assertEquals(count, earnings.getAdapter().getCount());
            scroll(history, 0);
        }
        View row = earnings.getAdapter().getView(0, null, earnings);
        assertEquals("Friend Invitation", text(row, R.id.sdk_name));
        assertEquals("50", text(row, R.id.credits));
        assertEquals("Signup Credit", text(earnings.getAdapter().getView(31, null, earnings), R.id.sdk_name));
        ActivityHistory again = controller.recreate().get();
        waitUntil(() -> list(again, 0).getAdapter() != null && !shown(again, 1, R.id.progress_view));
        assertFalse(again.progressDialog.isShowing());
        assertEquals(10, list(again, 0).getAdapter().getCount());
        assertEquals("No Payouts", text(tab(again, 1).getView(), R.id.errorView));

        for (int i = 0; i < 11; i++) {
            post("user/" + me + "/redemption", new FormBody.Builder().add("offer_id", "1").add("email", "a@b.co")
                    .add("description", "PayPal").build());
        }
        main.onOptionsItemSelected(new RoboMenuItem(1));
        ActivityHistory second = next(ActivityHistory.class);
        ListView payouts = list(second, 1);
        waitUntil(() -> payouts.getAdapter() != null);
        for (int count : new int[] {10, 11, 11, 11}) {
            assertEquals(count, payouts.getAdapter().getCount());
            scroll(second, 1);
        }
        row = payouts.getAdapter().getView(10, null, payouts);
        assertEquals("You Redeemed 150 Coins", text(row, R.id.title));
        assertEquals("PayPal $1", text(row, R.id.amount));
        assertFalse(shown(second, 1, R.id.errorView));
    }

    private static Fragment tab(ActivityHistory history, int i) {
        return history.getSupportFragmentManager().getFragments().get(i);
    }

    private static ListView list(ActivityHistory history, int i) {
        return (ListView) tab(history, i).getView().findViewById(R.id.dynamic_listview);
    }

    private static boolean shown(ActivityHistory history, int i, int id) {
        return tab(history, i).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls the tab's list to its end and waits for the load it starts. */
    private static void scroll(ActivityHistory history, int i) throws Exception {
        ListView list = list(history, i);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        listener.onScroll(list, n - 1, 1, n);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> !shown(history, i, R.id.progress_view));
    }
}
