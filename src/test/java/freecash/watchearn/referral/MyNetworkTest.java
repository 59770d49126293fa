package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyNetworkTest extends ScreenTest {
    /** My Network counts the referrals per level; a level with people lists them, an empty level says so. */
    @Test
    public void listsLevelsAndTheirPeople() throws Exception {
        main = signedInMain();
        join(join(profile().getString("wallet_id"), "Ann"), "Bob");
        ListView levels = list(openNetwork());
        assertEquals(6, levels.getAdapter().getCount());
        assertEquals("1 1 0", row(levels, 0, R.id.count) + " " + row(levels, 1, R.id.count) + " " + row(levels, 2, R.id.count));
        assertEquals("2", row(levels, 1, R.id.level));
        tap(levels, 2);
        assertEquals("No Referrals at this level", ShadowToast.getTextOfLatestToast());
        tap(levels, 1);
        ListView people = list(shown(ReferralDetailsFragment.class).getView());
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("Bob", row(people, 0, R.id.f_name));
        assertEquals("Locked", row(people, 0, R.id.status));
        main = (ActivityMain) recreate();
        assertEquals("Bob", row(list(shown(ReferralDetailsFragment.class).getView()), 0, R.id.f_name));
        main.onBackPressed();
        assertEquals(6, list(shown(ReferralLevelsFragment.class).getView()).getAdapter().getCount());
    }

    /** A user with no referrals sees the empty network's message. */
    @Test
    public void emptyNetwork() throws Exception {
        main = signedInMain();
        openNetwork();
        see(main, "No Joinings Under You");
    }

    private View openNetwork() throws Exception {
        tab(3, InviteFriendsFragment.class);
        main.findViewById(R.id.text_viewDetails).performClick();
        return shown(ReferralLevelsFragment.class).getView();
    }

    private static ListView list(View screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.dynamic_listview);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
