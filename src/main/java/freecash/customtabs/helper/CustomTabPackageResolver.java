/*
 * Finds an installed browser app that can host a custom tab. It goes through every activity that
 * can view an http link and keeps those whose package also answers the custom tabs connection
 * service, preferring the default browser among them.
 */
package freecash.customtabs.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

public class CustomTabPackageResolver
{
  // The package of an installed browser that offers the custom tabs service, the default one first, or null
  public static String resolvePackage(Activity activity)
  {
    PackageManager pm = activity.getPackageManager();
    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
    ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
    String defaultPackage = defaultInfo != null ? defaultInfo.activityInfo.packageName : null;
    String found = null;
    for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0))
    {
      Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
      serviceIntent.setPackage(info.activityInfo.packageName);
      // Example: default browser B lacks the service, while A and C have it, in that query order.
      // A is kept and returned. Had B offered the service, B would be returned at once.
      if (pm.resolveService(serviceIntent, 0) != null)
      {
        if (info.activityInfo.packageName.equals(defaultPackage)) {
          return defaultPackage;
        }
        if (found == null) {
          found = info.activityInfo.packageName;
        }
      }
    }
    return found;
  }
}
