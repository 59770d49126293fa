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
  private static final Lock a = new ReentrantLock();
  private static y b;
  private final SharedPreferences d;
  private final Lock c = new ReentrantLock();
  
  private y(Context context)
  {
    this.d = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }
  
  // Reads the account stored for the given account id
  private final GoogleSignInAccount a(String id)
  {
    if (!TextUtils.isEmpty(id))
    {
      String str = c(b("googleSignInAccount", id));
      if (str != null) {
        try
        {
          GoogleSignInAccount account = GoogleSignInAccount.a(str);
          return account;
        }
        catch (JSONException e) {}
      }
    }
    return null;
  }
  
  // Reads the options stored for the given account id
  private final GoogleSignInOptions b(String id)
  {
    if (!TextUtils.isEmpty(id))
    {
      String str = c(b("googleSignInOptions", id));
      if (str != null) {
        try
        {
          GoogleSignInOptions options = GoogleSignInOptions.a(str);
          return options;
        }
        catch (JSONException e) {}
      }
    }
    return null;
  }
  
  // Builds a preference key of the form "prefix:id"
  private static String b(String prefix, String id)
  {
    int length = String.valueOf(prefix).length() + String.valueOf(":").length() + String.valueOf(id).length();
    return new StringBuilder(length).append(prefix).append(":").append(id).toString();
  }
  
  private final String c(String key)
  {
    this.c.lock();
    try
    {
      String str = this.d.getString(key, null);
      return str;
    }
    finally
    {
      this.c.unlock();
    }
  }
  
  private final void d(String key)
  {
    this.c.lock();
    try
    {
      this.d.edit().remove(key).apply();
      return;
    }
    finally
    {
      this.c.unlock();
    }
  }
  
  public static y a(Context context)
  {
    ai.a(context);
    a.lock();
    try
    {
      if (b == null) {
        b = new y(context.getApplicationContext());
      }
      y store = b;
      return store;
    }
    finally
    {
      a.unlock();
    }
  }
  
  public final GoogleSignInAccount a()
  {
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
    String str1 = account.k();
    String str2 = account.m();
    a(b("googleSignInAccount", str1), str2);
    String str3 = options.f();
    a(b("googleSignInOptions", str1), str3);
    a("defaultGoogleSignInAccount", str1);
  }
  
  protected final void a(String key, String value)
  {
    this.c.lock();
    try
    {
      this.d.edit().putString(key, value).apply();
      return;
    }
    finally
    {
      this.c.unlock();
    }
  }
  
  // Removes the default account id and the data stored for it
  public final void c()
  {
    String str1 = c("defaultGoogleSignInAccount");
    d("defaultGoogleSignInAccount");
    if (!TextUtils.isEmpty(str1))
    {
      d(b("googleSignInAccount", str1));
      String str2 = b("googleSignInOptions", str1);
      d(str2);
    }
  }
  
  public final void d()
  {
    this.c.lock();
    try
    {
      this.d.edit().clear().apply();
      return;
    }
    finally
    {
      this.c.unlock();
    }
  }
}
