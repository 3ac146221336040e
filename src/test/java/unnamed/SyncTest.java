/*
 * End-to-end tests of task sync between a local TaskSyncManager store and the loopback server that
 * the ServerTest base class runs. Each test logs in, then pushes a store's unsynced items through
 * accounts.syncTasks and reads the server's reply. openStore hands out a store on an empty
 * database, so two stores in one test act as two devices. sync turns the callback-based call into
 * a blocking one through a CompletableFuture. It waits with the inherited await until the callback
 * reports either the three server maps or an error code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class SyncTest extends ServerTest {
    /**
     * One recorder is shared by every store opened in a test, so it collects the reports of all of
     * them.
     */
    RecordingCallback callback = new RecordingCallback();

    TaskSyncManager openStore() {
        // Resetting the helper and deleting the database file are both needed before each new
        // store. Without them, the tablet store would reuse the phone's rows and the pull test
        // would prove nothing.
        DatabaseHelper.resetInstance();
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DB_NAME);
        return new TaskSyncManager(callback, RuntimeEnvironment.getApplication());
    }

    /** Sends what the store has not synced and answers the server's maps. */
    Object[] sync(TaskSyncManager store, int userId, Object[] token) throws Exception {
        // The result array holds the task, step and list maps on success, or the single error code
        // on failure. Callers tell the two apart by what sits at index 0.
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // The callback is replaced on every call, so only the latest sync can complete this
        // future.
        accounts.setTaskSyncCallback(new AccountManager.TaskSyncCallback() {
            @Override
            public void onTasksSynced(Map<Long, Task> tasks, Map<Long, TaskStep> steps, Map<Long, OnlyTaskList> lists,
                                      List<Task> clientTasks, List<TaskStep> clientSteps, List<OnlyTaskList> clientLists) {
                done.complete(new Object[]{tasks, steps, lists});
            }

            @Override
            public void onSyncFailed(String errorCode) {
                done.complete(new Object[]{errorCode});
            }
        });
        // token[0] and token[1] are the two strings returned by login, and token[2] is the user
        // id.
        accounts.syncTasks(store.getUserSyncData(userId), userId, (String) token[0], (String) token[1]);
        return await(done);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anEmptyStorePullsWhatAnotherDeviceSynced() throws Exception {
        Object[] token = login("a@b.c", "password", "secret1");
        int userId = (int) token[2];
        TaskSyncManager phone = openStore();
        phone.loadAllData(userId);
        // Task 100 has a step, a null description and SYNC_STATE_NEW, so the phone's first sync
        // pushes it together with step 500.
        Task task = TaskSyncManagerTest.task(100, "同步任务", AppConstants.DEFAULT_LIST_ID, 0, userId);
        task.setHaveStep(true);
        task.setTaskDescribe(null);
        phone.addTask(task);
        phone.syncSteps(Collections.singletonList(TaskSyncManagerTest.step(500, 100, 0, userId)), userId);
        sync(phone, userId, token);

        TaskSyncManager tablet = openStore();
        // The fresh tablet has nothing unsynced, so it sends nothing, and the reply carries
        // everything the server holds for this user.
        Object[] reply = sync(tablet, userId, token);
        tablet.mergeRemoteData((Map<Long, Task>) reply[0], (Map<Long, TaskStep>) reply[1], (Map<Long, OnlyTaskList>) reply[2], userId);
        // Marking every received item as synced is what leaves getUserSyncData empty, as asserted
        // at the end.
        tablet.markSynced(new ArrayList<>(((Map<Long, Task>) reply[0]).values()),
                new ArrayList<>(((Map<Long, TaskStep>) reply[1]).values()),
                new ArrayList<>(((Map<Long, OnlyTaskList>) reply[2]).values()), userId);
        Task pulled = tablet.getTaskList(userId, AppConstants.DEFAULT_LIST_ID).getGroupInList().get(0).getTaskInGroup().get(0);
        assertEquals("同步任务", pulled.getTaskName());
        // The null description must survive the round trip as null, not as an empty or "null"
        // string.
        assertNull(pulled.getTaskDescribe());
        assertEquals(1, tablet.getStepsOfTask(100, userId).size());
        assertTrue(tablet.getUserSyncData(userId).isEmpty());
    }

    @Test
    public void aRefusedConnectionFailsTheSync() throws Exception {
        Object[] token = login("a@b.c", "password", "secret1");
        // With the server stopped the connection is refused, and onSyncFailed delivers the network
        // error message as element 0.
        server.stop();
        assertEquals("同步失败，请检查网络连接", sync(openStore(), (int) token[2], token)[0]);
    }
}
