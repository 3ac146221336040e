/*
 * Robolectric tests of TaskSyncManager's local storage, with results read from what
 * RecordingCallback recorded. They cover storing lists, tasks and steps and loading them back
 * grouped, rejecting a duplicate task id, reordering one user's lists, and giving id-less steps
 * ids. Each test gets a new manager after DatabaseHelper.resetInstance(). The static factories
 * task, step and list build beans in SYNC_STATE_NEW with current timestamps, and SyncTest uses
 * them as well. loaded() runs a full load and then picks one list out of the reported lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;

import android.util.SparseLongArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSyncManagerTest {
    /**
     * USER + 1 stands for a second user whose data must stay untouched.
     */
    static final int USER = 7;
    RecordingCallback callback = new RecordingCallback();
    TaskSyncManager manager;

    @Before
    public void open() {
        DatabaseHelper.resetInstance();
        manager = new TaskSyncManager(callback, RuntimeEnvironment.getApplication());
    }

    static Task task(long id, String name, long listId, int status, int userId) {
        long now = System.currentTimeMillis();
        // The date string comes from the current time, so the task is filed under today's key in
        // the calendar map that the grouping test reads.
        Task task = new Task(id, name, "", status, listId, 0, DateUtils.formatDate(now), now, now,
                0, 0, false, 0, 0, "", 0, userId);
        task.setSetTime(now);
        // SYNC_STATE_NEW marks the bean as not yet synced, which is what getUserSyncData later
        // reports.
        task.setSyncState(AppConstants.SYNC_STATE_NEW);
        return task;
    }

    /**
     * The order value decides where the step sorts among its task's steps. An id of 0 is used for
     * steps that should get their own ids on save.
     */
    static TaskStep step(long id, long taskId, int order, int userId) {
        TaskStep step = new TaskStep("step " + id, taskId, userId, AppConstants.SYNC_STATE_NEW);
        step.setStepId(id);
        step.setStepOrder(order);
        return step;
    }

    static OnlyTaskList list(long id, String name, int groupType, int order, int userId) {
        long now = System.currentTimeMillis();
        return new OnlyTaskList(id, name, true, groupType, 0, order, now, now, userId, AppConstants.SYNC_STATE_NEW);
    }

    /**
     * Fails the test rather than returning null when loadAllData reported no list with this id.
     */
    TaskList loaded(long listId) {
        manager.loadAllData(USER);
        for (TaskList list : callback.lists) {
            if (list.getListId() == listId) return list;
        }
        throw new AssertionError("list " + listId + " not loaded");
    }

    @Test
    public void listsTasksAndStepsAreStoredAndLoadedBackGrouped() {
        manager.loadAllData(USER);
        // Even before anything is added, a load reports the default list first.
        assertEquals("默认分类", callback.lists.get(0).getListName());

        manager.addTaskList(list(2, "工作", AppConstants.GROUP_TYPE_STATUS, 1, USER));
        // List 2 groups by status, so these two tasks, one not due and one done, should land in
        // two groups.
        Task started = task(100, "写报告", 2, AppConstants.STATUS_NOT_DUE, USER);
        started.setHaveStep(true);
        manager.addTask(started);
        manager.addTask(task(101, "开会", 2, AppConstants.STATUS_DONE, USER));
        // callback.added holds the id of the last task that was stored.
        assertEquals(101, callback.added);
        // The steps are given with orders 2 then 1, so the load must sort them by order.
        manager.syncSteps(Arrays.asList(step(500, 100, 2, USER), step(501, 100, 1, USER)), USER);

        TaskList work = loaded(2);
        // The two lists are the default list and the work list.
        assertEquals(2, callback.lists.size());
        assertEquals(2, work.getGroupInList().size());
        assertEquals("进行中", work.getGroupInList().get(0).getGroupName());
        assertEquals("开会", work.getGroupInList().get(1).getTaskInGroup().get(0).getTaskName());
        assertEquals(2, callback.recent.get(0).getGroupInList().size());
        assertEquals(2, callback.calendar.get(DateUtils.formatDate(System.currentTimeMillis())).getGroupInList().get(0).getTaskInGroup().size());

        manager.loadStepsForUser(USER);
        List<TaskStep> steps = callback.steps.get(100L);
        // Step 501 comes first although it was given second, because its order 1 is lower.
        assertEquals(501, steps.get(0).getStepId());
        assertEquals(2, steps.size());
        // Exactly one error is expected from the whole sequence, and the message lists the errors
        // if not.
        assertTrue(callback.errors.toString(), callback.errors.size() == 1);
    }

    @Test
    public void aTaskThatIsNotStoredIsReportedAsAnError() {
        manager.addTask(task(100, "一", AppConstants.DEFAULT_LIST_ID, 0, USER));
        // -1 is a sentinel: if the duplicate were stored, added would change to 100.
        callback.added = -1;
        // Reusing id 100 is refused, and nothing is reported as added.
        manager.addTask(task(100, "重复", AppConstants.DEFAULT_LIST_ID, 0, USER));
        assertEquals(-1, callback.added);
        assertEquals("新增发生错误", callback.errors.get(0));
        // A list id that was never stored gives null rather than an empty list.
        assertNull(manager.getTaskList(USER, 99));
    }

    @Test
    public void reorderingOneUsersListsLeavesOtherUsersOrders() {
        manager.addTaskList(list(2, "工作", AppConstants.GROUP_TYPE_NONE, 1, USER));
        manager.addTaskList(list(3, "家务", AppConstants.GROUP_TYPE_NONE, 2, USER));
        manager.addTaskList(list(4, "学习", AppConstants.GROUP_TYPE_NONE, 2, USER + 1));
        // Keys 1 and 2 map to 3 and 2. User 8's list starts at order 2, so a reorder that ignored
        // the user could change it.
        SparseLongArray orders = new SparseLongArray();
        orders.put(1, 3);
        orders.put(2, 2);
        manager.updateListOrders(orders, USER);
        assertEquals(2, manager.getOnlyTaskLists(USER + 1).get(0).getOrder());
    }

    @Test
    public void stepsSavedWithoutAnIdGetTheirOwnIds() {
        // Both steps come with id 0. Finding two of them afterwards, with no error, shows that
        // each save got its own id instead of colliding on 0.
        manager.saveStep(step(0, 100, 1, USER));
        manager.saveStep(step(0, 100, 2, USER));
        assertEquals(2, manager.getStepsOfTask(100, USER).size());
        assertTrue(callback.errors.isEmpty());
    }
}
