package freecash.watchearn.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMIntentService will handle the intent.
        // Start the service, keeping the device awake while it is launching.
        Intent pushIntent = new Intent(context, GCMIntentService.class);
        // Copies every extra so GCMIntentService reads "message", "type" and the balance fields
        // from its own intent.
        pushIntent.putExtras(intent.getExtras());
        pushIntent.setAction(intent.getAction());
        // Keeps the device awake while the service starts.
        startWakefulService(context, pushIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
