/*
 * Static helpers for push setup. Two checks throw when the device lacks the push service package
 * or the app lacks receivers for the reply actions. register starts the service with a register
 * request. None of them calls another, so callers choose the order.
 */
package freecash.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks that push messaging can work and asks the push service (package com.google.android.gsf)
 * for a registration id. The reply comes back as a REGISTRATION broadcast.
 */
public class PushRegistrar {
    static final String SERVICE_PACKAGE = "com.google.android.gsf";
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /**
     * REGISTRATION and RECEIVE are the two actions PushIntentService dispatches on, and
     * checkManifest requires a receiver for each.
     */
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + SERVICE_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        // Each action needs at least one receiver in this app's own package; the first action
        // without one throws IllegalStateException.
        for (String action : new String[]{ACTION_RECEIVE, ACTION_REGISTRATION}) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action);
            }
        }
    }

    public static void register(Context context, String senderId) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(SERVICE_PACKAGE);
        // Hands the service a PendingIntent created by this app, from which the service can tell
        // the requesting package; the empty Intent carries no data.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }
}
