/*
 * Stores the signed-in account and its options as JSON strings in a private preferences file,
 * keyed per account id, and records which id is the default. Callers get the single instance
 * through a(Context). Storing writes the account JSON, then the options JSON, then the default id.
 * The public readers first read the default id and then the per-id key. Each preference read and
 * write holds the same per-instance lock.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.ai;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class y
{
  /**
   * Guards creation of the shared instance; it is separate from the per-instance lock that
   * serialises preference access.
   */
  private static final Lock instanceLock = new ReentrantLock();
  private static y instance;
  private final SharedPreferences prefs;
  private final Lock lock = new ReentrantLock();
  
  private y(Context context)
  {
    this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }
  
  // Reads the account stored for the given account id
  private final GoogleSignInAccount a(String id)
  {
    if (!TextUtils.isEmpty(id))
    {
      String json = c(b("googleSignInAccount", id));
      if (json != null) {
        try
        {
          return GoogleSignInAccount.a(json);
        }
        catch (JSONException e) {}
      }
    }
    // Reached for an empty or null id, a missing key, or stored JSON that fails to parse.
    return null;
  }
  
  // Reads the options stored for the given account id
  private final GoogleSignInOptions b(String id)
  {
    if (!TextUtils.isEmpty(id))
    {
      String json = c(b("googleSignInOptions", id));
      if (json != null) {
        try
        {
          return GoogleSignInOptions.a(json);
        }
        catch (JSONException e) {}
      }
    }
    return null;
  }
  
  // Builds a preference key of the form "prefix:id"
  private static String b(String prefix, String id)
  {
    // For prefix "googleSignInOptions" and id "42" the key is "googleSignInOptions:42".
    return prefix + ":" + id;
  }
  
  private final String c(String key)
  {
    this.lock.lock();
    try
    {
      return this.prefs.getString(key, null);
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  private final void d(String key)
  {
    this.lock.lock();
    try
    {
      // apply updates the in-memory values at once and writes to disk later, so the lock covers
      // only queuing the edit.
      this.prefs.edit().remove(key).apply();
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  public static y a(Context context)
  {
    ai.a(context);
    instanceLock.lock();
    try
    {
      if (instance == null) {
        // The application context is kept, so the instance does not hold on to a caller's
        // activity; later calls with any context get this same instance.
        instance = new y(context.getApplicationContext());
      }
      return instance;
    }
    finally
    {
      instanceLock.unlock();
    }
  }
  
  public final GoogleSignInAccount a()
  {
    // A missing default id yields null, which TextUtils.isEmpty treats as empty, so the result is
    // null.
    return a(c("defaultGoogleSignInAccount"));
  }
  
  public final GoogleSignInOptions b()
  {
    return b(c("defaultGoogleSignInAccount"));
  }
  
  final void a(GoogleSignInAccount account, GoogleSignInOptions options)
  {
    ai.a(account);
    ai.a(options);
    String id = account.k();
    // Both entries are keyed by account.k(), and the default id is written only after them.
    a(b("googleSignInAccount", id), account.m());
    a(b("googleSignInOptions", id), options.f());
    a("defaultGoogleSignInAccount", id);
  }
  
  protected final void a(String key, String value)
  {
    this.lock.lock();
    try
    {
      this.prefs.edit().putString(key, value).apply();
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  // Removes the default account id and the data stored for it
  public final void c()
  {
    String id = c("defaultGoogleSignInAccount");
    // The default id is read before its key is removed so the per-id entries can still be found;
    // with no default stored, only the default key is touched.
    d("defaultGoogleSignInAccount");
    if (!TextUtils.isEmpty(id))
    {
      d(b("googleSignInAccount", id));
      d(b("googleSignInOptions", id));
    }
  }
  
  public final void d()
  {
    this.lock.lock();
    try
    {
      // Clears every key in the file, including entries stored for ids other than the current
      // default.
      this.prefs.edit().clear().apply();
    }
    finally
    {
      this.lock.unlock();
    }
  }
}
