/*
 * Keeps, per user and package, ranTime and targetTime values together with report, task, ad and
 * step progress fields. Reads come as a per-user row count, a full table scan, a per-user package
 * list and a single keyed record. Update and delete act on the row keyed by userId and
 * packageName. Every method borrows a database from DatabaseManager and releases it once on every
 * exit. Exceptions are logged and become an empty or default result; other throwables release and
 * rethrow.
 */
package offers.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import offers.model.AppRunTimeRecord;
import unnamed.DatabaseManager;

public class RunningTimeDao {
  /**
   * Counts the user's rows; an empty userId or a logged query error gives 0.
   */
  public int countForUser(String userId) {
    if (!TextUtils.isEmpty(userId)) {
      SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
      Cursor cursor = null;
      int count = 0;
      try {
        // count(*) is an aggregate, so the cursor holds one row with the count in column 0. For a
        // user with three rows getInt(0) yields 3, and with none it yields 0.
        cursor =
            readableDatabase.query(
                "youmi_app_running_time", new String[] {"count(*)"}, "userId=?", new String[] {userId},
                null, null, null);
        if (cursor.moveToFirst()) {
          count = cursor.getInt(0);
        }
      } catch (Exception e) {
        Log.e("youmiOffersWall", "k.a", e);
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
      return count;
    }
    return 0;
  }

  /**
   * Reads every row for all users with all fields filled. An empty table yields an empty list,
   * never null.
   */
  @SuppressLint({"Range"})
  public ArrayList<AppRunTimeRecord> loadAll() {
    ArrayList<AppRunTimeRecord> records = new ArrayList<>();
    SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor =
          readableDatabase.query("youmi_app_running_time", null, null, null, null, null, null);
      // A fresh cursor sits before the first row, so moveToNext also visits row one. If reading
      // fails partway, the list keeps the rows added so far and the failing row is dropped.
      while (cursor.moveToNext()) {
        AppRunTimeRecord appRunTimeRecord = new AppRunTimeRecord();
        appRunTimeRecord.userId = cursor.getString(cursor.getColumnIndex("userId"));
        appRunTimeRecord.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        appRunTimeRecord.ranTime = cursor.getLong(cursor.getColumnIndex("ranTime"));
        appRunTimeRecord.targetTime = cursor.getLong(cursor.getColumnIndex("targetTime"));
        appRunTimeRecord.reportId = cursor.getString(cursor.getColumnIndex("reportId"));
        appRunTimeRecord.taskId = cursor.getLong(cursor.getColumnIndex("taskId"));
        appRunTimeRecord.adId = cursor.getLong(cursor.getColumnIndex("adId"));
        appRunTimeRecord.stepId = cursor.getLong(cursor.getColumnIndex("stepId"));
        appRunTimeRecord.step = cursor.getInt(cursor.getColumnIndex("step"));
        records.add(appRunTimeRecord);
      }
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.a", e);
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
    return records;
  }

  /**
   * Writes the time and progress columns onto the row matching the record's userId and
   * packageName. With no such row nothing is inserted, and the call still returns normally.
   */
  public void update(AppRunTimeRecord appRunTimeRecord) {
    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("ranTime", appRunTimeRecord.ranTime);
      contentValues.put("targetTime", appRunTimeRecord.targetTime);
      contentValues.put("reportId", appRunTimeRecord.reportId);
      contentValues.put("taskId", appRunTimeRecord.taskId);
      contentValues.put("adId", appRunTimeRecord.adId);
      contentValues.put("stepId", appRunTimeRecord.stepId);
      contentValues.put("step", appRunTimeRecord.step);
      writableDatabase.update(
          "youmi_app_running_time",
          contentValues,
          "userId=? and packageName=?",
          new String[] {appRunTimeRecord.userId, appRunTimeRecord.packageName});
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.a", e);
    } catch (Throwable t) {
      DatabaseManager.getInstance().release();
      throw t;
    }
    DatabaseManager.getInstance().release();
  }

  /**
   * Deletes the pair's row; deleting an absent pair changes nothing.
   */
  public void delete(String userId, String packageName) {
    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
    try {
      writableDatabase.delete(
          "youmi_app_running_time", "userId=? and packageName=?", new String[] {userId, packageName});
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.a", e);
    } catch (Throwable t) {
      DatabaseManager.getInstance().release();
      throw t;
    }
    DatabaseManager.getInstance().release();
  }

  @SuppressLint({"Range"})
  public AppRunTimeRecord find(String userId, String packageName) {
    // Null or empty keys return null without opening a query.
    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName)) {
      SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
      Cursor cursor = null;
      AppRunTimeRecord appRunTimeRecord = null;
      try {
        cursor =
            readableDatabase.query(
                "youmi_app_running_time",
                null,
                "userId=? and packageName=?",
                new String[] {userId, packageName},
                null,
                null,
                null);
        // Only the first match is read, and the keys are taken from the arguments.
        if (cursor.moveToFirst()) {
          appRunTimeRecord = new AppRunTimeRecord();
          appRunTimeRecord.userId = userId;
          appRunTimeRecord.packageName = packageName;
          appRunTimeRecord.ranTime = cursor.getLong(cursor.getColumnIndex("ranTime"));
          appRunTimeRecord.targetTime = cursor.getLong(cursor.getColumnIndex("targetTime"));
          appRunTimeRecord.reportId = cursor.getString(cursor.getColumnIndex("reportId"));
          appRunTimeRecord.taskId = cursor.getLong(cursor.getColumnIndex("taskId"));
          appRunTimeRecord.adId = cursor.getLong(cursor.getColumnIndex("adId"));
          appRunTimeRecord.stepId = cursor.getLong(cursor.getColumnIndex("stepId"));
          appRunTimeRecord.step = cursor.getInt(cursor.getColumnIndex("step"));
        }
      } catch (Exception e) {
        // An exception after the record is created returns it partly filled; one before that
        // leaves the result null.
        Log.e("youmiOffersWall", "k.a", e);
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
      return appRunTimeRecord;
    }
    return null;
  }

  @SuppressLint({"Range"})
  public ArrayList<AppRunTimeRecord> loadForUser(String userId) {
    ArrayList<AppRunTimeRecord> records = new ArrayList<>();
    // An empty userId returns the new empty list at once, so callers always get a list.
    if (TextUtils.isEmpty(userId)) {
      return records;
    }
    SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor =
          readableDatabase.query(
              "youmi_app_running_time",
              null,
              "userId=?",
              new String[] {userId},
              null,
              null,
              null);
      // Only packageName is read per row. The time and progress fields keep whatever a new record
      // starts with, so use find for full data.
      while (cursor.moveToNext()) {
        AppRunTimeRecord appRunTimeRecord = new AppRunTimeRecord();
        appRunTimeRecord.userId = userId;
        appRunTimeRecord.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        records.add(appRunTimeRecord);
      }
    } catch (Exception e) {
      Log.e("youmiOffersWall", "k.a", e);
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
    // After a logged error the list holds the packages read before it.
    return records;
  }
}
