package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.server.AppServer;
import freecash.server.AppStart;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared set-up: the server replacement, the host's part (AppStart), and a device of its own for
 * each test, so that the server's users don't carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected android.app.Application app;
    /** The activity that next() opened last. */
    private ActivityController<? extends Activity> opened;

    @Before
    public void setUpDevice() {
        AppServer.start();
        AppStart.prepareHost();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "test-" + UUID.randomUUID());
    }

    /** Runs the main looper, and lets background tasks go on, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The view that shows the text on the screen (snackbars included), or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the activity's screen shows the text. */
    public static void see(Activity activity, String text) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return find(activity.getWindow().getDecorView(), text) != null;
        });
    }

    /** Waits for the app to start an activity, checks its class, and opens it as the host would. */
    public <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        opened = controller;
        return controller.get();
    }

    /** The activity that next() opened last, made again from its saved state, as on a rotation. */
    public Activity recreate() {
        return opened.recreate().get();
    }

    /** Registers this device's user on the server, with a referral code linked when one is given. */
    public JSONObject registerUser(String referralCode) throws Exception {
        return register(AppUtils.getAndroidId(app), "Jane", referralCode);
    }

    /** Registers another device on the server, linked under the parent's code; returns its code. */
    public String join(String parent, String name) throws Exception {
        return register("ref-" + UUID.randomUUID(), name, parent).getString("wallet_id");
    }

    /** This device's user as the server's device login reports it. */
    public JSONObject profile() throws Exception {
        return login(AppUtils.getAndroidId(app));
    }

    private JSONObject register(String device, String name, String referralCode) throws Exception {
        post("register", new FormBody.Builder().add("device_id", device).add("first_name", name)
                .add("last_name", "Doe").add("email", "jane@example.com").add("password", "x")
                .add("gcm_id", "").add("profile_pic", "").build());
        JSONObject profile = login(device);
        if (referralCode != null) {
            post("user/invite/" + profile.getString("wallet_id"),
                    new FormBody.Builder().add("referral_id", referralCode).build());
        }
        return profile;
    }

    private JSONObject login(String device) throws Exception {
        return post("devicelogin", new FormBody.Builder().add("device_id", device).build()).getJSONObject("profile");
    }

    /** A registered user with a linked code, signed in from the start as a remembered user. */
    public ActivityMain signedInMain() throws Exception {
        registerUser("W4DD9F65");
        PrefsHelper.setBoolean(app, "isremember", true);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return next(ActivityMain.class);
    }

    public JSONObject post(String path, FormBody body) throws Exception {
        return call(new Request.Builder().url("https://app.example/api/v1/" + path).post(body));
    }

    public JSONObject get(String path) throws Exception {
        return call(new Request.Builder().url("https://app.example/api/v1/" + path).get());
    }

    private JSONObject call(Request.Builder request) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        return new JSONObject(client.newCall(request.addHeader("X-Authorization",
                AppUtils.getAppSignature(app)).build()).execute().body().string());
    }
}
