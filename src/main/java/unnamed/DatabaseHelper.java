/*
 * Keeps one shared open helper per process. getInstance builds it lazily from the application
 * context, and resetInstance closes it so the next getInstance opens the database file anew.
 * onCreate lays out the three tables at schema version 1.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the task database that TaskDao reads and writes: tasks, taskSteps and taskLists.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "tasks.db";
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so an activity passed in
            // is not held by the static instance.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs these statements only when the database file is first created.
        // task_id and step_id, as INTEGER PRIMARY KEY, become SQLite rowid aliases, so each must
        // be unique.
        db.execSQL("CREATE TABLE tasks (task_id INTEGER PRIMARY KEY, task_name TEXT, task_describe TEXT,"
                + " task_status INTEGER, task_list_id INTEGER, task_order INTEGER, set_time INTEGER,"
                + " set_date TEXT, create_time INTEGER, last_edit_time INTEGER, priority INTEGER,"
                + " have_step INTEGER, parent_task_id INTEGER, alert_time INTEGER, repeat_way INTEGER,"
                + " repeat_custom TEXT, delay_num INTEGER, user_id INTEGER, hide_step INTEGER,"
                + " first_finish_step INTEGER, start_time INTEGER, end_time INTEGER, sync_state INTEGER)");
        db.execSQL("CREATE TABLE taskSteps (step_id INTEGER PRIMARY KEY, step_content TEXT, step_order INTEGER,"
                + " task_id INTEGER, step_status INTEGER, create_time INTEGER, last_edit_time INTEGER,"
                + " user_id INTEGER, sync_state INTEGER)");
        // taskLists has no primary key; the UNIQUE pair lets the same list_id exist for different
        // users but rejects a second row for one list_id and user_id.
        db.execSQL("CREATE TABLE taskLists (list_id INTEGER, list_name TEXT, user_id INTEGER,"
                + " is_header_show INTEGER, group_type INTEGER, list_order INTEGER, list_icon_res INTEGER,"
                + " create_time INTEGER, last_edit_time INTEGER, sync_state INTEGER, UNIQUE (list_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
