package freecash.watchearn.referral;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.fakes.RoboMenuItem;

/**
 * Helpers for the screens of ActivityMain: tabs, menu items, the shown fragment, a finger's tap on a
 * list row, the texts shown, and the server's side of this device's user.
 */
public abstract class ScreenTest extends AppTest {
    protected ActivityMain main;

    protected <T extends Fragment> T tab(int index, Class<T> type) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        return shown(type);
    }

    protected <T extends Fragment> T menu(int id, Class<T> type) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        return shown(type);
    }

    protected <T extends Fragment> T shown(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public static void tap(RecyclerView list, int row) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > row;
        });
        View child = list.getChildAt(row);
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an offer of the list, checks its page, and returns the page's button. */
    protected View offer(int row, String title) throws Exception {
        tap((RecyclerView) shown(DirectOffersFragment.class).getView().findViewById(R.id.dynamic_listview), row);
        View page = shown(DirectOfferFragment.class).getView();
        assertTrue(find(page, title) != null);
        return page.findViewById(R.id.btnCTA);
    }
}
