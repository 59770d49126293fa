package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the OneSignal push SDK: the init settings, the tags and the subscription are kept
 * in the app's preferences ("OneSignal") and logged; nothing is sent.
 */
public final class OneSignal {
    private static final String TAG = "OneSignal";
    private static SharedPreferences prefs;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("OneSignal", 0);
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        prefs.edit().putString("tag." + key, value).apply();
        Log.i(TAG, "sendTag " + key + "=" + value);
    }

    public static void setSubscription(boolean subscribed) {
        prefs.edit().putBoolean("subscribed", subscribed).apply();
        Log.i(TAG, "setSubscription " + subscribed);
    }

    public static final class Builder {
        private boolean autoPromptLocation;
        private OSInFocusDisplayOption inFocusDisplaying;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder() {
        }

        /**
         * Only kept in the preferences here. The OneSignal SDK itself asks for location permission
         * when this is true.
         */
        public Builder autoPromptLocation(boolean autoPromptLocation) {
            this.autoPromptLocation = autoPromptLocation;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.inFocusDisplaying = option;
            return this;
        }

        /**
         * Only kept in the preferences here. The OneSignal SDK unsubscribes the device once the
         * user turns off the app's notifications.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /** Ends the init: keeps the settings. */
        public void init() {
            prefs.edit().putBoolean("autoPromptLocation", autoPromptLocation)
                    .putString("inFocusDisplaying", String.valueOf(inFocusDisplaying))
                    .putBoolean("unsubscribeWhenNotificationsAreDisabled", unsubscribeWhenNotificationsAreDisabled)
                    .apply();
            Log.i(TAG, "init autoPromptLocation=" + autoPromptLocation + " inFocusDisplaying=" + inFocusDisplaying
                    + " unsubscribeWhenNotificationsAreDisabled=" + unsubscribeWhenNotificationsAreDisabled
                    + " subscribed=" + prefs.getBoolean("subscribed", true));
        }
    }
}
