package freecash.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.b.c;

import freecash.customtabs.helper.CustomTabPackageResolver;

public class CustomTabLauncher
{
  // Opens the URI in a custom tab, or hands it to the fallback when no supporting package is found
  public static void launch(Activity activity, c customTab, Uri uri, FallbackListener fallback)
  {
    String str = CustomTabPackageResolver.resolvePackage(activity);
    if (str == null)
    {
      if (fallback != null) {
        fallback.onFallback(activity, uri);
      }
      return;
    }
    customTab.a.setPackage(str);
    customTab.a(activity, uri);
  }
  
  public static abstract interface FallbackListener
  {
    public abstract void onFallback(Activity activity, Uri uri);
  }
}
