/*
 * Stores and reads usage-trace records in six SQLite tables: trace_startup, trace_add_task,
 * trace_click_task, trace_click_list, trace_click_status and trace_click_show_type. Each insert
 * method turns a list of beans into one multi-row INSERT, runs it in a transaction on a writable
 * database from dbHelper and then closes that database. queryByUserId reads all six tables for one
 * user through the read helpers and groups the beans in a map keyed by table name. clearAll
 * empties all six tables in one transaction. Each method that opens the database reassigns the
 * shared database field and closes it before returning, so no connection is held between calls.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.tordanix.mytasklist.bean.trace.TraceAddTask;
import com.tordanix.mytasklist.bean.trace.TraceClickList;
import com.tordanix.mytasklist.bean.trace.TraceClickShowType;
import com.tordanix.mytasklist.bean.trace.TraceClickStatus;
import com.tordanix.mytasklist.bean.trace.TraceClickTask;
import com.tordanix.mytasklist.bean.trace.TraceStartup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceDao {

    /**
     * Connection shared by all methods of one instance: each opening method overwrites it and
     * closes it in its finally block, so it is only meaningful during a call.
     */
    public SQLiteDatabase database;

    /**
     * Source of readable and writable database handles, taken from CacheCleaner.getInstance in the
     * constructor.
     */
    public CacheCleaner dbHelper;

    /**
     * Set once at construction; queryByUserId declares its own userId parameter, which shadows
     * this field inside that method.
     */
    public final int userId;

    /**
     * Column lists spliced into the INSERT text, so each insert method must append its values in
     * exactly this order. The startup list has device and system before app_version and ends with
     * current_list_position, while the other five lists end with platformType,app_version.
     */
    public final String startupColumnsSql = "(user_id,offline_id,timestamp,date,device,system,app_version,platformType,current_list_position)";

    public final String addTaskColumnsSql = "(user_id,offline_id,timestamp,date,current_list_position,platformType,app_version)";

    public final String clickTaskColumnsSql = "(user_id,offline_id,timestamp,date,position,platformType,app_version)";

    public final String clickListColumnsSql = "(user_id,offline_id,timestamp,date,click_list_position,platformType,app_version)";

    public final String clickStatusColumnsSql = "(user_id,offline_id,timestamp,date,task_status,platformType,app_version)";

    public final String showTypeColumnsSql = "(user_id,offline_id,timestamp,date,show_type,platformType,app_version)";

    /**
     * Projections passed to database.query; they name the same columns as the matching Sql
     * strings, and the read helpers look each one up by name, so every column a helper reads must
     * appear here.
     */
    public final String[] startupColumns = {"user_id", "offline_id", "timestamp", "date", "device", "system", "app_version","platformType","current_list_position"};

    public final String[] addTaskColumns = {"user_id", "offline_id", "timestamp", "date", "current_list_position","platformType","app_version"};

    public final String[] clickTaskColumns = {"user_id", "offline_id", "timestamp", "date", "position","platformType","app_version"};

    public final String[] clickListColumns = {"user_id", "offline_id", "timestamp", "date", "click_list_position","platformType","app_version"};

    public final String[] clickStatusColumns = {"user_id", "offline_id", "timestamp", "date", "task_status","platformType","app_version"};

    public final String[] showTypeColumns = {"user_id", "offline_id", "timestamp", "date", "show_type","platformType","app_version"};

    /**
     * No database is opened here; each operation opens and closes its own handle.
     */
    public TraceDao(Context context, int userId) {
        dbHelper = CacheCleaner.getInstance(context);
        this.userId = userId;
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // String.valueOf turns null into the text null, so a null field is stored as the quoted
        // string 'null' rather than SQL NULL; it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * All six DELETEs run in one transaction. If any of them throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls back every delete and the exception is only printed.
     */
    public void clearAll() {
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL("DELETE FROM trace_add_task");
            database.execSQL("DELETE FROM trace_click_show_type");
            database.execSQL("DELETE FROM trace_click_list");
            database.execSQL("DELETE FROM trace_click_task");
            database.execSQL("DELETE FROM trace_click_status");
            database.execSQL("DELETE FROM trace_startup");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * A null or empty list does nothing. Otherwise one row tuple is appended per bean: the five
     * numeric fields go in bare, and platformType and appVersion are escaped and wrapped in single
     * quotes. Two beans give VALUES (1,7,100,3,0,'p','v'),(1,8,101,3,1,'p','v'), which still ends
     * with a comma.
     */
    public void insertAddTasks(List<TraceAddTask> traceAddTaskList) {
        if (traceAddTaskList != null && traceAddTaskList.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_add_task" + " " + addTaskColumnsSql + " VALUES ");
            for (TraceAddTask traceAddTask : traceAddTaskList) {
                sql.append("(").append(traceAddTask.getUserId()).append(",")
                        .append(traceAddTask.getOfflineId()).append(",")
                        .append(traceAddTask.getTimestamp()).append(",")
                        .append(traceAddTask.getDate()).append(",")
                        .append(traceAddTask.getCurrentListPosition()).append(",")
                        .append("'").append(escapeSql(traceAddTask.getPlatformType())).append("'").append(",")
                        .append("'").append(escapeSql(traceAddTask.getAppVersion())).append("'")
                        .append("),");
            }
            // Removes the comma written after the last tuple; the list is non-empty here, so that
            // comma is always present.
            sql = sql.deleteCharAt(sql.length() - 1);
            // The whole list goes in as a single statement, so a constraint violation on any row
            // rejects every row of this call.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * Same steps as insertAddTasks, writing trace_click_list with click_list_position as the
     * fifth, unquoted value; a null or empty list does nothing.
     */
    public void insertClickLists(List<TraceClickList> traceClickLists) {
        if (traceClickLists != null && traceClickLists.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_click_list" + " " + clickListColumnsSql + " VALUES ");
            for (TraceClickList traceClickList : traceClickLists) {
                sql.append("(").append(traceClickList.getUserId()).append(",")
                        .append(traceClickList.getOfflineId()).append(",")
                        .append(traceClickList.getTimestamp()).append(",")
                        .append(traceClickList.getDate()).append(",")
                        .append(traceClickList.getClickListPosition()).append(",")
                        .append("'").append(escapeSql(traceClickList.getPlatformType())).append("'").append(",")
                        .append("'").append(escapeSql(traceClickList.getAppVersion())).append("'")
                        .append("),");
            }
            // Strips the trailing comma after the last tuple, which exists because the list is
            // non-empty.
            sql = sql.deleteCharAt(sql.length() - 1);
            // A constraint failure on any tuple rolls back the whole statement, because
            // setTransactionSuccessful is then not reached.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * Writes trace_click_show_type; show_type is appended as an unquoted number in fifth place,
     * followed by the two quoted text fields.
     */
    public void insertClickShowTypes(List<TraceClickShowType> traceClickShowTypes) {
        if (traceClickShowTypes != null && traceClickShowTypes.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_click_show_type" + " " + showTypeColumnsSql + " VALUES ");
            for (TraceClickShowType traceClickShowType : traceClickShowTypes) {
                sql.append("(").append(traceClickShowType.getUserId()).append(",")
                        .append(traceClickShowType.getOfflineId()).append(",")
                        .append(traceClickShowType.getTimestamp()).append(",")
                        .append(traceClickShowType.getDate()).append(",")
                        .append(traceClickShowType.getShowType()).append(",")
                        .append("'").append(escapeSql(traceClickShowType.getPlatformType())).append("'").append(",")
                        .append("'").append(escapeSql(traceClickShowType.getAppVersion())).append("'")
                        .append("),");
            }
            // Strips the trailing comma left after the last tuple.
            sql = sql.deleteCharAt(sql.length() - 1);
            // One statement per call, so any constraint failure stores none of these rows; only
            // that exception type is caught.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * Writes trace_click_status with task_status as the fifth, unquoted value; a null or empty
     * list does nothing.
     */
    public void insertClickStatuses(List<TraceClickStatus> traceClickStatuses) {
        if (traceClickStatuses != null && traceClickStatuses.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_click_status" + " " + clickStatusColumnsSql + " VALUES ");
            for (TraceClickStatus traceClickStatus : traceClickStatuses) {
                sql.append("(").append(traceClickStatus.getUserId()).append(",")
                        .append(traceClickStatus.getOfflineId()).append(",")
                        .append(traceClickStatus.getTimestamp()).append(",")
                        .append(traceClickStatus.getDate()).append(",")
                        .append(traceClickStatus.getTaskStatus()).append(",")
                        .append("'").append(escapeSql(traceClickStatus.getPlatformType())).append("'").append(",")
                        .append("'").append(escapeSql(traceClickStatus.getAppVersion())).append("'")
                        .append("),");
            }
            // Strips the trailing comma left after the last tuple.
            sql = sql.deleteCharAt(sql.length() - 1);
            // The statement commits only if execSQL returns normally; a constraint failure leaves
            // the table unchanged.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * Writes trace_click_task with position as the fifth, unquoted value, in the order given by
     * clickTaskColumnsSql.
     */
    public void insertClickTasks(List<TraceClickTask> traceClickTasks) {
        if (traceClickTasks != null && traceClickTasks.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_click_task" + " " + clickTaskColumnsSql + " VALUES ");
            for (TraceClickTask traceClickTask : traceClickTasks) {
                sql.append("(").append(traceClickTask.getUserId()).append(",")
                        .append(traceClickTask.getOfflineId()).append(",")
                        .append(traceClickTask.getTimestamp()).append(",")
                        .append(traceClickTask.getDate()).append(",")
                        .append(traceClickTask.getPosition()).append(",")
                        .append("'").append(escapeSql(traceClickTask.getPlatformType())).append("'").append(",")
                        .append("'").append(escapeSql(traceClickTask.getAppVersion())).append("'")
                        .append("),");
            }
            // Strips the trailing comma left after the last tuple.
            sql = sql.deleteCharAt(sql.length() - 1);
            // All rows of the list commit together or, on a constraint failure, none do.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor; callers advance
     * it. Columns are found by name, so the position of each column in the projection does not
     * matter.
     */
    public final TraceAddTask readAddTask(Cursor c) {
        TraceAddTask traceAddTask = new TraceAddTask();
        traceAddTask.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceAddTask.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceAddTask.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceAddTask.setDate(c.getInt(c.getColumnIndex("date")));
        traceAddTask.setCurrentListPosition(c.getInt(c.getColumnIndex("current_list_position")));
        traceAddTask.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceAddTask.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        return traceAddTask;
    }

    /**
     * Maps the current cursor row to a TraceClickList; offline_id and timestamp are read as long
     * and the other numbers as int.
     */
    public final TraceClickList readClickList(Cursor c) {
        TraceClickList traceClickList = new TraceClickList();
        traceClickList.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceClickList.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceClickList.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceClickList.setDate(c.getInt(c.getColumnIndex("date")));
        traceClickList.setClickListPosition(c.getInt(c.getColumnIndex("click_list_position")));
        traceClickList.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceClickList.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        return traceClickList;
    }

    /**
     * Maps the current cursor row to a TraceClickShowType, reading show_type as an int.
     */
    public final TraceClickShowType readClickShowType(Cursor c) {
        TraceClickShowType traceClickShowType = new TraceClickShowType();
        traceClickShowType.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceClickShowType.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceClickShowType.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceClickShowType.setDate(c.getInt(c.getColumnIndex("date")));
        traceClickShowType.setShowType(c.getInt(c.getColumnIndex("show_type")));
        traceClickShowType.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceClickShowType.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        return traceClickShowType;
    }

    /**
     * Maps the current cursor row to a TraceClickStatus, reading task_status as an int.
     */
    public final TraceClickStatus readClickStatus(Cursor c) {
        TraceClickStatus traceClickStatus = new TraceClickStatus();
        traceClickStatus.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceClickStatus.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceClickStatus.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceClickStatus.setDate(c.getInt(c.getColumnIndex("date")));
        traceClickStatus.setTaskStatus(c.getInt(c.getColumnIndex("task_status")));
        traceClickStatus.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceClickStatus.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        return traceClickStatus;
    }

    /**
     * Maps the current cursor row to a TraceClickTask, reading position as an int.
     */
    public final TraceClickTask readClickTask(Cursor c) {
        TraceClickTask traceClickTask = new TraceClickTask();
        traceClickTask.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceClickTask.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceClickTask.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceClickTask.setDate(c.getInt(c.getColumnIndex("date")));
        traceClickTask.setPosition(c.getInt(c.getColumnIndex("position")));
        traceClickTask.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceClickTask.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        return traceClickTask;
    }

    /**
     * Maps the current cursor row to a TraceStartup. Device and system are read as strings, and
     * current_list_position is read last, matching the insert order but not depending on it.
     */
    public final TraceStartup readStartup(Cursor c) {
        TraceStartup traceStartup = new TraceStartup();
        traceStartup.setUserId(c.getInt(c.getColumnIndex("user_id")));
        traceStartup.setOfflineId(c.getLong(c.getColumnIndex("offline_id")));
        traceStartup.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        traceStartup.setDate(c.getInt(c.getColumnIndex("date")));
        traceStartup.setDevice(c.getString(c.getColumnIndex("device")));
        traceStartup.setSystem(c.getString(c.getColumnIndex("system")));
        traceStartup.setAppVersion(c.getString(c.getColumnIndex("app_version")));
        traceStartup.setPlatformType(c.getString(c.getColumnIndex("platformType")));
        traceStartup.setCurrentListPosition(c.getInt(c.getColumnIndex("current_list_position")));
        return traceStartup;
    }

    /**
     * For each of the six tables, selects the rows whose user_id equals the argument, turns them
     * into beans with the matching read helper and stores the list under the table name. A table
     * with no rows gets no key, so an empty map means no data for that user. The map holds beans
     * rather than cursors, so it stays usable after the database is closed.
     */
    public Map<String, Object> queryByUserId(int userId) {
        try {
            Map<String, Object> stringObjectMap = new HashMap<>();
            database = dbHelper.getReadableDatabase();
            // The user id is bound to the ? placeholder as a string argument rather than spliced
            // into the selection text.
            Cursor startupCursor = database.query("trace_startup", startupColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (startupCursor.getCount() > 0) {
                List<TraceStartup> traceStartups = new ArrayList<>();
                // moveToNext starts before the first row, so this loop visits every row exactly
                // once.
                while (startupCursor.moveToNext()) {
                    traceStartups.add(readStartup(startupCursor));
                }
                if (traceStartups.size() > 0) {
                    stringObjectMap.put("trace_startup", traceStartups);
                }
            }
            // Each cursor is closed before the next query opens another one.
            startupCursor.close();

            Cursor addTaskCursor = database.query("trace_add_task", addTaskColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (addTaskCursor.getCount() > 0) {
                List<TraceAddTask> traceAddTasks = new ArrayList<>();
                while (addTaskCursor.moveToNext()) {
                    traceAddTasks.add(readAddTask(addTaskCursor));
                }
                if (traceAddTasks.size() > 0) {
                    stringObjectMap.put("trace_add_task", traceAddTasks);
                }
            }
            addTaskCursor.close();

            Cursor clickTaskCursor = database.query("trace_click_task", clickTaskColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (clickTaskCursor.getCount() > 0) {
                List<TraceClickTask> traceClickTasks = new ArrayList<>();
                while (clickTaskCursor.moveToNext()) {
                    traceClickTasks.add(readClickTask(clickTaskCursor));
                }
                if (traceClickTasks.size() > 0) {
                    stringObjectMap.put("trace_click_task", traceClickTasks);
                }
            }
            clickTaskCursor.close();

            Cursor clickListCursor = database.query("trace_click_list", clickListColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (clickListCursor.getCount() > 0) {
                List<TraceClickList> traceClickLists = new ArrayList<>();
                while (clickListCursor.moveToNext()) {
                    traceClickLists.add(readClickList(clickListCursor));
                }
                if (traceClickLists.size() > 0) {
                    stringObjectMap.put("trace_click_list", traceClickLists);
                }
            }
            clickListCursor.close();

            Cursor showTypeCursor = database.query("trace_click_show_type", showTypeColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (showTypeCursor.getCount() > 0) {
                List<TraceClickShowType> traceClickShowTypes = new ArrayList<>();
                while (showTypeCursor.moveToNext()) {
                    traceClickShowTypes.add(readClickShowType(showTypeCursor));
                }
                if (traceClickShowTypes.size() > 0) {
                    stringObjectMap.put("trace_click_show_type", traceClickShowTypes);
                }
            }
            showTypeCursor.close();

            Cursor clickStatusCursor = database.query("trace_click_status", clickStatusColumns, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (clickStatusCursor.getCount() > 0) {
                List<TraceClickStatus> traceClickStatuses = new ArrayList<>();
                while (clickStatusCursor.moveToNext()) {
                    traceClickStatuses.add(readClickStatus(clickStatusCursor));
                }
                if (traceClickStatuses.size() > 0) {
                    stringObjectMap.put("trace_click_status", traceClickStatuses);
                }
            }
            clickStatusCursor.close();
            // Returned before finally runs; the finally block still closes the database.
            return stringObjectMap;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Reached only when an exception was caught above, so callers must handle null as well as
        // a map.
        return null;
    }

    /**
     * Writes trace_startup; unlike the other tables, four quoted text fields sit in the middle and
     * current_list_position is the last, unquoted value, matching startupColumnsSql.
     */
    public void insertStartups(List<TraceStartup> traceStartups) {
        if (traceStartups != null && traceStartups.size() > 0) {
            StringBuilder sql = new StringBuilder("INSERT INTO " + "trace_startup" + " " + startupColumnsSql + " VALUES ");
            for (TraceStartup traceStartup : traceStartups) {
                sql.append("(").append(traceStartup.getUserId()).append(",")
                        .append(traceStartup.getOfflineId()).append(",")
                        .append(traceStartup.getTimestamp()).append(",")
                        .append(traceStartup.getDate()).append(",")
                        .append("'").append(escapeSql(traceStartup.getDevice())).append("'").append(",")
                        .append("'").append(escapeSql(traceStartup.getSystem())).append("'").append(",")
                        .append("'").append(escapeSql(traceStartup.getAppVersion())).append("'").append(",")
                        .append("'").append(escapeSql(traceStartup.getPlatformType())).append("'").append(",")
                        .append(traceStartup.getCurrentListPosition())
                        .append("),");
            }
            // Strips the trailing comma left after the last tuple; the list is non-empty, so one
            // is always there.
            sql = sql.deleteCharAt(sql.length() - 1);
            // As in the other inserts, a constraint failure on any tuple rolls back the whole
            // list, and other exceptions propagate after the database is closed.
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(sql.toString());
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }
}
