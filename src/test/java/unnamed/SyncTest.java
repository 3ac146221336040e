package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;
import com.tordanix.mytasklist.bean.trace.TraceClickTask;
import com.tordanix.mytasklist.bean.trace.TraceStartup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class SyncTest extends ServerTest {
    RecordingCallback callback = new RecordingCallback();

    TaskSyncManager openStore() {
        DatabaseHelper.resetInstance();
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DB_NAME);
        return new TaskSyncManager(callback, RuntimeEnvironment.getApplication());
    }

    /** Sends what the store has not synced and answers the server's maps. */
    Object[] sync(TaskSyncManager store, int userId, Object[] token) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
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
        accounts.syncTasks(store.getStatistics(userId), userId, (String) token[0], (String) token[1]);
        return await(done);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void localChangesReachTheServerAndComeBackOnAnotherDevice() throws Exception {
        Object[] token = login("a@b.c", "password", "secret1");
        int userId = (int) token[2];
        TaskSyncManager phone = openStore();
        phone.loadAllData(userId);
        Task task = TaskSyncManagerTest.task(100, "同步任务", AppConstants.DEFAULT_LIST_ID, 0, userId);
        task.setHaveStep(true);
        phone.addTask(task);
        phone.syncSteps(Collections.singletonList(TaskSyncManagerTest.step(500, 100, 0, userId)), userId);

        Object[] reply = sync(phone, userId, token);
        Map<Long, Task> tasks = (Map<Long, Task>) reply[0];
        assertEquals("同步任务", tasks.get(100L).getTaskName());
        phone.mergeRemoteData(tasks, (Map<Long, TaskStep>) reply[1], (Map<Long, OnlyTaskList>) reply[2], userId);
        phone.pushUnsyncedMaps(tasks, (Map<Long, TaskStep>) reply[1], (Map<Long, OnlyTaskList>) reply[2], userId);
        assertTrue(phone.getStatistics(userId).isEmpty());

        TaskSyncManager tablet = openStore();
        reply = sync(tablet, userId, token);
        tablet.mergeRemoteData((Map<Long, Task>) reply[0], (Map<Long, TaskStep>) reply[1], (Map<Long, OnlyTaskList>) reply[2], userId);
        tablet.pushUnsynced(new ArrayList<>(((Map<Long, Task>) reply[0]).values()),
                new ArrayList<>(((Map<Long, TaskStep>) reply[1]).values()),
                new ArrayList<>(((Map<Long, OnlyTaskList>) reply[2]).values()), userId);
        assertEquals("同步任务", tablet.getTaskList(userId, AppConstants.DEFAULT_LIST_ID).getGroupInList().get(0).getTaskInGroup().get(0).getTaskName());
        assertEquals(1, tablet.getStepsOfTask(100, userId).size());
        assertTrue(tablet.getStatistics(userId).isEmpty());
    }

    @Test
    public void aNewerEditWinsAndARefusedConnectionFails() throws Exception {
        Object[] token = login("a@b.c", "password", "secret1");
        int userId = (int) token[2];
        TaskSyncManager store = openStore();
        Task task = TaskSyncManagerTest.task(100, "旧", AppConstants.DEFAULT_LIST_ID, 0, userId);
        store.addTask(task);
        sync(store, userId, token);
        task.setTaskName("新");
        task.setLastEditTime(task.getLastEditTime() + 1000);
        store.updateTask(task, false, false);
        Map<?, ?> tasks = (Map<?, ?>) sync(store, userId, token)[0];
        assertEquals("新", ((Task) tasks.get(100L)).getTaskName());

        server.stop();
        assertEquals("同步失败，请检查网络连接", sync(store, userId, token)[0]);
    }

    @Test
    public void tracesAreStoredUploadedAndCleared() throws Exception {
        TraceDao traces = new TraceDao(RuntimeEnvironment.getApplication(), 0);
        traces.clearAll();
        TraceStartup startup = new TraceStartup();
        startup.setUserId(3);
        startup.setDevice("it's a phone");
        traces.insertStartups(Collections.singletonList(startup));
        TraceClickTask click = new TraceClickTask();
        click.setUserId(3);
        click.setPosition(4);
        traces.insertClickTasks(Collections.singletonList(click));

        Map<String, Object> stored = traces.queryByUserId(3);
        assertEquals("it's a phone", ((List<TraceStartup>) stored.get("trace_startup")).get(0).getDevice());
        assertEquals(4, ((List<TraceClickTask>) stored.get("trace_click_task")).get(0).getPosition());
        assertNull(stored.get("trace_add_task"));

        CompletableFuture<Boolean> uploaded = new CompletableFuture<>();
        accounts.setTraceCallback(() -> uploaded.complete(true));
        accounts.uploadTraceData(stored);
        assertTrue(await(uploaded));
        assertEquals(4, server.traces.get(0).getJSONArray("traceClickTasks").getJSONObject(0).getIntValue("position"));

        traces.clearAll();
        assertTrue(traces.queryByUserId(3).isEmpty());
    }
}
