/*
 * Hosts the app's screens in one container. Each tab selection clears the back stack and makes
 * that tab's screen the root, while the notification icon and the options menu push screens on top
 * so Back returns to the screen below. A fragment lifecycle callback resets the coin box, and the
 * title at a tab root. The static current field lets updateFromPush reach the open instance.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;

/**
 * Main screen. Its tabs hold the offers, the dashboard, the rewards and the invite screens in
 * content_frame; the notification icon and the options menu open the other screens there.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Indexes match tab positions and the cases of showTab, and give the title shown at a tab's
     * root.
     */
    private static final String[] TAB_TITLES = {"Offers", "Dashboard", "Rewards", "Invite"};
    /**
     * Each index becomes a menu item's id and order, and onOptionsItemSelected switches on that
     * id, so reordering this array changes which screen an entry opens.
     */
    private static final String[] MENU_TITLES = {"Profile", "Wallet History", "How to Earn", "Settings"};
    /**
     * The shown main screen, for pushes that arrive while it is open.
     */
    private static ActivityMain current;
    private TabLayout tabLayout;
    private TextView titleView, coinsView;
    private View coinsBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Replaces any earlier instance, so pushes update only the newest main screen.
        current = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.mtitle);
        coinsView = (TextView) findViewById(R.id.coins);
        coinsBox = findViewById(R.id.coins_box);
        // Shows the stored total, or 0 if none was ever saved; updateFromPush changes it later.
        coinsView.setText(String.valueOf(PrefsHelper.getInt(this, "balance", 0)));
        findViewById(R.id.notif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new OffersHistoryFragment2(), "FragNotifications");
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (String title : TAB_TITLES) {
            // Tabs are added before the listener below, so selecting the first tab as it is added
            // does not call showTab; the first screen is shown further down instead.
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting rebuilds the tab's screen, which also pops any screens pushed above
                // it.
                showTab(tab.getPosition());
            }
        });
        // false: only fragments of this manager, not their child fragments, trigger the reset.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Every screen shows the coin box again; back on a tab's own screen, the tab's title
                coinsBox.setVisibility(View.VISIBLE);
                if (fm.getBackStackEntryCount() == 0) {
                    // Example: with the third tab selected, the title becomes Rewards. With a
                    // non-empty back stack, the title is left as it is.
                    setToolbarTitle(TAB_TITLES[tabLayout.getSelectedTabPosition()]);
                }
            }
        }, false);
        // After a recreate, the fragment manager restores the screen that was shown, so a fresh
        // one is built only on first creation.
        if (savedInstanceState == null) {
            showTab(0);
        }

        new AppUtils.UpdateGcmTask(this, PrefsHelper.getString(this, "userid", ""),
                PrefsHelper.getString(this, "first_name", ""), PrefsHelper.getString(this, "last_name", ""),
                PrefsHelper.getString(this, "profile_pic", "")).execute();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            // Cleared only if still this, so destroying an older instance after a newer one was
            // created keeps the newer one reachable.
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a tab's screen; the dashboard is the unlocked one once "is_unlocked" is "Y".
     */
    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new DirectOffersFragment();
                break;
            case 1:
                // Any value other than exactly Y, including a missing preference, gives the locked
                // screen.
                if (PrefsHelper.getString(this, "is_unlocked", "N").equals("Y")) {
                    fragment = new EarnUnlimitedFragment();
                } else {
                    fragment = new LockedDashboardFragment();
                }
                break;
            case 2:
                fragment = new RewardsFragment();
                break;
            default:
                fragment = new InviteFriendsFragment();
        }
        // Pops every back stack entry (a null name with INCLUSIVE clears all), then replaces
        // without adding to the back stack. The tab's screen becomes the root, and Back from it
        // leaves the activity.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void setCurrentTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // index must be 0 to 3, since getTabAt returns null otherwise. Selecting an unselected tab
        // fires onTabSelected and so showTab; the already selected tab is left as is.
        if (!tab.isSelected()) {
            tab.select();
        }
    }

    public void replaceFragment(Fragment fragment, String tag) {
        // The tag names both the fragment and the back stack entry, so Back returns to the screen
        // below.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag).commit();
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void setCoinsBoxVisibility(int visibility) {
        coinsBox.setVisibility(visibility);
    }

    public void logEvent(String category, String action) {
        Log.i("ActivityMain", category + ": " + action);
    }

    /**
     * Opens the mail app, addressed to support.
     */
    public void contactSupport() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support: " + PrefsHelper.getString(this, "refid", ""));
        startActivity(Intent.createChooser(intent, "Contact Support"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Font2.ttf");
        for (int i = 0; i < MENU_TITLES.length; i++) {
            SpannableString title = new SpannableString(MENU_TITLES[i]);
            title.setSpan(new CustomTypefaceSpan("", font), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            menu.add(Menu.NONE, i, i, title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                replaceFragment(new EditProfileFragment(), "FragProfile");
                return true;
            case 1:
                startActivity(new Intent(this, ActivityHistory.class));
                return true;
            case 2:
                replaceFragment(new HowToEarnFragment(), "FragHowToEarn");
                return true;
            case 3:
                replaceFragment(new SettingsFragment(), "FragSettings");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by GCMIntentService for every push: stores the new total, then shows it in the coin
     * box and on the rewards screen when they are open.
     */
    public static void updateFromPush(Context context, String type, String message, String balanceCredited,
                                      String totalBalance) {
        Log.i("ActivityMain", "Push " + type + ": " + message);
        // A push without a total is only logged. Otherwise totalBalance must be a decimal int, or
        // parseInt throws before anything is stored.
        if (totalBalance == null) {
            return;
        }
        final int balance = Integer.parseInt(totalBalance);
        PrefsHelper.setInt(context, "balance", balance);
        // Read once into a local, so the runnable uses this instance even if current changes
        // before it runs; runOnUiThread keeps the view updates on the UI thread.
        final ActivityMain activity = current;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.coinsView.setText(String.valueOf(balance));
                    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // The rewards screen is updated only while it is the shown, resumed screen.
                    if (shown instanceof RewardsFragment && shown.isResumed()) {
                        ((RewardsFragment) shown).setCoins(balance);
                    }
                }
            });
        }
    }
}
