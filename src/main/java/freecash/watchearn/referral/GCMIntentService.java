/*
 * Push message handler that stores the registration id under gcmid. Each message with a message
 * extra goes to ActivityMain.updateFromPush, then a notification is chosen by the type extra.
 * Status types (approved, pending, declined, redeem) each post a new notification under a fresh id
 * from a process-wide counter. Credit and debit clear all of the app's notifications and post one
 * under a fixed id. Tapping any of them opens ActivityMain with activities above an existing
 * instance cleared.
 */
package freecash.watchearn.referral;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import freecash.commonutility.PrefsHelper;
import freecash.push.PushIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class GCMIntentService extends PushIntentService {
    /**
     * Shared by every instance in the process; incrementAndGet yields 1, 2, 3 and so on, so each
     * status notification gets a new id until the process restarts.
     */
    private static final AtomicInteger notificationId = new AtomicInteger(0);

    /**
     * Constructor
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i("GCMIntentService", "Device registered: regId = " + regId);

        // Kept in preferences so the registration id can be read after this callback returns.
        PrefsHelper.setString(context, "gcmid", regId);
    }

    /**
     * Method called on device unregistered
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i("GCMIntentService", "Device unregistered");
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("GCMIntentService", "Received message");

        String message = intent.getExtras().getString("message");
        String notifierType = intent.getExtras().getString("type");
        String balanceCredited = intent.getExtras().getString("userpoints");
        String totalBalance = intent.getExtras().getString("coins");

        // With userpoints 50 this gives "Updated Balance: 50 Coins"; it is shown only for credit
        // and debit, where the message extra becomes the title.
        String balanceText = "Updated Balance: " + balanceCredited + " Coins";
        // A push without a message extra is ignored entirely: no update and no notification.
        if (message != null) {
            // The activity is updated before any notification is posted, for every type including
            // unknown ones.
            ActivityMain.updateFromPush(context, notifierType, message, balanceCredited, totalBalance);
            // A message without "type" is handled as an unknown type.
            switch (notifierType != null ? notifierType : "") {
                case "approved":
                    showNotification(context, "Approved", message);
                    break;
                case "pending":
                    showNotification(context, "Processing", message);
                    break;
                case "declined":
                    showNotification(context, "Declined", message);
                    break;
                case "redeem":
                    showNotification(context, "Reward Requested", message);
                    break;
                case "credit":
                    // Credit and debit are handled the same way; only the text built above differs
                    // from message.
                    showBalanceNotification(context, message, balanceText);
                    break;
                case "debit":
                    showBalanceNotification(context, message, balanceText);
                    break;
                // Unknown types post nothing; their only effect is the updateFromPush call above.
                default:

            }
        }
    }

    /**
     * Method called on error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received error: " + errorId);
    }

    /**
     * Method called on a recoverable error
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        // Returns whatever the parent decides, so retry behaviour is unchanged and this override
        // only adds the log line.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * The message is rendered from HTML as both the short text and the expanded big text. Every
     * notification uses request code 0 with the same intent, so they share one PendingIntent that
     * opens ActivityMain.
     */
    @SuppressLint("NewApi")
    public void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message))
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)))
                .setContentIntent(contentIntent)
                .build();
        // The custom sound is addressed by this package's name and the numeric resource id of the
        // notification file.
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fresh counter id each time lets several status notifications be shown at once.
        notificationManager.notify(notificationId.incrementAndGet(), notification);
    }

    /**
     * Builds the same notification as showNotification, but cancelAll first removes every
     * notification this app posted, status ones included. The new one always uses the fixed id
     * R.string.app_name, so only the latest balance change stays visible.
     */
    public void showBalanceNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message))
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)))
                .setContentIntent(contentIntent)
                .build();
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.string.app_name, notification);
    }

    private int getNotificationIcon() {
        // API 21 and later use ic_stat_onesignal_default as the small icon; earlier versions use
        // ic_onesignal_large_icon_default.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_onesignal_default : R.drawable.ic_onesignal_large_icon_default;
    }
}
