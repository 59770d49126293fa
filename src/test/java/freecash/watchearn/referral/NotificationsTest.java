package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import freecash.commonutility.PrefsHelper;

import org.junit.Test;

public class NotificationsTest extends AppTest {
    /** Guards the notif icon: one page (10 of 11) of the earnings history, newest first; "No Earnings" if none. */
    @Test
    public void showsOnePageOfEarnings() throws Exception {
        ActivityMain main = signedInMain();
        String code = PrefsHelper.getString(app, "refid", "");
        for (int i = 0; i < 9; i++) {
            join(code, "Friend");
        }
        View page = open(main);
        ListView list = (ListView) page.findViewById(R.id.dynamic_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Notifications", ((TextView) main.findViewById(R.id.mtitle)).getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Friend Invitation", ((TextView) row.findViewById(R.id.sdk_name)).getText().toString());
        main = (ActivityMain) recreate();
        ListView restored = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.dynamic_listview);
        waitUntil(() -> restored.getAdapter() != null);
        assertEquals(10, restored.getAdapter().getCount());

        PrefsHelper.setString(app, "refid", "NOSUCHID");
        TextView empty = (TextView) open(main).findViewById(R.id.errorView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Earnings", empty.getText().toString());
    }

    private static View open(ActivityMain main) throws Exception {
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment before = fm.findFragmentById(R.id.content_frame);
        main.findViewById(R.id.notif).performClick();
        waitUntil(() -> fm.findFragmentById(R.id.content_frame) != before
                && fm.findFragmentById(R.id.content_frame) instanceof OffersHistoryFragment2);
        return fm.findFragmentById(R.id.content_frame).getView();
    }
}
