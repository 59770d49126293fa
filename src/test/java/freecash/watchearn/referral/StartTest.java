package freecash.watchearn.referral;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.provider.Settings;
import android.widget.TextView;

import freecash.commonutility.PrefsHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {
    /** A new user goes to sign-in, with the config cached as json_data. */
    @Test
    public void newUserGoesToSignIn() throws Exception {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        next(ActivityLogin.class);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/data.json")), UTF_8),
                PrefsHelper.getString(app, "json_data", null));
    }

    /** A remembered device is routed by its login: unknown, no linked code, linked, suspended. */
    @Test
    public void rememberedUserIsRouted() throws Exception {
        PrefsHelper.setBoolean(app, "isremember", true);
        see(splash(), "Device Not Registered");
        String wallet = registerUser(null).getString("wallet_id");
        splash();
        next(ActivityReferral.class);
        assertEquals(wallet, PrefsHelper.getString(app, "refid", ""));
        post("user/invite/" + wallet, new FormBody.Builder().add("referral_id", "W4DD9F65").build());
        splash();
        next(ActivityMain.class);
        Settings.Secure.putString(app.getContentResolver(), "android_id", "suspended-device");
        see(splash(), "ACCOUNT SUSPENDED");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without a network the connectivity dialog offers Cancel (closes) and Retry (starts over). */
    @Test
    public void noNetworkShowsDialog() throws Exception {
        PrefsHelper.setBoolean(app, "isremember", true);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
        }
        for (int button : new int[] {R.id.btnCancel, R.id.btnOk}) {
            ShadowDialog.reset();
            ActivitySplash splash = splash();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Connectivity Issue", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            dialog.findViewById(button).performClick();
            assertTrue(splash.isFinishing());
        }
        next(ActivitySplash.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A failed device login shows the error with RETRY, which logs in again. */
    @Test
    public void failedLoginOffersRetry() throws Exception {
        registerUser("W4DD9F65");
        PrefsHelper.setBoolean(app, "isremember", true);
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            ActivitySplash splash = splash();
            see(splash, "Connection Error");
            ProxySelector.setDefault(direct);
            find(splash.getWindow().getDecorView(), "RETRY").performClick();
        } finally {
            ProxySelector.setDefault(direct);
        }
        next(ActivityMain.class);
    }

    /** Refusing the permissions at the prompt (request 101) closes the splash. */
    @Test
    public void refusedPermissionsClose() throws Exception {
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        ActivitySplash splash = splash();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        splash.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
    }

    private ActivitySplash splash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }
}
