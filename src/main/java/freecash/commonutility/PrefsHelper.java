/*
 * Typed get and set wrappers over one private preferences file, so every caller shares the same
 * store. Getters return the supplied default when the key is absent. Setters use commit, which
 * writes synchronously on the calling thread and blocks until done.
 */
package freecash.commonutility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
  public static SharedPreferences.Editor getEditor(Context context)
  {
    return getPrefs(context).edit();
  }
  
  public static boolean getBoolean(Context context, String key, boolean defaultValue)
  {
    return getPrefs(context).getBoolean(key, defaultValue);
  }
  
  public static int getInt(Context context, String key, int defaultValue)
  {
    return getPrefs(context).getInt(key, defaultValue);
  }
  
  public static SharedPreferences getPrefs(Context context)
  {
    // Each call fetches the file by name, and the platform returns the same SharedPreferences
    // object for that name.
    return context.getSharedPreferences("w4d_prefrences", Context.MODE_PRIVATE);
  }
  
  public static String getString(Context context, String key, String defaultValue)
  {
    return getPrefs(context).getString(key, defaultValue);
  }
  
  public static void setBoolean(Context context, String key, boolean value)
  {
    getEditor(context).putBoolean(key, value).commit();
  }
  
  public static void setInt(Context context, String key, int value)
  {
    getEditor(context).putInt(key, value).commit();
  }
  
  public static void setString(Context context, String key, String value)
  {
    getEditor(context).putString(key, value).commit();
    // Every string write also prints its key and value to standard output.
    System.out.println(key + "......prefvalue........" + value);
  }
}
