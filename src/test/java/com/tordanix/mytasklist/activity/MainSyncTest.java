/*
 * Runs the main and login screens against the server replacement that ServerTest provides; its
 * server field records accounts, tokens, SMS codes, each user's task map and trace uploads. Each
 * test stores rows directly through TaskDao, builds an activity, and alternates clicks with
 * waitForNetwork, which pumps the main looper until OkHttp's dispatcher has no running calls.
 * Assertions then compare the local database, read through TaskDao and TraceDao, with what reached
 * the server. setUp resets the database, cache and trace singletons so that rows and traces from
 * one test never reach the next, and tearDown waits out calls still in flight.
 */
package com.tordanix.mytasklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.trace.TraceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.TaskServer;
import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.CacheCleaner;
import unnamed.DatabaseHelper;
import unnamed.DateUtils;
import unnamed.ServerTest;
import unnamed.TaskDao;
import unnamed.TraceDao;

/**
 * The main screen's sync jobs driven as a user would: moving overdue tasks to today, syncing with
 * the server replacement, logging in, and the traces saved on pause and uploaded at start.
 */
public class MainSyncTest extends ServerTest {
    /**
     * Robolectric's application context, used for SharedPreferences and for constructing the DAOs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DatabaseHelper.resetInstance();
        CacheCleaner.resetInstance();
        TraceList traces = TraceList.getInstance();
        // TraceList is an in-memory singleton that outlives each test, so every trace list is
        // emptied here.
        traces.traceStartups.clear();
        traces.traceAddTasks.clear();
        traces.traceClickTasks.clear();
        traces.traceClickLists.clear();
        traces.traceClickStatuses.clear();
        traces.traceClickShowTypes.clear();
    }

    @After
    public void tearDown() {
        // Lets any call a test started finish before the next setUp resets the singletons.
        waitForNetwork(() -> true);
    }

    @Test
    public void overdueTasksMoveToTodayFromTheTipAndFromTheHeaderAndSync() throws Exception {
        int userId = signIn("late@example.com", "password", "secret1").userId;
        // Both tasks are dated in the past, two and three days back, so the main screen treats
        // them as overdue.
        seed(101, "读书", 2, userId);
        seed(102, "跑步", 3, userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForNetwork(() -> true);
        // Advancing the clock three seconds lets delayed work run, including the overdue tip read
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The tip: choose some tasks, tick 读书 only.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.message)).getText().toString().contains("2个任务"));
        click(tip.findViewById(R.id.part_postpone));
        Dialog select = ShadowDialog.getLatestDialog();
        // The click goes to the text's parent, which is the row in the selection list.
        click((View) find(select.findViewById(R.id.rv_select_tasks), "读书").getParent());
        click(select.findViewById(R.id.select_task_confirm_button));
        assertMovedToToday(101, userId);
        // The task left unticked keeps its date, and its delay count stays 0.
        assertEquals(0, stored(102, userId).getDelayNum());

        // The header of the recent list's overdue group moves the rest.
        click(main.fragment.recentShortcut);
        // The link lives in the header of the overdue group in the recent list.
        click(find(main.fragment.taskRecyclerView, "移到今天"));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertMovedToToday(102, userId);
        // The task moved earlier is not counted again, so its delay stays at 1.
        assertEquals(1, stored(101, userId).getDelayNum());

        // Both moves reach the server, which already held the old dates.
        click(main.fragment.syncButton);
        waitForNetwork(() -> true);
        for (long id : new long[]{101, 102}) {
            // The server stores tasks by user, then under "tasks", then by task id.
            assertEquals(DateUtils.todayString(), server.userData.get(userId).get("tasks").get(id).getString("setDate"));
        }
    }

    @Test
    public void aNewLoginMergesOfflineTasksAndTheSyncButtonSendsThem() throws Exception {
        // User id 0 marks a task stored before any login.
        seed(201, "离线任务", 0, 0);
        int userId = signIn("sync@example.com", "password", "secret1").userId;
        // The newLogin flag makes the main screen offer to merge the offline tasks into the new
        // account.
        app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putBoolean("newLogin", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForNetwork(() -> true);

        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "合并"));
        // The merge moves the task from user 0 to the signed-in user instead of copying it.
        assertNull(stored(201, 0));
        assertNotNull(stored(201, userId));

        click(main.fragment.syncButton);
        waitForNetwork(() -> server.userData.get(userId).get("tasks").containsKey(201L));
        assertEquals("离线任务", server.userData.get(userId).get("tasks").get(201L).getString("taskName"));
        // Once the sync is acknowledged, the user has nothing left waiting to sync locally.
        assertTrue(new TaskDao(app, null).getUserSyncData(new String[]{String.valueOf(userId)}).isEmpty());
    }

    @Test
    public void aTaskSyncedFromAnotherDeviceReachesTheShownListOnTheUiThread() throws Exception {
        int userId = signIn("pull@example.com", "password", "secret1").userId;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForNetwork(() -> true);
        seed(302, "本机任务", 0, userId); // something to send, or the button only says all is synced
        long now = System.currentTimeMillis();
        Task other = new Task(301, "别处的任务", "", 0, AppConstants.DEFAULT_LIST_ID, 0, DateUtils.formatDate(now),
                now, now, 0, 0, false, 0, 0, "", 0, userId);
        other.setSetTime(now);
        // Places task 301 straight into the server's store, as if another device had uploaded it.
        server.userData.computeIfAbsent(userId, id -> new HashMap<>()).computeIfAbsent("tasks", k -> new HashMap<>())
                .put(301L, (JSONObject) JSON.toJSON(other));

        // performClick without idling, so the main looper's queue holds the reply's UI work until
        // the explicit idle below.
        main.fragment.syncButton.performClick();
        while (AccountManager.httpClient.dispatcher().runningCallsCount() > 0) Thread.sleep(20);
        // The reply's thread leaves the shown rows alone; the UI thread replaces them.
        assertTrue(main.fragment.taskAdapter.items.stream().noneMatch(item -> item instanceof Task && ((Task) item).getTaskId() == 301));
        // Running the queued main-thread work is what puts the pulled task into the shown rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.fragment.taskRecyclerView, "别处的任务"));
    }

    @Test
    public void loginByPasswordAndBySmsCodeStoresTheLoginAndOpensTheMainScreen() {
        LoginActivity byPassword = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(byPassword, R.id.et_login_email, "new@example.com");
        type(byPassword, R.id.et_login_password, "secret1");
        click(byPassword.findViewById(R.id.btn_login_email));
        assertOpensMain(byPassword);
        SharedPreferences login = app.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        assertEquals("new@example.com", login.getString("email", null));
        // The stored token name is the server's constant.
        assertEquals(TaskServer.TOKEN_NAME, login.getString("tokenName", null));
        assertEquals("secret1", server.accounts.get(login.getInt("userId", 0)).password);

        LoginActivity bySms = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(bySms, R.id.et_login_phone, "13912345678");
        click(bySms.findViewById(R.id.btn_login_send_code));
        // The code is known only once the server has recorded it for that number.
        waitFor(() -> server.smsCodes.containsKey("13912345678"));
        type(bySms, R.id.et_login_code, server.smsCodes.get("13912345678"));
        click(bySms.findViewById(R.id.btn_login_phone));
        assertOpensMain(bySms);
        assertEquals("13912345678", login.getString("telephone", null));
        assertEquals("13912345678", server.accounts.get(login.getInt("userId", 0)).telephone);
        // The stored token value maps, on the server, to the stored user id.
        assertEquals(server.tokens.get(login.getString("tokenValue", "")), (Integer) login.getInt("userId", 0));
        // A fresh login raises the newLogin flag that triggers the merge offer.
        assertTrue(login.getBoolean("newLogin", false));
    }

    @Test
    public void tracesSavedOnPauseAreUploadedAtTheNextStart() throws Exception {
        int userId = signIn("trace@example.com", "password", "secret1").userId;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitForNetwork(() -> true);
        // Two pauses, yet only one startup trace is saved, because there was only one start.
        first.pause().resume().pause();
        // The result is keyed by table name; the trace_startup entry holds the saved startup rows.
        List<?> saved = (List<?>) new TraceDao(app, 0).queryByUserId(userId).get("trace_startup");
        assertEquals(1, saved.size());

        // The second start uploads the saved traces and then removes them from the local table.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForNetwork(() -> uploadedStartups(userId) != null);
        assertEquals(1, uploadedStartups(userId).size());
        assertTrue(new TraceDao(app, 0).queryByUserId(userId).isEmpty());
    }

    // ---- helpers ----

    private void seed(long id, String name, int daysAgo, int userId) {
        // Counts back whole days from todayMillis and adds nine hours: daysAgo 2 gives todayMillis
        // - 2 * DAY_MILLIS + 9 h.
        long time = DateUtils.todayMillis() - daysAgo * (long) AppConstants.DAY_MILLIS + TimeUnit.HOURS.toMillis(9);
        Task task = new Task(id, name, "", 0, AppConstants.DEFAULT_LIST_ID, 0, DateUtils.formatDate(time),
                time, time, 0, 0, false, 0, 0, "", 0, userId);
        task.setSetTime(time);
        // The NEW sync state marks the task as something the next sync must send.
        task.setSyncState(AppConstants.SYNC_STATE_NEW);
        // insertTask returns a positive value when the row was stored.
        assertTrue(new TaskDao(app, null).insertTask(task) > 0);
    }

    private Task stored(long id, int userId) {
        Map<Long, Task> tasks = new TaskDao(app, null).getTaskMapForUser(new String[]{String.valueOf(userId)});
        // A null map means no tasks for that user and is treated as absent.
        return tasks == null ? null : tasks.get(id);
    }

    private void assertMovedToToday(long id, int userId) {
        Task task = stored(id, userId);
        assertEquals(DateUtils.todayString(), task.getSetDate());
        assertEquals(1, task.getDelayNum());
        assertEquals(AppConstants.SYNC_STATE_MODIFIED, task.getSyncState());
    }

    private void assertOpensMain(LoginActivity activity) {
        // The login screen opens the main screen only after the server's reply, so this polls
        // instead of checking once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself once the main screen is started.
        assertTrue(activity.isFinishing());
    }

    /** The startups of the user in the server's trace uploads, or null before any arrived. */
    private JSONArray uploadedStartups(int userId) {
        for (JSONObject upload : server.traces) {
            JSONArray startups = upload.getJSONArray("traceStartups");
            // An upload belongs to the user named in its first startup entry.
            if (startups != null && startups.getJSONObject(0).getIntValue("userId") == userId) return startups;
        }
        return null;
    }

    /** Waits until the condition holds and no OkHttp call (nor its callback) is still running. */
    private static void waitForNetwork(BooleanSupplier condition) {
        // The condition is checked first; the call count must also be zero, so callbacks still
        // running keep the wait going.
        waitFor(() -> condition.getAsBoolean() && AccountManager.httpClient.dispatcher().runningCallsCount() == 0);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs main-thread work posted by network callbacks before the condition is
            // checked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        assertNotNull(view);
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view under root showing exactly this text. */
    private static View find(View root, String text) {
        // Depth-first, returning the first match; only the matching view's own visibility is
        // checked, not its parents'.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
