package freecash.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import freecash.customtabs.helper.CustomTabPackageResolver;

public class CustomTabLauncher
{
  // Opens the URI in a custom tab, or hands it to the fallback when no supporting package is found
  public static void launch(Activity activity, CustomTabsIntent customTab, Uri uri, FallbackListener fallback)
  {
    String packageName = CustomTabPackageResolver.resolvePackage(activity);
    if (packageName == null)
    {
      if (fallback != null) {
        fallback.onFallback(activity, uri);
      }
      return;
    }
    customTab.intent.setPackage(packageName);
    customTab.launchUrl(activity, uri);
  }
  
  public interface FallbackListener
  {
    void onFallback(Activity activity, Uri uri);
  }
}
