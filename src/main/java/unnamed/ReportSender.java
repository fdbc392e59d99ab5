/*
 * Builds report parameters and table rows from the same task fields and runs the store operations
 * the reporters use. Each of those pairs its get*Database call with release in finally, so the
 * open count stays balanced even on failure. send blocks the calling thread until the API answers.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResult;
import app.offers.util.SignedParams;

/**
 * What the reporters share: a signed report to the server, and writes to the local store that
 * the offers.store DAOs do not offer.
 */
final class ReportSender {

    private ReportSender() {
    }

    /** Sends one report; true when the server took it (code 0). */
    static boolean send(String type, String packageName, String reportId, long taskId, long adId, long stepId, int step,
                        Map<String, String> extra) {
        // The extras are copied first, so a fixed key such as type or package passed in extra is
        // overwritten by the fixed value.
        Map<String, String> params = new HashMap<>(extra);
        params.put("type", type);
        params.put("package", packageName);
        params.put("report_id", reportId == null ? "" : reportId);
        params.put("oid", String.valueOf(taskId));
        params.put("ad_id", String.valueOf(adId));
        params.put("step_id", String.valueOf(stepId));
        params.put("step", String.valueOf(step));
        try {
            // blockingFirst waits for the first emitted result. Both an error and a nonzero code
            // yield false, and the callers then keep their row for a later retry.
            ApiResult<Object> result = ApiClient.getInstance().report(SignedParams.buildSignedParams(params)).blockingFirst();
            return result.getCode() == 0;
        } catch (Exception e) {
            // Every exception, network failures included, is logged and turned into false rather
            // than thrown.
            Log.e("youmiOffersWall", "report " + type + " failed", e);
            return false;
        }
    }

    static ContentValues values(String userId, String packageName, String reportId, long taskId, long adId, long stepId, int step) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("packageName", packageName);
        // A null reportId is stored here as SQL NULL, unlike send, which sends an empty string.
        values.put("reportId", reportId);
        values.put("taskId", taskId);
        values.put("adId", adId);
        values.put("stepId", stepId);
        values.put("step", step);
        return values;
    }

    /** Inserts the row, replacing one with the same user and package. */
    static void save(String table, ContentValues values) {
        try {
            DatabaseManager.getInstance().getWritableDatabase()
                    .insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // The database is released even when the insert throws, so a failed write does not
            // leave it open for good.
            DatabaseManager.getInstance().release();
        }
    }

    static void delete(String table, String where, String... args) {
        try {
            DatabaseManager.getInstance().getWritableDatabase().delete(table, where, args);
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /** The package names of the user's rows in the table. */
    static List<String> packages(String table, String userId) {
        List<String> packages = new ArrayList<>();
        // The cursor is closed before the finally block's release runs, so the database is never
        // closed under an open cursor.
        try (Cursor cursor = DatabaseManager.getInstance().getReadableDatabase()
                .query(table, new String[] {"packageName"}, "userId=?", new String[] {userId}, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            DatabaseManager.getInstance().release();
        }
        return packages;
    }
}
