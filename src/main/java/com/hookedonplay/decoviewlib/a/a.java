/*
 * Records that setup has run and caches the display's scaled density, which stays 3.0 until
 * a(Context) is called.
 */
package com.hookedonplay.decoviewlib.a;

import android.content.Context;

public class a
{
  private static boolean a = false;
  private static float b = 3.0F;
  
  public static void a(Context context)
  {
    a = true;
    b = context.getResources().getDisplayMetrics().scaledDensity;
  }
}
