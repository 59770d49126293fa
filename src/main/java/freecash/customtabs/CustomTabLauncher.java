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
    String str = CustomTabPackageResolver.resolvePackage(activity);
    if (str == null)
    {
      if (fallback != null) {
        fallback.onFallback(activity, uri);
      }
      return;
    }
    customTab.intent.setPackage(str);
    customTab.launchUrl(activity, uri);
  }
  
  public static abstract interface FallbackListener
  {
    public abstract void onFallback(Activity activity, Uri uri);
  }
}
