/*
 * Reads, updates and deletes install-task rows, each keyed by the pair of user id and package
 * name. Every method borrows a database from the shared DatabaseManager and hands it back with one
 * release on every exit path. An Exception is logged and swallowed; any other Throwable is
 * rethrown after the release. No method here inserts rows.
 */
package offers.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import offers.model.InstallTaskRecord;
import unnamed.DatabaseManager;

public class InstallTaskDao {
  /**
   * Writes the report, task, ad and step fields onto the row matching the record's userId and
   * packageName. Those two keys only select the row and are never written. With no matching row
   * nothing changes, and errors are only logged, so the caller sees neither case.
   */
  public void update(InstallTaskRecord installTaskRecord) {
    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("reportId", installTaskRecord.reportId);
      contentValues.put("taskId", installTaskRecord.taskId);
      contentValues.put("adId", installTaskRecord.adId);
      contentValues.put("stepId", installTaskRecord.stepId);
      contentValues.put("step", installTaskRecord.step);
      writableDatabase.update(
          "youmi_install_task_info",
          contentValues,
          "userId=? and packageName=?",
          new String[] {installTaskRecord.userId, installTaskRecord.packageName});
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.b", e);
    } catch (Throwable t) {
      // Non-Exception throwables still release the database before propagating, so the borrow
      // taken above is not left open.
      DatabaseManager.getInstance().release();
      throw t;
    }
    // Runs after a normal finish or a logged Exception, giving the single release for those paths.
    DatabaseManager.getInstance().release();
  }

  /**
   * Removes every row for the pair; a pair with no row is a no-op.
   */
  public void delete(String userId, String packageName) {
    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
    try {
      writableDatabase.delete(
          "youmi_install_task_info", "userId=? and packageName=?", new String[] {userId, packageName});
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.b", e);
    } catch (Throwable t) {
      DatabaseManager.getInstance().release();
      throw t;
    }
    DatabaseManager.getInstance().release();
  }

  @SuppressLint({"Range"})
  public InstallTaskRecord find(String userId, String packageName) {
    // TextUtils.isEmpty treats null and "" alike, so a missing key returns null without a query.
    if ((!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName))) {
      SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
      Cursor cursor = null;
      InstallTaskRecord installTaskRecord = null;
      try {
        cursor =
            readableDatabase.query(
                "youmi_install_task_info",
                null,
                "userId=? and packageName=?",
                new String[] {userId, packageName},
                null,
                null,
                null);
        // With several matches only the first row is read; with none the result stays null.
        if (cursor.moveToFirst()) {
          installTaskRecord = new InstallTaskRecord();
          // The keys are copied from the arguments, not read back from the cursor.
          installTaskRecord.userId = userId;
          installTaskRecord.packageName = packageName;
          installTaskRecord.reportId = cursor.getString(cursor.getColumnIndex("reportId"));
          installTaskRecord.taskId = cursor.getLong(cursor.getColumnIndex("taskId"));
          installTaskRecord.adId = cursor.getLong(cursor.getColumnIndex("adId"));
          installTaskRecord.stepId = cursor.getLong(cursor.getColumnIndex("stepId"));
          installTaskRecord.step = cursor.getInt(cursor.getColumnIndex("step"));
        }
      } catch (Exception e) {
        // An exception raised after the record was created returns it with the later fields unset.
        Log.e("youmiOffersWall", "k.b", e);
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
      return installTaskRecord;
    }
    return null;
  }
}
