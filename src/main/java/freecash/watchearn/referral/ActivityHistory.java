/*
 * Runs a wallet history screen: a two-page tabbed pager with a Facebook banner ad and an
 * interstitial ad. onCreate shows a loading dialog, then loadConfig fills the three id fields from
 * JSON cached in preferences. Only after that does loadAds build both ads with those ids and set
 * up the pager, tabs, tab fonts and toolbar. Calling loadAds before loadConfig would create the
 * ads with empty ids. The pager's adapter owns two fragments made once in its constructor, and the
 * toolbar's back arrow or the home item closes the activity.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;

public class ActivityHistory extends android.support.v7.app.AppCompatActivity {

    /**
     * Set to this activity in onCreate before anything reads it; loadConfig uses it to reach
     * preferences.
     */
    private Context context;
    private TabLayout tabLayout;
    private ViewPager pager;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    private AppUtils session;
    private com.facebook.ads.AdView bannerAd;
    public com.facebook.ads.InterstitialAd interstitialAd;
    public android.app.ProgressDialog progressDialog;
    /**
     * The three ids start empty and keep that value when loadConfig cannot parse the cache.
     */
    String bannerId = "";
    String interstitialId = "";
    String appId = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_activity);

        context = this;
        // Shown before config and ads load, and held in a public field.
        progressDialog = android.app.ProgressDialog.show(context, null, "Loading...");

        session = new AppUtils(context);

        session.setStatusBarTransparent();

        // Must run before loadAds, which reads bannerId and interstitialId when it constructs the
        // ads.
        loadConfig();

        loadAds();

    }

    /**
     * Builds and requests both ads, then sets up pager and tabs; the font and toolbar steps come
     * last because they need the tab views and pager created earlier in this method.
     */
    private void loadAds() {
        bannerAd = new com.facebook.ads.AdView(this, bannerId, AdSize.BANNER_HEIGHT_50);
        bannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.d("Facebook Ads", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Facebook Ads", "Ad Loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The banner is attached to banner_container before loadAd, so it fills that spot when the
        // ad arrives.
        LinearLayout container = (LinearLayout) findViewById(R.id.banner_container);
        container.addView(bannerAd);
        bannerAd.loadAd();

        interstitialAd = new com.facebook.ads.InterstitialAd(this, interstitialId);
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Interstitial load failures reach the user as a long toast, while banner failures
                // only go to the log.
                Toast.makeText(ActivityHistory.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();


        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        pager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both fragments attached, so switching tabs does not
        // recreate either.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);


        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Adds one tab per adapter page, titled from getPageTitle; the adapter reports 2 pages.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(pager.getAdapter().getPageTitle(i)));
        }

        tabLayout.setTabTextColors(
                getResources().getColor(R.color.color1),
                getResources().getColor(R.color.md_grey_600));

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.md_red_500));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.material_color_primary));
        // The height is in pixels, so the indicator's visible thickness changes with screen
        // density.
        tabLayout.setSelectedTabIndicatorHeight(8);
        // Links tab selection and page swipes so each follows the other.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Fonts are applied after the tabs exist; an earlier call would find no tab views to
        // style.
        setupTabFonts();
        setupToolbar();

    }

    private void setupTabFonts() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Font2.ttf");
        // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab;
        // every TextView directly inside a tab gets the font, and other child views are left as
        // they are.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    public void setupToolbar() {
        pager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInner);

        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.mtitle);
        ImageView notif = (ImageView) toolbar.findViewById(R.id.notif);

        LinearLayout coins = (LinearLayout) toolbar.findViewById(R.id.coins_box);
        // INVISIBLE hides the coin box but keeps its space in the toolbar, while the bell below
        // uses GONE and frees its space.
        coins.setVisibility(View.INVISIBLE);

        notif.setVisibility(View.GONE);
        title.setText("Wallet History");
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        // Shows the left-arrow icon as the navigation button; its click is handled by the listener
        // set next.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_leftarrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHistory.this.finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the home item is consumed; any other id returns false.
                boolean handled = false;

                switch (item.getItemId()) {
                    case android.R.id.home:

                        ActivityHistory.this.finish();

                        handled = true;

                        break;

                    default:
                        break;
                }

                return handled;

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finishes on home but still returns the superclass result rather than true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public void loadConfig() {
        // Expects cached JSON with a data object holding banner, interstitial and appid. An empty
        // or malformed string throws JSONException, caught below, so all three ids stay empty. If
        // data holds banner but lacks interstitial, bannerId is set, getString throws at
        // interstitial, and interstitialId and appId keep their earlier values.
        String cached = PrefsHelper.getString(context, "json_data", "");
        if (cached != null) {
            try {
                JSONObject myData = new JSONObject(cached);
                JSONObject jData = myData.getJSONObject("data");

                bannerId = jData.getString("banner");
                interstitialId = jData.getString("interstitial");
                appId = jData.getString("appid");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class HistoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * Both fragments are built once in the constructor, and getItem hands back these same
         * instances on every call.
         */
        private Fragment[] fragments = new Fragment[2];

        public HistoryPagerAdapter(android.support.v4.app.FragmentManager fm) {

            super(fm);

            fragments[0] = new OffersHistoryFragment();
            fragments[1] = new OffersHistoryFragment3();

        }

        @Override
        public Fragment getItem(int position) {


            // Only positions 0 and 1 are valid; any other index throws
            // ArrayIndexOutOfBoundsException.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the length of the fragments array.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from the tab_titles_history array by index; any position other than 0 or
            // 1 returns null.
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getStringArray(R.array.tab_titles_history)[0];
                    break;
                case 1:
                    title = getResources().getStringArray(R.array.tab_titles_history)[1];
                    break;

            }
            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged leaves existing pages where they are.
            return POSITION_UNCHANGED;
        }
    }


}
