/*
 * Broadcast receiver that replaces its parent's wakeful hand-off, so GCMIntentService is never
 * started from here; it only reads the referrer extra.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends GcmWakefulReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the install referrer
        Log.w("TEST", "Referrer is: " + intent.getExtras().getString("referrer"));
    }
}
