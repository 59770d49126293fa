/*
 * Handles push intents one at a time on the IntentService worker thread. Registration replies
 * become onRegistered, onUnregistered or onError calls. A SERVICE_NOT_AVAILABLE reply can start a
 * new registration with the stored sender id, and RECEIVE intents go to onMessage.
 */
package freecash.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base of the service that handles what the push service sends: its REGISTRATION replies and
 * RECEIVE messages, handed on by a WakefulBroadcastReceiver.
 */
public abstract class PushIntentService extends IntentService {
    private final String senderId;

    protected PushIntentService(String senderId) {
        // The worker thread's name carries the sender id.
        super("PushIntentService-" + senderId);
        this.senderId = senderId;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    // Called when the service is not available yet; returning true registers again
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (PushRegistrar.ACTION_REGISTRATION.equals(action)) {
                String registrationId = intent.getStringExtra("registration_id");
                String unregistered = intent.getStringExtra("unregistered");
                String error = intent.getStringExtra("error");
                // The extras are checked in this order, so a reply holding a registration id
                // counts as a success even if it also carries an error.
                if (registrationId != null) {
                    onRegistered(this, registrationId);
                } else if (unregistered != null) {
                    onUnregistered(this, unregistered);
                } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    if (onRecoverableError(this, error)) {
                        PushRegistrar.register(this, senderId);
                    }
                } else {
                    // Any other error, or a reply with none of the three extras, reaches here; in
                    // the latter case errorId is null.
                    onError(this, error);
                }
            } else if (PushRegistrar.ACTION_RECEIVE.equals(action)) {
                onMessage(this, intent);
            }
        } finally {
            // Runs even when a callback throws, so the wake lock taken by the
            // WakefulBroadcastReceiver is released.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
