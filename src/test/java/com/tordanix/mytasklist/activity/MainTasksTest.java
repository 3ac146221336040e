/*
 * Robolectric tests that launch MainActivity on a reset database and act only through its real
 * views: they tap buttons, type into the task editor, tap a day cell in the date picker, set the
 * time picker and click the confirm buttons. After every action the main looper is advanced, so
 * posted work and chained dialogs settle before the next step. Results are read back in two
 * places: the fragment's taskRepository through stored, and the laid-out RecyclerView rows through
 * row. Reminder requests are read as the last intent the app passed to startService, which
 * lastService drains from the shadow application. addTask builds on openEditor and fill, and saves
 * with the steps button.
 */
package com.tordanix.mytasklist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.haibin.calendarview.CalendarView;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.AppConstants;
import unnamed.CalendarTaskFragment;
import unnamed.DatabaseHelper;
import unnamed.DateUtils;
import unnamed.TaskListAdapter;

/** Drives the main screen as a user would: the add button, the task editor, the rows and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainTasksTest {
    /**
     * Set in launch and replaced in the status-dialog test after showFragment, so the helpers
     * always read the fragment that is on screen.
     */
    CalendarTaskFragment fragment;
    /**
     * Shadow of the application: it records the services the app starts and the popup windows it
     * shows, and grants permissions.
     */
    ShadowApplication app;

    @Before
    public void launch() {
        // The database singleton is reset before the activity is built, so the activity opens its
        // store afresh for each test.
        DatabaseHelper.resetInstance();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before the activity is built, so any permission check made while it starts up
        // already sees them.
        app.grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // setup() runs the activity through create, start and resume, so the fragment's views
        // exist by the time they are tapped.
        fragment = Robolectric.buildActivity(MainActivity.class).setup().get().fragment;
        idle();
    }

    @Test
    public void addsATaskWithAllItsFieldsAndRequestsItsReminder() {
        // A second list is created first; userLists index 0 holds the default list, so the new
        // list is the one checked at index 1 below.
        tap(fragment.addListButton);
        Dialog listDialog = ShadowDialog.getLatestDialog();
        ((EditText) listDialog.findViewById(R.id.et_new_list_name)).setText("工作");
        click(listDialog, R.id.tv_dialog_rename_btn_confirm);
        Dialog editor = openEditor();
        long alertTime = fill(editor, "买菜", "洗菜", "切菜");
        // tap_list opens a popup whose ListView shows the list names; the loop clicks the row
        // whose text matches the new list.
        click(editor, R.id.tap_list);
        ListView menu = (ListView) app.getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals("工作")) menu.performItemClick(null, i, 0);
        }
        idle();
        // The steps button is the editor's save action; nothing is stored before it is clicked.
        click(editor, R.id.steps_button);

        Task task = stored("买菜");
        assertEquals(fragment.userLists.get(1).getListId(), task.getTaskListId());
        assertEquals("备注", task.getTaskDescribe());
        assertEquals(2, task.getPriority());
        assertEquals(DateUtils.formatDate(alertTime), task.getSetDate());
        assertEquals(alertTime, task.getAlertTime());
        // contents puts a comma after each step, so the two steps read back in order as "洗菜,切菜,".
        assertEquals("洗菜,切菜,", contents(fragment.taskRepository.getStepsOfTask(task.getTaskId(), 0)));
        // lastService drains every queued service intent and returns the newest, so this is the
        // request started by the save.
        Intent reminder = lastService();
        assertEquals("setAlarm", reminder.getStringExtra("flag"));
        assertEquals(alertTime, reminder.getLongExtra("time", 0));
        assertEquals("买菜", reminder.getStringExtra("taskName"));
    }

    @Test
    public void tappingATaskOpensItsValuesAndSavesTheChanges() {
        long alertTime = addTask("买菜", "洗菜");
        // Tapping the row opens the editor already filled with the stored values.
        tap(row("买菜").rowLayout);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("买菜", text(editor, R.id.thing_name));
        assertEquals("备注", text(editor, R.id.note_edit));
        // pre_task is still selected because fill clicked it when the task was created.
        assertTrue(editor.findViewById(R.id.pre_task).isSelected());
        EditText step = editor.findViewById(R.id.et_custom_step_name);
        assertEquals("洗菜", step.getText().toString());
        type(editor, R.id.thing_name, "买水果");
        // next_task switches to the next priority, which is stored below as 3.
        click(editor, R.id.next_task);
        step.setText("洗水果");
        click(editor, R.id.steps_button);

        Task task = stored("买水果");
        assertEquals(3, task.getPriority());
        assertEquals(alertTime, task.getAlertTime());
        assertEquals("洗水果,", contents(fragment.taskRepository.getStepsOfTask(task.getTaskId(), 0)));
        assertNotNull(row("买水果"));
        // Renaming changes the same task instead of adding one, so the old title is no longer
        // stored.
        assertNull(stored("买菜"));
    }

    @Test
    public void checkingStepsSavesThemAndCheckingAllFinishesTheTask() {
        addTask("买菜", "洗菜", "切菜");
        // Drains the setAlarm started by the save, so later calls see only intents started by the
        // checkbox taps.
        lastService();
        tap(row("买菜").stepsContainer.getChildAt(0).findViewById(R.id.step_item_checkBox));
        Task task = stored("买菜");
        // After one of two steps is checked, that step is stored with status 1 while the task
        // stays at status 0.
        assertEquals(1, fragment.taskRepository.getStepsOfTask(task.getTaskId(), 0).get(0).getStepStatus());
        assertEquals(0, task.getTaskStatus());
        // The row is looked up again instead of reused, so the tap reaches whichever holder shows
        // the task now.
        tap(row("买菜").stepsContainer.getChildAt(1).findViewById(R.id.step_item_checkBox));
        assertEquals(AppConstants.STATUS_DONE, stored("买菜").getTaskStatus());
        assertEquals("cancelAlarm", lastService().getStringExtra("flag"));
    }

    @Test
    public void theStatusDialogSetsEachStatusAndMovesTheReminder() throws Exception {
        long alertTime = addTask("买菜");
        lastService();
        // A fresh screen: the reminder must come from the task itself, not from the last save.
        MainActivity activity = (MainActivity) fragment.requireActivity();
        activity.showFragment();
        fragment = activity.fragment;
        idle();
        // rows and statuses are paired by index; the first two tap targets should add a reminder
        // again and the last two should cancel it.
        int[] rows = {R.id.status_conducting_layout, R.id.status_not_started_layout,
                R.id.status_finished_layout, R.id.status_cancelled_layout};
        int[] statuses = {AppConstants.STATUS_NOT_DUE, 0, AppConstants.STATUS_DONE, AppConstants.STATUS_ENDED};
        for (int i = 0; i < rows.length; i++) {
            long lastEdit = stored("买菜").getLastEditTime();
            // Sleeping 2 ms moves the clock on, so the edit time saved by this tap can be strictly
            // greater than lastEdit.
            Thread.sleep(2);
            // Tapping the row's action area opens the status dialog.
            tap(row("买菜").actionContainer);
            click(ShadowDialog.getLatestDialog(), rows[i]);
            assertEquals(statuses[i], stored("买菜").getTaskStatus());
            // A newer edit time is what lets the change win both sync merges.
            assertTrue(stored("买菜").getLastEditTime() > lastEdit);
            Intent reminder = lastService();
            // Going back to started or not started re-adds the reminder at the task's own alert
            // time; finishing and cancelling drop it.
            assertEquals(i < 2 ? "setAlarm" : "cancelAlarm", reminder.getStringExtra("flag"));
            // Only a setAlarm carries a time, so the time is checked just for the first two
            // statuses.
            if (i < 2) assertEquals(alertTime, reminder.getLongExtra("time", 0));
        }
    }

    @Test
    public void swipingRightFinishesATaskAndSwipingLeftDeletesItOnceConfirmed() throws Exception {
        addTask("买菜");
        addTask("做饭");
        // Drains the setAlarm intents from both saves, so the next check sees only the intent
        // started by the swipe.
        lastService();
        swipe("买菜", ItemTouchHelper.RIGHT);
        assertEquals(AppConstants.STATUS_DONE, stored("买菜").getTaskStatus());
        assertEquals("cancelAlarm", lastService().getStringExtra("flag"));
        swipe("做饭", ItemTouchHelper.LEFT);
        // A left swipe only asks for confirmation; the task is deleted once the dialog's 删除 button
        // is clicked.
        clickText(ShadowDialog.getLatestDialog(), "删除");
        assertNull(stored("做饭"));
        assertNull(row("做饭"));
        // Only the confirmed task is removed; the finished task still has its row.
        assertNotNull(row("买菜"));
        assertEquals("cancelAlarm", lastService().getStringExtra("flag"));
    }

    @Test
    public void anUnsavedNewTaskComesBackAsADraft() {
        Dialog editor = openEditor();
        long alertTime = fill(editor, "买菜", "洗菜");
        String date = text(editor, R.id.dateText);
        // Back closes the editor without the steps button, so nothing is saved yet.
        editor.onBackPressed();
        idle();
        assertFalse(editor.isShowing());
        // Opening the editor again must show the typed values, the chosen priority, date and first
        // step.
        Dialog again = openEditor();
        assertEquals("买菜", text(again, R.id.thing_name));
        assertEquals("备注", text(again, R.id.note_edit));
        assertTrue(again.findViewById(R.id.pre_task).isSelected());
        assertEquals(date, text(again, R.id.dateText));
        assertEquals("洗菜", text(again, R.id.et_custom_step_name));
        // Saving the draft must keep the alert time that was chosen before the editor was closed.
        click(again, R.id.steps_button);
        assertEquals(alertTime, stored("买菜").getAlertTime());
    }

    /**
     * Opens the editor, fills it and saves; returns the alert time that fill chose.
     */
    private long addTask(String title, String... steps) {
        Dialog editor = openEditor();
        long alertTime = fill(editor, title, steps);
        click(editor, R.id.steps_button);
        return alertTime;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, so the
     * equals check clicks only exact labels.
     */
    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) view.performClick();
        }
        idle();
    }

    /** The shown row of the task with this title, or null. */
    private TaskListAdapter.TaskHolder row(String title) {
        // items holds tasks and other entries; only Task entries are compared by name, and the
        // first match wins.
        List<Object> items = fragment.taskAdapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Task && ((Task) items.get(i)).getTaskName().equals(title)) {
                // The holder is looked up at position i + 1, one past the item's index in items;
                // findViewHolderForAdapterPosition returns null when that row is not laid out.
                return (TaskListAdapter.TaskHolder) fragment.taskRecyclerView.findViewHolderForAdapterPosition(i + 1);
            }
        }
        return null;
    }

    /** The stored (not deleted) task with this title, or null. */
    private Task stored(String title) {
        // The first stored task with this name wins, so tests keep titles unique.
        for (Task task : fragment.taskRepository.getOfflineTasks()) {
            if (task.getTaskName().equals(title)) return task;
        }
        return null;
    }

    /** What ItemTouchHelper does once a row is swiped away: hands its view holder to the attached callback. */
    private void swipe(String title, int direction) throws Exception {
        // Takes the swipe callback attached to the RecyclerView through the helper in
        // MainListsTest, then runs what it posts.
        MainListsTest.attachedCallback(fragment.taskRecyclerView).onSwiped(row(title), direction);
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void click(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        EditText edit = dialog.findViewById(id);
        // Focus is moved to the field before the text is set, as a user's tap would.
        edit.requestFocus();
        edit.setText(text);
    }

    private Dialog openEditor() {
        tap(fragment.addTaskButton);
        // The dialog shown by the add button is the editor.
        return ShadowDialog.getLatestDialog();
    }

    /** Types title, note and steps, picks medium priority and the day after tomorrow at 09:30; answers that alert time. */
    private long fill(Dialog editor, String title, String... steps) {
        type(editor, R.id.thing_name, title);
        type(editor, R.id.note_edit, "备注");
        // pre_task is the medium priority, stored as 2.
        click(editor, R.id.pre_task);
        // add_steps is clicked once before the loop and once after each typed step; with no steps
        // it is clicked just once.
        click(editor, R.id.add_steps);
        for (String step : steps) {
            type(editor, R.id.steps_edit, step);
            click(editor, R.id.add_steps);
        }
        // The date dialog opens on top of the editor; its remind row then opens the time dialog on
        // top of it.
        click(editor, R.id.amtImage);
        Dialog dates = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        tapDay(dates.findViewById(R.id.calendar_date_picker), day);
        click(dates, R.id.remind_layout);
        Dialog times = ShadowDialog.getLatestDialog();
        TimePicker picker = times.findViewById(R.id.time_picker);
        picker.setHour(9);
        picker.setMinute(30);
        // The confirm buttons are clicked innermost first: the time dialog, then the date dialog.
        click(times, R.id.tv_dialog_rename_btn_confirm);
        click(dates, R.id.tv_dialog_rename_btn_confirm);
        // The expected value is built with the same DateUtils calls, from the picked day plus
        // 09:30:00 as a date-time string.
        return DateUtils.parseDateTime(DateUtils.formatDate(day.getTimeInMillis()) + " 09:30:00");
    }

    /** Taps the day's cell in the month grid of a calendar showing the current month. */
    private static void tapDay(CalendarView calendar, Calendar day) {
        // The 1st of the month keeps the current time of day, as does day, so the difference below
        // is a whole number of days; rounding takes up an hour's clock shift.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on the Sunday on or before the 1st.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1
                + (int) Math.round((day.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0);
        View grid = calendar.monthView;
        // Columns are width/7 and rows height/6 wide; for example, if the 1st is a Wednesday
        // (DAY_OF_WEEK 4) and the 5th is picked, index = 3 + 4 = 7, which is column 0 of row 1, so
        // x = 0.5·w/7 and y = 1.5·h/6.
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7, y = (index / 7 + 0.5f) * grid.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on that cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Intent lastService() {
        Intent intent, last = null;
        while ((intent = app.getNextStartedService()) != null) last = intent;
        return last;
    }

    private static String contents(List<TaskStep> steps) {
        // Each step is followed by a comma, so an empty list gives an empty string.
        return steps.stream().map(step -> step.getStepContent() + ",").collect(Collectors.joining());
    }
}
