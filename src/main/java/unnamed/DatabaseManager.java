/*
 * onCreate builds the four tables on first open. onUpgrade does nothing, so raising the version
 * alone leaves the existing tables as they are. The three task tables share TASK_COLUMNS, and
 * youmi_installed_packages holds one row per user. The single instance is created lazily, with the
 * SDK object as its Context.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.youmi.overseas.android.YoumiOffersWallSdk;

/**
 * The offer wall's local store. Each get*Database call is paired with one release; the database
 * is closed when the last user releases it.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * This fragment closes each CREATE TABLE statement, so it has to come last. The primary key on
     * (userId, packageName) is what lets CONFLICT_REPLACE inserts overwrite a user's earlier row
     * for the same package.
     */
    private static final String TASK_COLUMNS = "reportId TEXT, taskId INTEGER, adId INTEGER, stepId INTEGER, step INTEGER, "
            + "PRIMARY KEY (userId, packageName))";

    private static DatabaseManager instance;
    private int openCount;

    private DatabaseManager(Context context) {
        super(context, "youmi_offers_wall.db", null, 1);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(YoumiOffersWallSdk.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE youmi_install_task_info (userId TEXT, packageName TEXT, " + TASK_COLUMNS);
        db.execSQL("CREATE TABLE youmi_package_intent (userId TEXT, packageName TEXT, intent TEXT, " + TASK_COLUMNS);
        db.execSQL("CREATE TABLE youmi_app_running_time (userId TEXT, packageName TEXT, ranTime INTEGER, targetTime INTEGER, "
                + TASK_COLUMNS);
        db.execSQL("CREATE TABLE youmi_installed_packages (userId TEXT PRIMARY KEY, packages TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Counted under the same lock as release, so the count and the close cannot interleave.
        openCount++;
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        return super.getWritableDatabase();
    }

    public synchronized void release() {
        // The openCount > 0 check keeps an extra release from pushing the count negative. Example:
        // two opens followed by three releases close once, on the second release, and the third
        // does nothing.
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }
}
