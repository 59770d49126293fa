/*
 * Runs the settings screen. It restores a notification switch from the stored "alerts_status"
 * flag, and each time the switch changes it updates the OneSignal subscription, saves the new
 * value and shows a toast. Two buttons open fixed web pages in a styled custom tab, falling back
 * to a plain view intent, and the third hands off to the host's contactSupport. The host must be
 * an ActivityMain, because the context is cast to it for the toolbar title, the support action and
 * the coins box.
 */
package freecash.watchearn.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.onesignal.OneSignal;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.customtabs.CustomTabLauncher;

/**
 * Serves as the click listener for all three buttons and tells them apart by view id in onClick.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private View rootView = null;
    private SwitchCompat alertsSwitch;
    /**
     * Read once when the view is created and not updated when the switch later changes.
     */
    private Boolean alertsEnabled;
    private AppUtils utility;
    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout supportButton;
    /**
     * Makes the setup in onActivityCreated run at most once for each fragment instance.
     */
    private boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        // The inflated view is kept in a field, so later calls return the same view instead of
        // inflating a new one.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        }
        // The cast on the next line throws ClassCastException if the fragment sits in any activity
        // other than ActivityMain.
        context= getContext();
        ((ActivityMain) context).setToolbarTitle("Settings");
        alertsSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_alerts);
        facebookButton=(LinearLayout)rootView.findViewById(R.id.btnFB);
        twitterButton=(LinearLayout)rootView.findViewById(R.id.btnTW);
        supportButton=(LinearLayout)rootView.findViewById(R.id.btnSupport);

        // The default of true means that on first run, with nothing stored, the switch shows
        // notifications as on.
        alertsEnabled = PrefsHelper.getBoolean(context, "alerts_status", true);
        if (alertsEnabled) {
            alertsSwitch.setChecked(true);
        }else {
            alertsSwitch.setChecked(false);
        }

        // The listener is attached only after the initial setChecked, so restoring the saved state
        // does not change the subscription or show a toast.
        alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (isChecked) {
                    alertsSwitch.setChecked(true);
                    OneSignal.setSubscription(true);
                    PrefsHelper.setBoolean(context, "alerts_status", true);
                    AppUtils.showToast("Notifications Enabled", context);
                } else {
                    OneSignal.setSubscription(false);
                    alertsSwitch.setChecked(false);
                    PrefsHelper.setBoolean(context, "alerts_status", false);
                    AppUtils.showToast("Notifications Disabled", context);

                }
            }
        });
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);



        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A fragment recreated from saved state gets a non-null bundle, so this block is skipped
        // and utility is not created then.
        if (bundle==null && !this.initialized) {
            this.initialized = true;

                this.rootView = SettingsFragment.this.getView();

            this.utility = new AppUtils(context);

        }
    }

    @Override
    public void onClick(View v) {
            // Clicks from any other view id fall through without action.
            switch (v.getId()) {
                case R.id.btnFB:
                    openCustomTab(Uri.parse("https://www.facebook.com/ExamplePage"));
                    break;
                case R.id.btnTW:
                    openCustomTab(Uri.parse("https://twitter.com/ExamplePage"));
                    break;
                case R.id.btnSupport:
                    ((ActivityMain) context).contactSupport();
                    break;
            }

    }

    /**
     * Builds the tab with the primary color on the toolbar, the dark variant on the secondary
     * toolbar, the page title, a share item, and custom enter and exit animations.
     */
    private void openCustomTab(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        int color = android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary);
        int colorDark = android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary_dark);
        builder.setToolbarColor(color);
        builder.setSecondaryToolbarColor(colorDark);
        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
        builder.setStartAnimations(context,R.anim.push_right_in, R.anim.push_right_out);
        builder.setExitAnimations(context, android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();

        // Falls back to a plain browser intent when custom tabs are unavailable
        CustomTabLauncher.launch(getActivity(), customTabsIntent, uri, new CustomTabLauncher.FallbackListener() {
            @Override
            public void onFallback(Activity activity, Uri uri) {
                openInBrowser(uri);
            }
        });
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app can view the URI.
     */
    private void openInBrowser(Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    @Override
    public void onResume() {
        // Hides the host's coins box on every resume, not only when the view is first created.
        super.onResume();
        ((ActivityMain) context).setCoinsBoxVisibility(View.GONE);

    }
}
