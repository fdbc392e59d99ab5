/*
 * Finds and updates the stored intent string and task progress for a user and package pair. Both
 * methods borrow a database from DatabaseManager and release it exactly once on every path.
 * Exceptions are logged and swallowed; other throwables release and rethrow. Rows are never
 * created here, so both methods act only on rows that already exist.
 */
package offers.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import offers.model.PackageIntentRecord;
import unnamed.DatabaseManager;

public class PackageIntentDao {
  @SuppressLint({"Range"})
  public PackageIntentRecord find(String userId, String packageName) {
    // A null or empty userId or packageName returns null without a query.
    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName)) {
      SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
      Cursor cursor = null;
      PackageIntentRecord packageIntentRecord = null;
      try {
        cursor =
            readableDatabase.query(
                "youmi_package_intent",
                null,
                "userId=? and packageName=?",
                new String[] {userId, packageName},
                null,
                null,
                null);
        // moveToFirst is false when no row is stored, and null is returned; with several matches
        // only the first is used.
        if (cursor.moveToFirst()) {
          packageIntentRecord = new PackageIntentRecord();
          packageIntentRecord.userId = userId;
          packageIntentRecord.packageName = packageName;
          // The intent is held as a plain string column, while the keys come from the arguments
          // rather than the cursor.
          packageIntentRecord.intent = cursor.getString(cursor.getColumnIndex("intent"));
          packageIntentRecord.reportId = cursor.getString(cursor.getColumnIndex("reportId"));
          packageIntentRecord.taskId = cursor.getLong(cursor.getColumnIndex("taskId"));
          packageIntentRecord.adId = cursor.getLong(cursor.getColumnIndex("adId"));
          packageIntentRecord.stepId = cursor.getLong(cursor.getColumnIndex("stepId"));
          packageIntentRecord.step = cursor.getInt(cursor.getColumnIndex("step"));
        }
      } catch (Exception e) {
        // An exception raised after the record was created returns it with the later fields unset.
        Log.e("youmiOffersWall", "k.d", e);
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
      return packageIntentRecord;
    }
    return null;
  }

  /**
   * Overwrites the intent, report, task, ad and step columns of the row matching the record's
   * userId and packageName. A missing row stays absent, and errors are only logged.
   */
  public void update(PackageIntentRecord packageIntentRecord) {
    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("intent", packageIntentRecord.intent);
      contentValues.put("reportId", packageIntentRecord.reportId);
      contentValues.put("taskId", packageIntentRecord.taskId);
      contentValues.put("adId", packageIntentRecord.adId);
      contentValues.put("stepId", packageIntentRecord.stepId);
      contentValues.put("step", packageIntentRecord.step);
      writableDatabase.update(
          "youmi_package_intent",
          contentValues,
          "userId=? and packageName=?",
          new String[] {packageIntentRecord.userId, packageIntentRecord.packageName});
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.d", e);
    } catch (Throwable t) {
      DatabaseManager.getInstance().release();
      throw t;
    }
    DatabaseManager.getInstance().release();
  }
}
