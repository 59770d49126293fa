/*
 * Reacts to package install and removal broadcasts by taking the package name after the colon in
 * the intent data and checking it for a pending offer install through DirectOfferFragment. An
 * added package that has a pending install is reported through reportSavedInstall, while a removed
 * package is only logged.
 */
package freecash.commonutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import freecash.watchearn.referral.DirectOfferFragment;

public class BootReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
    {
      String dataString = intent.getDataString();
      // Data is of the form "package:<name>"
      String[] parts = dataString.split(":");
      // Data "package:com.example.app" splits into "package" and "com.example.app", so parts[1] is
      // the name.
      if (DirectOfferFragment.hasPendingInstall(parts[1], context))
      {
        Log.i("BW Package:", parts[1]);
        DirectOfferFragment.reportSavedInstall(parts[1], context);
      }
      else
      {
        Log.i("NON BW Package:", parts[1]);
      }
      Log.i("Installed:", dataString + "package name of the program");
    }
    if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
    {
      String[] removedParts = intent.getDataString().split(":");
      if (DirectOfferFragment.hasPendingInstall(removedParts[1], context)) {
        Log.i("BW Package:", removedParts[1]);
      } else {
        Log.i("NON BW Package:", removedParts[1]);
      }
      Log.i("Uninstalled:", removedParts[1]);
    }
  }
}
