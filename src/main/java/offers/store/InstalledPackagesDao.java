/*
 * Looks up the stored packages string for one user and releases the shared database borrow on
 * every exit path.
 */
package offers.store;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import unnamed.DatabaseManager;

public class InstalledPackagesDao {
  @SuppressLint({"Range"})
  public String findPackages(String userId) {
    // Unlike the keyed lookups in the other DAOs, userId is not checked for emptiness before
    // querying.
    SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
    Cursor cursor = null;
    String packages = null;
    try {
      cursor =
          readableDatabase.query(
              "youmi_installed_packages", new String[] {"packages"}, "userId=?",
              new String[] {userId}, null, null, null);
      // Only the first row's packages column is read; no row, or a logged query error, leaves the
      // result null.
      if (cursor.moveToFirst()) {
        packages = cursor.getString(cursor.getColumnIndex("packages"));
      }
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.c", e);
    } catch (Throwable t) {
      if (cursor != null) {
        cursor.close();
      }
      DatabaseManager.getInstance().release();
      throw t;
    }
    if (cursor != null) {
      cursor.close();
    }
    DatabaseManager.getInstance().release();
    return packages;
  }
}
