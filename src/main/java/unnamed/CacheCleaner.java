/*
 * A single SQLiteOpenHelper for trace.db, built on the application context. Its onCreate makes the
 * six tables on first open. resetInstance closes and drops it, so the next getInstance opens a
 * fresh helper.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Despite its name, this opens the trace database: the six trace_* tables that TraceDao writes.
 */
public class CacheCleaner extends SQLiteOpenHelper {
    public static final String DB_NAME = "trace.db";
    /**
     * Columns shared by every table. The trailing comma and space let each table's own columns
     * follow directly.
     */
    private static final String COMMON = "user_id INTEGER, offline_id INTEGER, timestamp INTEGER, date INTEGER, ";
    private static CacheCleaner instance;

    private CacheCleaner(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized CacheCleaner getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new CacheCleaner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Synchronized together with getInstance, so a reset cannot interleave with creation.
     */
    public static synchronized void resetInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trace_startup (" + COMMON + "device TEXT, system TEXT, app_version TEXT,"
                + " platformType TEXT, current_list_position INTEGER)");
        db.execSQL("CREATE TABLE trace_add_task (" + COMMON + "current_list_position INTEGER, platformType TEXT, app_version TEXT)");
        db.execSQL("CREATE TABLE trace_click_task (" + COMMON + "position INTEGER, platformType TEXT, app_version TEXT)");
        db.execSQL("CREATE TABLE trace_click_list (" + COMMON + "click_list_position INTEGER, platformType TEXT, app_version TEXT)");
        db.execSQL("CREATE TABLE trace_click_status (" + COMMON + "task_status INTEGER, platformType TEXT, app_version TEXT)");
        db.execSQL("CREATE TABLE trace_click_show_type (" + COMMON + "show_type INTEGER, platformType TEXT, app_version TEXT)");
    }

    /**
     * There are no upgrade steps. With the version fixed at 1, this is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
