/*
 * SQLite database "bigwallet", schema version 2, holding offer installs in table bw_installs, one
 * row per package because package is UNIQUE. Rows are inserted or replaced, looked up by package
 * with LIKE, and moved from pending to credited. Each method opens the database itself and closes
 * it before returning. onUpgrade drops and recreates the table, discarding all stored rows.
 */
package freecash.commonutility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import freecash.model.InstallModel;

public class InstallDbHelper
  extends SQLiteOpenHelper
{
  private static final String TAG = InstallDbHelper.class.getSimpleName();
  
  public InstallDbHelper(Context context)
  {
    super(context, "bigwallet", null, 2);
  }
  
  public Boolean insertInstall(InstallModel install)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("offer_id", install.getOfferId());
    values.put("package", install.getPackageName());
    values.put("install_name", install.getInstallName());
    values.put("user_id", install.getUserId());
    values.put("credits", install.getCredits());
    values.put("status", install.getStatus());
    // CONFLICT_REPLACE removes any row with the same package before inserting, so a repeat install
    // overwrites it. The insert returns the new row id, or -1 on failure, so any positive id
    // counts as success.
    boolean inserted = db.insertWithOnConflict("bw_installs", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0L;
    db.close();
    return inserted;
  }
  
  public Boolean markCredited(String packageName)
  {
    SQLiteDatabase db = getWritableDatabase();
    // Only rows still 'pending' change, so a second call for the same package updates nothing and
    // returns false.
    SQLiteStatement update = db.compileStatement("UPDATE bw_installs SET status ='credited' WHERE package LIKE ? AND status LIKE 'pending'");
    update.bindString(1, String.valueOf(packageName));
    int updated = update.executeUpdateDelete();
    update.close();
    if (updated <= 0)
    {
      db.close();
      return false;
    }
    db.close();
    return true;
  }
  
  public Boolean hasPendingInstall(String packageName)
  {
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.rawQuery("SELECT * FROM bw_installs WHERE package LIKE ? AND status LIKE 'pending'", new String[] { String.valueOf(packageName) });
    // Only the row count is used: true when at least one pending row matches.
    if (cursor.getCount() <= 0)
    {
      cursor.close();
      db.close();
      return false;
    }
    cursor.close();
    db.close();
    return true;
  }
  
  // Returns the last matching row, or an empty model when none matches
  public InstallModel getInstall(String packageName)
  {
    InstallModel install = new InstallModel();
    SQLiteDatabase db = getWritableDatabase();
    try
    {
      Cursor cursor = db.rawQuery("SELECT * FROM bw_installs WHERE package LIKE ?", new String[] { String.valueOf(packageName) });
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        do
        {
          // Column indexes follow the CREATE TABLE order, from _id at 0 through status at 6.
          install.setId(cursor.getInt(0));
          install.setOfferId(cursor.getInt(1));
          install.setPackageName(cursor.getString(2));
          install.setInstallName(cursor.getString(3));
          install.setUserId(cursor.getString(4));
          install.setCredits(cursor.getInt(5));
          install.setStatus(cursor.getString(6));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    catch (Exception e)
    {
      // On a query error, the model is returned as far as it was filled, which may be empty.
      e.printStackTrace();
      Log.e("DB ERROR", e.toString());
    }
    db.close();
    return install;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // getInstall reads these columns by position, so their order must stay as written.
    db.execSQL("CREATE TABLE bw_installs(_id INTEGER PRIMARY KEY, offer_id NUMERIC, package TEXT UNIQUE, install_name TEXT, user_id TEXT, credits NUMERIC, status TEXT )");
    Log.d(TAG, "Database tables created " + "CREATE TABLE bw_installs(_id INTEGER PRIMARY KEY, offer_id NUMERIC, package TEXT UNIQUE, install_name TEXT, user_id TEXT, credits NUMERIC, status TEXT )");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Runs when the stored version is lower than 2, e.g. 1 to 2, and the installs recorded before
    // it are lost.
    db.execSQL("DROP TABLE IF EXISTS bw_installs");
    onCreate(db);
  }
}
