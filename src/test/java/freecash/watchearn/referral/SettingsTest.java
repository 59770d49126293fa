package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;

import freecash.commonutility.PrefsHelper;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends ScreenTest {
    @Before
    public void openSettings() throws Exception {
        main = signedInMain();
        menu(3, SettingsFragment.class);
    }

    /** The alerts switch sets the push subscription and the app's pref; support opens the mail chooser; no coins box here. */
    @Test
    public void switchesAlertsAndMailsSupport() throws Exception {
        assertEquals("Settings", text(R.id.mtitle));
        assertEquals(View.GONE, main.findViewById(R.id.coins_box).getVisibility());
        View alerts = main.findViewById(R.id.switch_alerts);
        alerts.performClick();
        see(main, "Notifications Disabled");
        assertFalse(PrefsHelper.getBoolean(app, "alerts_status", true));
        assertFalse(app.getSharedPreferences("OneSignal", 0).getBoolean("subscribed", true));
        alerts.performClick();
        see(main, "Notifications Enabled");
        assertTrue(PrefsHelper.getBoolean(app, "alerts_status", false));
        assertTrue(app.getSharedPreferences("OneSignal", 0).getBoolean("subscribed", false));
        Intent chooser = click(R.id.btnSupport);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** The pages open in the browser, and in a custom tab once the browser offers the custom tabs service. */
    @Test
    public void opensPagesInCustomTabOrBrowser() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        Intent plain = click(R.id.btnTW);
        assertEquals(Uri.parse("https://twitter.com/ExamplePage"), plain.getData());
        assertNull(plain.getPackage());
        assertFalse(plain.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.example.browser"), service);
        Intent tab = click(R.id.btnFB);
        assertEquals(Uri.parse("https://www.facebook.com/ExamplePage"), tab.getData());
        assertEquals("com.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
