/*
 * Stores and reads tasks, task steps and task lists in a local SQLite database reached through
 * DatabaseHelper.getInstance. Single rows are written through ContentValues; batches are written
 * as SQL text with the values inlined. Each method that opens the database keeps it in the shared
 * database field, runs its statements in one transaction and ends that transaction in finally, so
 * a statement that throws rolls back everything that method did. Rows are turned into Task,
 * TaskStep and OnlyTaskList objects by readTask, readStep and readList. The sync_state column
 * links the calls: getUserSyncData collects a user's rows whose state is not 9, and markSynced
 * sets 9 on the rows passed to it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseLongArray;

import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDao {
    public Context context;
    /**
     * Obtained once in the constructor; each method asks it for a readable or writable database at
     * the start of its own call.
     */
    public DatabaseHelper dbHelper;
    /**
     * Reassigned by each method that opens the database. That method's finally block ends the
     * transaction on whatever this field holds at that moment.
     */
    public SQLiteDatabase database;
    public SessionHolder session;

    // Parenthesized column lists of the tables
    public final String taskColumnsSql = "(task_id,task_name,task_describe,task_status,task_list_id,task_order, set_time,set_date,create_time,last_edit_time,priority, have_step,parent_task_id,alert_time,repeat_way,repeat_custom,delay_num,user_id,hide_step,first_finish_step,start_time,end_time,sync_state)";
    /**
     * Same columns, in the same order, as the INSERT that insertLists builds, just as
     * taskColumnsSql matches the INSERT in insertTasks.
     */
    public final String listColumnsSql = "(list_id,list_name,user_id,is_header_show,group_type,list_order,list_icon_res,create_time,last_edit_time,sync_state)";
    /**
     * Same columns, in the same order, as the INSERT built by insertSteps and addSteps.
     */
    public final String stepColumnsSql = "(step_id,step_content,step_order,task_id,step_status,create_time,last_edit_time,user_id,sync_state)";
    /**
     * Same order as stepColumnsSql, with step_id left out.
     */
    public final String stepColumnsWithoutIdSql = "(step_content,step_order,task_id,step_status,create_time,last_edit_time,user_id,sync_state)";

    /**
     * Opens no database here. dbHelper is fetched now, and every later call gets its database from
     * it when it runs.
     */
    public TaskDao(Context context, SessionHolder session) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        this.session = session;
    }

    // Quotes a value as an SQL text literal, doubling single quotes; null gives SQL NULL
    private static String escapeQuotes(String value){
        // Example: it's becomes 'it''s', which reads back as it's.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * Sets sync_state 9 on the given tasks, steps and lists of userId, running all three updates
     * in one transaction so they succeed or fail together. Ids are written into the SQL text as
     * plain numbers. The user_id test leaves rows of other users untouched even when their ids
     * match. Because getUserSyncData skips rows whose state is 9, rows passed here drop out of its
     * next result.
     */
    public void markSynced(List<Task> tasks, List<TaskStep> steps, List<OnlyTaskList> lists, int userId){
        // Example: tasks with ids 3 and 5 and userId 2 build "UPDATE tasks SET sync_state = 9
        // WHERE task_id IN (3,5) AND user_id = 2".
        StringBuilder tasksBuilder = new StringBuilder("UPDATE tasks SET sync_state = 9 WHERE task_id IN (");
        for(Task task:tasks){
            tasksBuilder.append(task.getTaskId());
            tasksBuilder.append(",");
        }
        // Removes the comma left after the last id. It is skipped for an empty list, because it
        // would otherwise delete the opening parenthesis. An empty list leaves "IN ()", which
        // SQLite accepts as matching no row, so that table is not changed.
        if(tasks.size()>0)  tasksBuilder.deleteCharAt(tasksBuilder.length()-1);
        tasksBuilder.append(") AND user_id = "+userId);

        // Same build for steps, matched on step_id.
        StringBuilder stepsBuilder = new StringBuilder("UPDATE taskSteps SET sync_state = 9 WHERE step_id IN (");
        for(TaskStep step:steps){
            stepsBuilder.append(step.getStepId());
            stepsBuilder.append(",");
        }
        if(steps.size()>0)  stepsBuilder.deleteCharAt(stepsBuilder.length()-1);
        stepsBuilder.append(") AND user_id = "+userId);

        // Same build for lists, matched on list_id.
        StringBuilder listsBuilder = new StringBuilder("UPDATE taskLists SET sync_state = 9 WHERE list_id IN (");
        for(OnlyTaskList list:lists){
            listsBuilder.append(list.getListId());
            listsBuilder.append(",");
        }
        if(lists.size()>0)  listsBuilder.deleteCharAt(listsBuilder.length()-1);
        listsBuilder.append(") AND user_id = "+userId);
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL(tasksBuilder.toString());
            database.execSQL(stepsBuilder.toString());
            database.execSQL(listsBuilder.toString());
            // Reached only after all three statements ran. If any of them throws, the catch skips
            // this line and endTransaction undoes the earlier ones too.
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }
    }

    /**
     * Moves the lists, tasks and steps of oldUserId to newUserId in one transaction. The list
     * whose id is AppConstants.DEFAULT_LIST_ID keeps oldUserId, while its tasks and steps still
     * move. Example: oldUserId 0 and newUserId 5 give every row of user 0 the user_id 5, except
     * that one list. The ids are numbers, so they are written straight into the SQL.
     */
    public void reassignUser(int oldUserId, int newUserId){
        StringBuilder listsSql = new StringBuilder("UPDATE taskLists SET user_id = "+newUserId+" WHERE NOT list_id="+AppConstants.DEFAULT_LIST_ID+ " AND  user_id = "+oldUserId);
        StringBuilder tasksSql = new StringBuilder("UPDATE tasks SET user_id = "+newUserId+" WHERE user_id = "+oldUserId);
        StringBuilder stepsSql = new StringBuilder("UPDATE taskSteps SET user_id = "+newUserId+" WHERE user_id = "+oldUserId);
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // Lists, then tasks, then steps, all in one transaction. A failure in a later
            // statement rolls back the earlier ones, so no user is left half moved.
            database.execSQL(listsSql.toString());
            database.execSQL(tasksSql.toString());
            database.execSQL(stepsSql.toString());
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }
    }
    /**
     * Sets list_order for several lists of one user in one statement. Keys of listIdsByOrder are
     * orders and values are list ids, so each order maps to exactly one list; other lists keep
     * theirs.
     */
    public void updateListOrders(SparseLongArray listIdsByOrder, int userId){
        StringBuilder builder = new StringBuilder("UPDATE taskLists SET list_order = CASE list_id");
        for(int i=0; i<listIdsByOrder.size();i++){
            // SparseLongArray keeps its keys sorted, so keyAt walks the orders from lowest to
            // highest. get on that key returns the list id stored at the same index.
            int listOrder = listIdsByOrder.keyAt(i);
            long listId = listIdsByOrder.get(listOrder);
            builder.append(" WHEN ");
            builder.append(listId);
            builder.append(" THEN ");
            builder.append(listOrder);
        }
        // Example: {0→15, 1→7} builds "UPDATE taskLists SET list_order = CASE list_id WHEN 15 THEN
        // 0 WHEN 7 THEN 1 ELSE list_order END WHERE user_id = ?". An empty array leaves a CASE with
        // no WHEN; SQLite rejects it, the exception is printed and the transaction rolls back.
        builder.append(" ELSE list_order END WHERE user_id = ?");

        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // Only the user id is bound as an argument; the list ids and orders are already
            // numbers inside the CASE text.
            database.execSQL(builder.toString(), new Object[]{userId});
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }
    }

    /**
     * Inserts one list with the entity's own list_id and returns the new row id, cast to int.
     * Returns 0 when insertOrThrow raises SQLiteConstraintException. last_edit_time is not put, so
     * the new row takes whatever the table gives that column. Any other exception passes to the
     * caller after finally has ended the transaction without success.
     */
    public int insertList(OnlyTaskList entity){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("list_id", entity.getListId());
            values.put("list_name", entity.getListName());
            // ContentValues stores the boolean itself. The batch methods write the same field as 1
            // or 0.
            values.put("is_header_show", entity.isHeaderShow());
            values.put("group_type", entity.getGroupType());
            values.put("list_order", entity.getOrder());
            values.put("list_icon_res", entity.getDrawableResId());
            values.put("user_id", entity.getUserId());
            values.put("create_time", entity.getCreateTime());
            values.put("sync_state", entity.getSyncState());
            // insertOrThrow throws rather than returning -1, so status is either the new row id or
            // stays 0.
            status = (int)database.insertOrThrow("taskLists", null, values);
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e){
            e.printStackTrace();
        }finally {
            if(database != null)     database.endTransaction();
        }
        return status;
    }

    /**
     * Updates the list with the entity's list_id and user_id, writing only the fields that hold a
     * value, and returns the number of rows changed. It returns 0 when no row matches or a
     * constraint fails. group_type, list_order and create_time are never written here; orders
     * change through updateListOrders or updateListsBatch.
     */
    public int updateList(OnlyTaskList entity){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // A null or empty name keeps the stored name, so a list cannot be renamed to ""
            // through this method.
            if(entity.getListName() !=null && entity.getListName().length()>0)    values.put("list_name", entity.getListName());
            // Written on every call, even when nothing else changes.
            values.put("is_header_show", entity.isHeaderShow());
            // A resource id of 0 or below keeps the stored icon.
            if(entity.getDrawableResId()>0) values.put("list_icon_res", entity.getDrawableResId());
            // A zero last_edit_time leaves the stored time unchanged.
            if(entity.getLastEditTime()>0)  values.put("last_edit_time", entity.getLastEditTime());
            // Only positive states are written, so this method cannot set sync_state to 0 or to a
            // negative value.
            if(entity.getSyncState() >0)        values.put("sync_state", entity.getSyncState());

            // Both the id and the user must match. An entity with the right id but another user_id
            // changes nothing and returns 0.
            status = database.update("taskLists", values, "list_id = ? and user_id = ?", new String[]{String.valueOf(entity.getListId()), String.valueOf(entity.getUserId())});
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e){
            e.printStackTrace();
        }finally {
            if(database != null)   database.endTransaction();
        }
        return status;
    }


    /**
     * Writes a step by id. A positive id updates the row with that step_id, whatever its user. An
     * id of 0 inserts with a generated step_id and returns it as int. A negative id writes nothing
     * and returns 0.
     */
    public int saveStep(TaskStep step){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // step_id goes in first, so the update branch writes the same id back and the insert
            // branch can remove it.
            values.put("step_id", step.getStepId());
            values.put("step_content", step.getStepContent());
            values.put("step_order", step.getStepOrder());
            values.put("task_id", step.getTaskId());
            values.put("step_status", step.getStepStatus());
            values.put("create_time", step.getCreateTime());
            values.put("last_edit_time", step.getLastEditTime());
            values.put("user_id", step.getUserId());
            values.put("sync_state", step.getSyncState());
            if(step.getStepId() > 0){
                values.put("step_id", step.getStepId());
                // update returns the number of rows with that step_id, which is 0 when none
                // exists. No row is inserted in that case.
                status = database.update("taskSteps", values,"step_id=?",new String[]{String.valueOf(step.getStepId())});
            } else if(step.getStepId() ==0){
                // Without step_id SQLite generates one; 0 itself would be stored as the key.
                values.remove("step_id");
                status = (int)database.insertOrThrow("taskSteps", null, values);
            }
            // Also reached for a negative id, where no statement ran, so the committed transaction
            // is empty.
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)   database.endTransaction();
        }
        return status;
    }

    /**
     * Rewrites every column of the row with this task_id except task_id, create_time and user_id,
     * whichever user owns it. Returns the number of rows changed, or 0 when no row has that id or
     * a constraint fails. Fields that are null or 0 on task are written as they are, so a partly
     * filled Task clears the stored values.
     */
    public int updateTask(Task task){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("task_name", task.getTaskName());
            values.put("task_describe", task.getTaskDescribe());
            values.put("task_status", task.getTaskStatus());
            values.put("task_order", task.getTaskOrder());
            values.put("task_list_id", task.getTaskListId());
            values.put("set_time", task.getSetTime());
            values.put("set_date", task.getSetDate());
            values.put("last_edit_time", task.getLastEditTime());
            values.put("priority", task.getPriority());
            values.put("have_step", task.getHaveStep());
            values.put("hide_step", task.getHideStep());
            values.put("parent_task_id", task.getParentTaskId());
            values.put("alert_time", task.getAlertTime());
            values.put("repeat_way", task.getRepeatWay());
            values.put("repeat_custom", task.getRepeatCustom());
            values.put("delay_num", task.getDelayNum());
            values.put("sync_state", task.getSyncState());
            values.put("first_finish_step", task.isFirstFinishStep());
            values.put("start_time", task.getStartTime());
            values.put("end_time", task.getEndTime());
            // Matches on task_id alone, so a task of any user with that id is overwritten.
            status = database.update("tasks", values, "task_id = ?", new String[]{String.valueOf(task.getTaskId())});
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }

        return status;
    }

    /**
     * Inserts all tasks in one multi-row INSERT. The values are written into the SQL text: numbers
     * as they are, strings through escapeQuotes, booleans as 1 or 0. The values of each task must
     * follow the column list exactly. Moving a column in one place but not the other shifts every
     * value after it into the wrong column. Example: a task with id 7 and name it's begins its
     * group as (7,'it''s',...).
     */
    public void insertTasks(List<Task> tasks){
        StringBuilder builder = new StringBuilder("INSERT INTO tasks (task_id,task_name,task_describe,task_status,task_list_id,task_order, set_time,set_date,create_time,last_edit_time,priority, have_step,parent_task_id,alert_time,repeat_way,repeat_custom,delay_num,user_id,hide_step,first_finish_step,start_time,end_time,sync_state) VALUES ");

        for(Task task:tasks){
            builder.append("(");
            builder.append(task.getTaskId()); builder.append(",");
            builder.append(escapeQuotes(task.getTaskName())); builder.append(",");
            builder.append(escapeQuotes(task.getTaskDescribe())); builder.append(",");
            builder.append(task.getTaskStatus()); builder.append(",");
            builder.append(task.getTaskListId()); builder.append(",");
            builder.append(task.getTaskOrder()); builder.append(",");
            builder.append(task.getSetTime()); builder.append(",");
            builder.append(escapeQuotes(task.getSetDate())); builder.append(",");
            builder.append(task.getCreateTime()); builder.append(",");
            builder.append(task.getLastEditTime()); builder.append(",");
            builder.append(task.getPriority()); builder.append(",");
            // The boolean fields are written as 1 or 0 here, which is the same form readTask turns
            // back into booleans by testing != 0.
            builder.append((task.getHaveStep()? 1:0)); builder.append(",");
            builder.append(task.getParentTaskId()); builder.append(",");
            builder.append(task.getAlertTime()); builder.append(",");
            builder.append(task.getRepeatWay()); builder.append(",");
            builder.append(escapeQuotes(task.getRepeatCustom())); builder.append(",");
            builder.append(task.getDelayNum()); builder.append(",");
            builder.append(task.getUserId()); builder.append(",");
            builder.append((task.getHideStep()? 1:0)); builder.append(",");
            builder.append((task.isFirstFinishStep()? 1:0)); builder.append(",");
            builder.append(task.getStartTime()); builder.append(",");
            builder.append(task.getEndTime()); builder.append(",");
            builder.append(task.getSyncState());
            builder.append("),");
        }
        // Removes the comma after the last group. With an empty list it removes the space after
        // VALUES instead, leaving "... VALUES". execSQL then throws a syntax error, which is
        // printed, and nothing is inserted.
        builder.deleteCharAt(builder.length()-1);
        try{
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // A single statement, so one failing row, such as one that breaks a table constraint,
            // rejects the whole batch. The catch then skips setTransactionSuccessful.
            database.execSQL(builder.toString());
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Inserts all steps in one multi-row INSERT, with their own step_id values and content quoted
     * through escapeQuotes. It behaves the same way as insertTasks on empty lists and failing
     * rows.
     */
    public void insertSteps(List<TaskStep> steps){
        StringBuilder builder = new StringBuilder("INSERT INTO taskSteps (step_id,step_content,step_order,task_id,step_status,create_time,last_edit_time,user_id,sync_state) VALUES ");
        for(TaskStep step:steps){
            builder.append("(");
            builder.append(step.getStepId()); builder.append(",");
            builder.append(escapeQuotes(step.getStepContent())); builder.append(",");
            builder.append(step.getStepOrder()); builder.append(",");
            builder.append(step.getTaskId()); builder.append(",");
            builder.append(step.getStepStatus()); builder.append(",");
            builder.append(step.getCreateTime()); builder.append(",");
            builder.append(step.getLastEditTime()); builder.append(",");
            builder.append(step.getUserId()); builder.append(",");
            builder.append(step.getSyncState());
            builder.append("),");
        }
        // Same trailing-comma removal as in insertTasks. An empty list leaves "VALUES" with
        // nothing after it, and the statement fails.
        builder.deleteCharAt(builder.length()-1);
        try{
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL(builder.toString());
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Builds and runs the same statement as insertSteps, with the same column order, quoting and
     * empty-list behaviour.
     */
    public void addSteps(List<TaskStep> steps){
        StringBuilder builder = new StringBuilder("INSERT INTO taskSteps (step_id,step_content,step_order,task_id,step_status,create_time,last_edit_time,user_id,sync_state) VALUES ");
        for(TaskStep step:steps){
            builder.append("(");
            builder.append(step.getStepId()); builder.append(",");
            builder.append(escapeQuotes(step.getStepContent())); builder.append(",");
            builder.append(step.getStepOrder()); builder.append(",");
            builder.append(step.getTaskId()); builder.append(",");
            builder.append(step.getStepStatus()); builder.append(",");
            builder.append(step.getCreateTime()); builder.append(",");
            builder.append(step.getLastEditTime()); builder.append(",");
            builder.append(step.getUserId()); builder.append(",");
            builder.append(step.getSyncState());
            builder.append("),");
        }
        builder.deleteCharAt(builder.length()-1);
        try{
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL(builder.toString());
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Inserts all lists in one multi-row INSERT, keeping each list's own list_id. Names are quoted
     * through escapeQuotes and isHeaderShow is written as 1 or 0. An empty list fails the same way
     * as in insertTasks.
     */
    public void insertLists(List<OnlyTaskList> lists){
        StringBuilder builder = new StringBuilder("INSERT INTO taskLists (list_id,list_name,user_id,is_header_show,group_type,list_order,list_icon_res,create_time,last_edit_time,sync_state) VALUES ");
        for(OnlyTaskList taskList:lists){
            builder.append("(");
            builder.append(taskList.getListId()); builder.append(",");
            builder.append(escapeQuotes(taskList.getListName())); builder.append(",");
            builder.append(taskList.getUserId()); builder.append(",");
            builder.append((taskList.isHeaderShow()? 1:0)); builder.append(",");
            builder.append(taskList.getGroupType()); builder.append(",");
            builder.append(taskList.getOrder()); builder.append(",");
            builder.append(taskList.getDrawableResId()); builder.append(",");
            builder.append(taskList.getCreateTime()); builder.append(",");
            builder.append(taskList.getLastEditTime()); builder.append(",");
            builder.append(taskList.getSyncState());
            builder.append("),");
        }
        builder.deleteCharAt(builder.length()-1);
        try{
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL(builder.toString());
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Updates many tasks of one user in a single UPDATE. Each column gets its own CASE, with one
     * WHEN per task that picks that task's value. task_id and user_id are never changed, while
     * create_time is overwritten with the value held by each task. Does nothing for an empty list.
     */
    public void updateTasksBatch(List<Task> tasks, int userId){
        // Guards the whole build. Without it the CASE blocks would have no WHEN and the IN list
        // would be empty.
        if(tasks.size()>0){
            StringBuilder builder = new StringBuilder("UPDATE tasks SET ");
            // Example: tasks 4 named A and 9 named B, with userId 2, give "task_name = CASE WHEN
            // user_id = 2 AND task_id = 4 THEN 'A' WHEN user_id = 2 AND task_id = 9 THEN 'B' END".
            // The same pattern repeats for every column below.
            builder.append("task_name"); builder.append(" = CASE ");
            // Each CASE has no ELSE, so it yields NULL for a row that no WHEN matches. The WHERE
            // clause limits the update to this user and these ids, so each updated row matches a
            // WHEN. If the same id appears twice in tasks, SQLite takes the first matching WHEN,
            // so the earlier task's values win.
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND ");  builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                // Text values go through escapeQuotes, so a quote inside a name stays part of the
                // literal, and a null name becomes SQL NULL.
                builder.append(" THEN "); builder.append(escapeQuotes(task.getTaskName()));
            }
            builder.append(" END, ");
            builder.append("task_describe"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(escapeQuotes(task.getTaskDescribe()));
            }
            builder.append(" END, ");
            builder.append("task_status"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getTaskStatus());
            }
            builder.append(" END, ");
            builder.append("task_list_id"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getTaskListId());
            }
            builder.append(" END, ");
            builder.append("task_order"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getTaskOrder());
            }
            builder.append(" END, ");
            builder.append("set_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getSetTime());
            }
            builder.append(" END, ");
            builder.append("set_date"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(escapeQuotes(task.getSetDate()));
            }
            builder.append(" END, ");
            builder.append("create_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getCreateTime());
            }
            builder.append(" END, ");
            builder.append("last_edit_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getLastEditTime());
            }
            builder.append(" END, ");
            builder.append("priority"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getPriority());
            }
            builder.append(" END, ");
            builder.append("have_step"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                // Booleans are written as 1 or 0 so that the SQL stays numeric.
                builder.append(" THEN "); builder.append(task.getHaveStep()? 1:0);
            }
            builder.append(" END, ");
            builder.append("parent_task_id"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getParentTaskId());
            }
            builder.append(" END, ");
            builder.append("alert_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getAlertTime());
            }
            builder.append(" END, ");
            builder.append("repeat_way"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getRepeatWay());
            }
            builder.append(" END, ");
            builder.append("repeat_custom"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(escapeQuotes(task.getRepeatCustom()));
            }
            builder.append(" END, ");
            builder.append("delay_num"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getDelayNum());
            }
            builder.append(" END, ");
            builder.append("hide_step"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append((task.getHideStep()? 1:0));
            }
            builder.append(" END, ");
            builder.append("first_finish_step"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append((task.isFirstFinishStep()? 1:0));
            }
            builder.append(" END, ");
            builder.append("start_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getStartTime());
            }
            builder.append(" END, ");
            builder.append("end_time"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getEndTime());
            }
            builder.append(" END, ");
            builder.append("sync_state"); builder.append(" = CASE ");
            for(Task task: tasks){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("task_id"); builder.append(" = "); builder.append(task.getTaskId());
                builder.append(" THEN "); builder.append(task.getSyncState());
            }
            // The last CASE ends without a comma, because WHERE follows directly.
            builder.append(" END ");


            // Limits the update to this user and the listed ids, which are the same pairs the WHEN
            // clauses test. Example: tasks 4 and 9 for user 2 end with "WHERE user_id = 2 AND
            // task_id IN (4,9)".
            builder.append("WHERE "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
            builder.append(" AND "); builder.append("task_id"); builder.append(" IN (");
            for(Task task: tasks){
                builder.append(task.getTaskId());
                builder.append(",");
            }
            // Removes the comma after the last id. The list is known to be non-empty here, so this
            // character is always a comma.
            builder.deleteCharAt(builder.length()-1);
            builder.append(")");
            try{
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                // The whole batch is one statement, so if any value breaks a constraint, no task
                // is updated.
                database.execSQL(builder.toString());
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (database != null) database.endTransaction();
            }
        }

    }

    /**
     * Updates many steps of one user in a single UPDATE, in the same form as updateTasksBatch.
     * Each column has a CASE keyed on user_id and step_id, and the WHERE limits the update to this
     * user and these step ids. step_id and user_id stay as they are, while task_id can move a step
     * to another task. Does nothing for an empty list.
     */
    public void updateStepsBatch(List<TaskStep> steps, int userId){
        if(steps.size()>0){
            StringBuilder builder = new StringBuilder("UPDATE taskSteps SET ");
            builder.append("step_content"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                // Content is quoted through escapeQuotes. A null content becomes SQL NULL.
                builder.append(" THEN "); builder.append(escapeQuotes(step.getStepContent()));
            }
            builder.append(" END, ");
            builder.append("step_order"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getStepOrder());
            }
            builder.append(" END, ");
            builder.append("task_id"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getTaskId());
            }
            builder.append(" END, ");
            builder.append("step_status"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getStepStatus());
            }
            builder.append(" END, ");
            builder.append("create_time"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getCreateTime());
            }
            builder.append(" END, ");
            builder.append("last_edit_time"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getLastEditTime());
            }
            builder.append(" END, ");
            builder.append("sync_state"); builder.append(" = CASE ");
            for(TaskStep step: steps){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("step_id"); builder.append(" = "); builder.append(step.getStepId());
                builder.append(" THEN "); builder.append(step.getSyncState());
            }
            builder.append(" END ");

            // Example: steps 11 and 12 for user 3 end with "WHERE user_id = 3 AND step_id IN
            // (11,12)". Those ids are the same ones the WHEN clauses test.
            builder.append("WHERE "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
            builder.append(" AND "); builder.append("step_id"); builder.append(" IN (");
            for(TaskStep step: steps){
                builder.append(step.getStepId());
                builder.append(",");
            }
            // The list is known to be non-empty here, so this removes the trailing comma.
            builder.deleteCharAt(builder.length()-1);
            builder.append(")");
            try{
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(builder.toString());
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (database != null) database.endTransaction();
            }
        }

    }

    /**
     * Updates many lists of one user in a single UPDATE, in the same form as updateTasksBatch.
     * Each column has a CASE keyed on user_id and list_id, and the WHERE limits the update to this
     * user and these list ids. Unlike updateList, every column except list_id and user_id is
     * written, including empty names and a zero icon.
     */
    public void updateListsBatch(List<OnlyTaskList> lists, int userId){
        if(lists.size()>0){
            StringBuilder builder = new StringBuilder("UPDATE taskLists SET ");
            builder.append("list_name"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(escapeQuotes(list.getListName()));
            }
            builder.append(" END, ");
            builder.append("is_header_show"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                // Written as 1 or 0, which readList turns back into a boolean by testing != 0.
                builder.append(" THEN "); builder.append((list.isHeaderShow()? 1:0));
            }
            builder.append(" END, ");
            builder.append("group_type"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getGroupType());
            }
            builder.append(" END, ");
            builder.append("list_order"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getOrder());
            }
            builder.append(" END, ");
            builder.append("list_icon_res"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getDrawableResId());
            }
            builder.append(" END, ");
            builder.append("create_time"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getCreateTime());
            }
            builder.append(" END, ");
            builder.append("last_edit_time"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getLastEditTime());
            }
            builder.append(" END, ");
            builder.append("sync_state"); builder.append(" = CASE ");
            for(OnlyTaskList list: lists){
                builder.append(" WHEN "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
                builder.append(" AND "); builder.append("list_id"); builder.append(" = "); builder.append(list.getListId());
                builder.append(" THEN "); builder.append(list.getSyncState());
            }
            builder.append(" END ");

            builder.append("WHERE "); builder.append("user_id"); builder.append(" = "); builder.append(userId);
            builder.append(" AND "); builder.append("list_id"); builder.append(" IN (");
            for(OnlyTaskList list: lists){
                builder.append(list.getListId());
                builder.append(",");
            }
            // The list is known to be non-empty here, so this removes the trailing comma.
            builder.deleteCharAt(builder.length()-1);
            builder.append(")");
            try{
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL(builder.toString());
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (database != null) database.endTransaction();
            }
        }

    }

    /**
     * Returns the tasks where columnName equals value[0] and user_id equals value[1], skipping
     * sync_state -1. Returns null, not an empty list, when nothing matches or the query throws.
     * columnName goes into the clause text as given, so it must name a column of tasks.
     */
    public List<Task> getTasksByColumn(String columnName, String[] value){
        List<Task> tasks = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // The two placeholders are bound from value in order, so the column value must come
            // before the user id.
            cursor = database.query("tasks",taskColumns,columnName+"=? and user_id=? and sync_state <> -1",value,null,null,null);
            if(cursor.getCount()>0){
                tasks=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    tasks.add(readTask(cursor));
                }while(cursor.moveToNext());
                // Skipped when no row matches. Only reads ran, so ending the transaction without
                // success changes no data.
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The cursor is closed before the transaction ends, including when reading a row
            // throws.
            if (cursor != null) cursor.close();
            if (database != null) database.endTransaction();
        }
        return tasks;
    }

    /**
     * Returns a user's tasks whose set_time lies between two bounds, skipping sync_state -1. value
     * holds the user id, the low bound and the high bound, in that order. BETWEEN includes both
     * ends: {"2","100","200"} matches set_time 100 and 200 for user 2. Returns null when nothing
     * matches.
     */
    public List<Task> getTasksBetweenSetTime(String[] value){
        List<Task> tasks = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("tasks",taskColumns,"user_id=? and set_time between ? and ? and sync_state <> -1",value,null,null,null);
            if(cursor.getCount()>0){
                tasks=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    tasks.add(readTask(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            if (database != null) database.endTransaction();
        }
        return tasks;
    }

    /**
     * Columns every task query fetches. readTask looks each column up by name, so the order here
     * does not matter. A name dropped from this array makes getColumnIndex return -1 in readTask,
     * and the read then fails.
     */
    public final String[] taskColumns = new String[]{
            "task_id",
            "task_name",
            "task_describe",
            "task_status",
            "task_list_id",
            "task_order",
            "set_time",
            "set_date",
            "create_time",
            "last_edit_time",
            "priority",
            "have_step",
            "parent_task_id",
            "alert_time",
            "repeat_way",
            "repeat_custom",
            "delay_num",
            "user_id",
            "hide_step",
            "first_finish_step",
            "start_time",
            "end_time",
            "sync_state"
    };

    /**
     * Builds a Task from the cursor's current row. The caller must already have moved the cursor
     * onto a row, and the cursor must hold every column in taskColumns. Each value is looked up by
     * name, so the read does not depend on the column order of the query.
     */
    public final Task readTask(Cursor cursor){
        Task task = new Task();
        task.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
        task.setTaskName(cursor.getString(cursor.getColumnIndex("task_name")));
        task.setTaskDescribe(cursor.getString(cursor.getColumnIndex("task_describe")));
        task.setTaskStatus(cursor.getInt(cursor.getColumnIndex("task_status")));
        task.setTaskListId(cursor.getLong(cursor.getColumnIndex("task_list_id")));
        task.setTaskOrder(cursor.getInt(cursor.getColumnIndex("task_order")));
        task.setSetTime(cursor.getLong(cursor.getColumnIndex("set_time")));
        task.setSetDate(cursor.getString(cursor.getColumnIndex("set_date")));
        task.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        task.setLastEditTime(cursor.getLong(cursor.getColumnIndex("last_edit_time")));
        task.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        // Booleans are stored as integers. Any non-zero value reads as true, matching the 1 or 0
        // that the batch methods write.
        task.setHaveStep(cursor.getInt(cursor.getColumnIndex("have_step"))!=0);
        // Read as int, while task_id and task_list_id are read as long.
        task.setParentTaskId(cursor.getInt(cursor.getColumnIndex("parent_task_id")));
        task.setAlertTime(cursor.getLong(cursor.getColumnIndex("alert_time")));
        task.setRepeatWay(cursor.getInt(cursor.getColumnIndex("repeat_way")));
        task.setRepeatCustom(cursor.getString(cursor.getColumnIndex("repeat_custom")));
        task.setDelayNum(cursor.getInt(cursor.getColumnIndex("delay_num")));
        task.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        task.setHideStep(cursor.getInt(cursor.getColumnIndex("hide_step"))!=0);
        task.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        task.setFirstFinishStep(cursor.getInt(cursor.getColumnIndex("first_finish_step"))!=0);
        task.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        task.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        return task;
    }

    /**
     * Columns every step query fetches. readStep looks each one up by name, so every name it reads
     * must stay in this array.
     */
    public final String[] stepColumns = new String[]{
            "step_id",
            "step_content",
            "step_order",
            "task_id",
            "step_status",
            "create_time",
            "last_edit_time",
            "user_id",
            "sync_state"
    };

    /**
     * Builds a TaskStep from the cursor's current row. That row must carry every column in
     * stepColumns.
     */
    public final TaskStep readStep(Cursor cursor){
        TaskStep step = new TaskStep();
        step.setStepId(cursor.getLong(cursor.getColumnIndex("step_id")));
        step.setStepContent(cursor.getString(cursor.getColumnIndex("step_content")));
        step.setStepOrder(cursor.getInt(cursor.getColumnIndex("step_order")));
        step.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
        step.setStepStatus(cursor.getInt(cursor.getColumnIndex("step_status")));
        step.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        step.setLastEditTime(cursor.getLong(cursor.getColumnIndex("last_edit_time")));
        step.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        step.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        return step;
    }

    /**
     * Columns every list query fetches. readList looks each one up by name, so every name it reads
     * must stay in this array.
     */
    public final String[] listColumns = new String[]{
            "list_id",
            "list_name",
            "user_id",
            "is_header_show",
            "group_type",
            "list_order",
            "list_icon_res",
            "create_time",
            "last_edit_time",
            "sync_state"
    };
    /**
     * Builds an OnlyTaskList from the cursor's current row. is_header_show reads as true for any
     * non-zero integer.
     */
    public final OnlyTaskList readList(Cursor cursor){
        OnlyTaskList list = new OnlyTaskList();
        list.setListId(cursor.getLong(cursor.getColumnIndex("list_id")));
        list.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        list.setListName(cursor.getString(cursor.getColumnIndex("list_name")));
        list.setHeaderShow(cursor.getInt(cursor.getColumnIndex("is_header_show"))!=0);
        list.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
        list.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
        list.setDrawableResId(cursor.getInt(cursor.getColumnIndex("list_icon_res")));
        list.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        list.setLastEditTime(cursor.getLong(cursor.getColumnIndex("last_edit_time")));
        list.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        return list;
    }


    /**
     * Collects every task, step and list of one user whose sync_state is not 9. The results go
     * into the map under "Task", "TaskStep" and "TaskList". A key is present only when its table
     * returned rows, so a user with nothing to send gets an empty map, never null. value holds
     * just the user id, which is bound in all three queries.
     */
    public Map<String, Object> getUserSyncData(String[] value){
        Map<String, Object> values = new HashMap<>();
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // Only state 9 is left out. Rows with negative states, which the user reads below
            // filter away, are included here.
            cursor = database.query("tasks",taskColumns,"user_id=? and sync_state <> 9",value,null,null,null);
            if(cursor.getCount()>0){
                List<Task> tasks=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    tasks.add(readTask(cursor));
                }while(cursor.moveToNext());
                values.put("Task", tasks);
            }
            // Each cursor is closed before the field is pointed at the next query. The finally
            // block closes only the last one.
            cursor.close();
            cursor = database.query("taskSteps",stepColumns,"user_id=? and sync_state <> 9",value,null,null,null);
            if(cursor.getCount()>0){
                List<TaskStep> steps=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    steps.add(readStep(cursor));
                }while(cursor.moveToNext());
                values.put("TaskStep", steps);
            }
            cursor.close();
            cursor = database.query("taskLists",listColumns,"user_id=? and sync_state <> 9",value,null,null,null);
            if(cursor.getCount()>0){
                List<OnlyTaskList> lists=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    lists.add(readList(cursor));
                }while(cursor.moveToNext());
                values.put("TaskList", lists);
            }
            // If any of the three queries throws, this is skipped. The map still holds the entries
            // added before the failure.
            database.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return values;
    }

    /**
     * Returns a user's tasks except those with sync_state -1, in no set order, or null when there
     * are none. value holds just the user id.
     */
    public List<Task> getTasksForUser(String[] value){
        List<Task> tasks = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("tasks",taskColumns,"user_id=? and sync_state <> -1",value,null,null,null);
            if(cursor.getCount()>0){
                tasks=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    tasks.add(readTask(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return tasks;
    }

    /**
     * Returns a user's steps except those with sync_state -1 or -2, or null when there are none.
     * value holds just the user id.
     */
    public List<TaskStep> getStepsForUser(String[] value){
        List<TaskStep> steps = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("taskSteps",stepColumns,"user_id=? and sync_state <> -1 and sync_state <> -2",value,null,null,null);
            if(cursor.getCount()>0){
                steps=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    steps.add(readStep(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return steps;
    }

    /**
     * Maps task_id to Task for each task of the user, with no sync_state filter, so rows in any
     * state are included. Returns null when the user has no tasks. value holds just the user id.
     */
    public Map<Long, Task> getTaskMapForUser(String[] value){
        Map<Long, Task> tasks = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("tasks",taskColumns,"user_id=?",value,null,null,null);
            if(cursor.getCount()>0){
                tasks=new HashMap<>();
                cursor.moveToFirst();
                do{
                    // readTask runs twice on the same row: once for the key and once for the
                    // stored value. Both calls read identical data.
                    tasks.put(readTask(cursor).getTaskId(), readTask(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return tasks;
    }

    /**
     * Maps step_id to TaskStep for each step of the user, in any sync_state. Returns null when
     * there are none. As in getTaskMapForUser, each row is read twice, once for the key and once
     * for the value.
     */
    public Map<Long, TaskStep> getStepMapForUser(String[] value){
        Map<Long, TaskStep> steps = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("taskSteps",stepColumns,"user_id=?",value,null,null,null);
            if(cursor.getCount()>0){
                steps=new HashMap<>();
                cursor.moveToFirst();
                do{
                    steps.put(readStep(cursor).getStepId(), readStep(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return steps;
    }

    /**
     * Returns the steps of one task for one user, sorted by step_order ascending, or null when
     * there are none. value holds the user id and then the task id, matching the order of the
     * placeholders.
     */
    public List<TaskStep> getTaskSteps(String[] value){
        List<TaskStep> results = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // sync_state > -1 already leaves out -1, -2 and every other negative state.
            cursor = database.query("taskSteps",stepColumns,"user_id=? and task_id=? and sync_state > -1 and sync_state <> -2",value,null,null,"step_order");
            if(cursor.getCount()>0){
                results=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    results.add(readStep(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return results;
    }
    /**
     * Returns a user's lists with sync_state 0 or above, sorted by list_order ascending, or null
     * when there are none. value holds just the user id.
     */
    public List<OnlyTaskList> getListsForUser(String[] value){
        List<OnlyTaskList> results = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.query("taskLists",listColumns,"user_id=? and sync_state > -1",value,null,null,"list_order");
            if(cursor.getCount()>0){
                results=new ArrayList<>();
                cursor.moveToFirst();
                do{
                    results.add(readList(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return results;
    }

    /**
     * Maps list_id to OnlyTaskList for each list of the user, in any sync_state. Returns null when
     * there are none.
     */
    public Map<Long, OnlyTaskList> getListMapForUser(String[] value){
        Map<Long, OnlyTaskList> results = null;
        Cursor cursor = null;
        try{
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // The ORDER BY does not carry into the HashMap, whose iteration order has no relation
            // to list_order.
            cursor = database.query("taskLists",listColumns,"user_id=?",value,null,null,"list_order");
            if(cursor.getCount()>0){
                results=new HashMap<>();
                cursor.moveToFirst();
                do{
                    results.put(readList(cursor).getListId(), readList(cursor));
                }while(cursor.moveToNext());
                database.setTransactionSuccessful();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){cursor.close();}
            if (database != null) database.endTransaction();
        }
        return results;
    }

    /**
     * Inserts one task with all of its fields, task_id included, and returns the new row id cast
     * to int. Returns 0 when insertOrThrow raises SQLiteConstraintException. Other exceptions pass
     * to the caller after finally has ended the transaction without success.
     */
    public int insertTask(Task task){
        int status = 0;
        try {

            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("task_name", task.getTaskName());
            values.put("task_id", task.getTaskId());
            values.put("task_describe", task.getTaskDescribe());
            values.put("task_status", task.getTaskStatus());
            values.put("task_order", task.getTaskOrder());
            values.put("task_list_id", task.getTaskListId());
            values.put("set_time", task.getSetTime());
            values.put("set_date", task.getSetDate());
            values.put("create_time", task.getCreateTime());
            values.put("last_edit_time", task.getLastEditTime());
            values.put("priority", task.getPriority());
            values.put("have_step", task.getHaveStep());
            values.put("parent_task_id", task.getParentTaskId());
            values.put("alert_time", task.getAlertTime());
            values.put("repeat_way", task.getRepeatWay());
            values.put("repeat_custom", task.getRepeatCustom());
            values.put("delay_num", task.getDelayNum());
            values.put("user_id", task.getUserId());
            values.put("hide_step", task.getHideStep());
            values.put("sync_state", task.getSyncState());
            values.put("first_finish_step", task.isFirstFinishStep());
            values.put("start_time", task.getStartTime());
            values.put("end_time", task.getEndTime());
            // insertOrThrow throws instead of returning -1, so status is either the row id or the
            // initial 0.
            status = (int)database.insertOrThrow("tasks", null, values);
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e){
            e.printStackTrace();
        }finally {
            if(database != null)   database.endTransaction();
        }
        return status;
    }

    /**
     * Sets AppConstants.SYNC_STATE_SKIPPED on up to twenty tasks by id, for any user. Returns the number
     * of rows changed, 0 on failure.
     */
    public int markTasksPendingSync(String[] values){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_state", AppConstants.SYNC_STATE_SKIPPED);
            // There are exactly twenty placeholders. A shorter array leaves the remaining ones
            // unbound, so they are NULL and match nothing. A longer array makes the binding throw;
            // the catch prints that and the method returns 0.
            status = database.update("tasks", contentValues, "task_id IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)   database.endTransaction();
        }
        return status;
    }

    /**
     * Sets AppConstants.SYNC_STATE_SKIPPED on up to twenty lists by id, for any user.
     */
    public int markListsPendingSync(String[] values){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_state", AppConstants.SYNC_STATE_SKIPPED);
            // Returns the number of lists changed, or 0 when none match or the update throws.
            // Fewer than twenty ids leave the remaining placeholders NULL, and they match nothing.
            status = database.update("taskLists", contentValues, "list_id IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }
        return status;
    }

    /**
     * values holds the user id then one step id; exactly that one step gets
     * AppConstants.SYNC_STATE_STEP_SKIPPED.
     */
    public int markStepsDeleted(String[] values){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_state", AppConstants.SYNC_STATE_STEP_SKIPPED);
            // Returns 1 when the pair matches a row, or 0 when it matches nothing or the update
            // throws.
            status = database.update("taskSteps", contentValues, "user_id = ? and step_id = ?", values);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)  database.endTransaction();
        }
        return status;
    }

    /**
     * values holds the user id then a task id; every step of that task gets
     * AppConstants.SYNC_STATE_SKIPPED.
     */
    public int markStepsPendingSync(String[] values){
        int status = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_state", AppConstants.SYNC_STATE_SKIPPED);
            // Returns the number of steps changed, which is 0 for a task with no steps of that
            // user or when the update throws.
            status = database.update("taskSteps", contentValues, "user_id = ? and task_id = ?", values);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(database != null)    database.endTransaction();
        }
        return status;
    }

}
