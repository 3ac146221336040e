/*
 * Drives the main activity under Robolectric through its real views, checking the drawer, the
 * calendar, the task filters and the settings round trip. Each test resets the database singleton,
 * builds the activity, stores tasks and lists through the fragment's repository, and then taps,
 * drags or swipes views. Every interaction is followed by idle(), so posted work and frame-driven
 * motion settle before any assertion reads state. The helpers read what the fragment's adapters
 * and laid-out row holders hold, so assertions follow what the drawer and task list render rather
 * than only what is stored. Calendar tests derive their cell indices from the current date, so
 * they hold on any day.
 */
package com.tordanix.mytasklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.BaseView;
import com.haibin.calendarview.CalendarView;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import unnamed.AppConstants;
import unnamed.CalendarTaskFragment;
import unnamed.DatabaseHelper;
import unnamed.DateUtils;
import unnamed.TaskListAdapter;

/** The main screen's drawer, views, calendar, lists, filters and settings, driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
    /**
     * Rebuilt before every test; the helpers reach its fragment field for every view and for the
     * repository.
     */
    MainActivity activity;

    @Before
    public void start() {
        // Resetting the database singleton before the activity is built means each test sees only
        // the rows it seeds, not rows left by an earlier test.
        DatabaseHelper.resetInstance();
        // setup() takes the activity through create, start and resume, so the fragment and its
        // views exist before the first draw.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Runs the main looper a while and draws a frame, as the screen would (the drawer slides on frames). */
    void idle() {
        // Advancing the looper clock by 500 ms runs delayed runnables that clicks post; the draw
        // then advances frame-driven motion such as the drawer slide, and the final idle runs
        // whatever that draw posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the whole view tree draws once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after every click means the caller's next assertion sees the settled result.
     */
    void click(View view) { view.performClick(); idle(); }
    CalendarTaskFragment fragment() { return activity.fragment; }

    /** Stores the tasks and lists through the app's repository, then shows the screen anew. */
    void seed(Object... rows) {
        for (Object row : rows) {
            // Rows are told apart by type alone: anything that is not a Task is cast to
            // OnlyTaskList.
            if (row instanceof Task) fragment().taskRepository.addTask((Task) row);
            else fragment().taskRepository.addTaskList((OnlyTaskList) row);
        }
        // Showing the fragment again makes its views pick up the rows just stored.
        activity.showFragment();
        idle();
    }

    /** A task of the default list. */
    static Task task(long id, String name, int status, int delays, long setTime) {
        // Start and end times both equal setTime, and the set date is its formatted day; the final
        // 0 fills the slot where MainSyncTest passes a user id.
        Task task = new Task(id, name, "", status, AppConstants.DEFAULT_LIST_ID, 0, DateUtils.formatDate(setTime),
                setTime, setTime, 1, 0, false, 0, 0, "", delays, 0);
        task.setSetTime(setTime);
        return task;
    }

    static OnlyTaskList list(long id, String name, int order) {
        // order sets the drawer position: lists seeded with orders 1 and 2 appear in that order
        // after the default list.
        return new OnlyTaskList(id, name, true, AppConstants.GROUP_TYPE_RELATIVE_DAY, 1, order, 1, 1, 0, AppConstants.SYNC_STATE_NEW);
    }

    /** The names of the tasks the task list shows. */
    List<String> shownTasks() {
        // The adapter mixes group headers with task rows; keeping only Task items means a folded
        // group yields an empty list even though its header is still shown.
        return fragment().taskAdapter.items.stream().filter(item -> item instanceof Task)
                .map(item -> ((Task) item).getTaskName()).collect(Collectors.toList());
    }

    /**
     * Only rows that are laid out have a holder, so callers use this after the drawer has been
     * opened and drawn.
     */
    RecyclerView.ViewHolder row(int position) { return fragment().listRecyclerView.findViewHolderForAdapterPosition(position); }

    /** The list names the drawer's rows show, top to bottom. */
    List<String> drawerLists() {
        // The row count comes from the adapter, but each name is read from the row's bound view,
        // so the result is what the drawer renders.
        return IntStream.range(0, fragment().listAdapter.getItemCount()).mapToObj(i -> text(row(i).itemView, R.id.list_iterm_title))
                .collect(Collectors.toList());
    }

    List<String> storedLists() {
        return fragment().taskRepository.getOnlyTaskLists(0).stream().map(OnlyTaskList::getListName).collect(Collectors.toList());
    }

    static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }
    String title() { return fragment().titleText.getText().toString(); }
    /**
     * Calendar.MONTH is zero-based, hence the +1: a calendar whose MONTH field is 3 gives a title
     * ending in 4月.
     */
    static String month(Calendar day) { return day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月"; }
    /**
     * Looks only in the most recently shown dialog.
     */
    static View inDialog(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    /** The view of the latest dialog whose text is exactly the given one. */
    static View dialogButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings, so the exact-equality filter drops longer labels
        // that merely contain the text; get(0) then takes the first exact match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        return found.get(0);
    }

    /** Taps the cell at index (row * 7 + column) of the month grid or the week row. */
    void tapCell(BaseView grid, int index) {
        // Each cell is one seventh of the grid's width and mItemHeight tall.
        int itemHeight = grid.mItemHeight, itemWidth = grid.getWidth() / 7;
        // Aims at the cell's centre: index 9 is column 2, row 1, giving x = 2.5 cell widths and y
        // = 1.5 cell heights.
        float x = index % 7 * itemWidth + itemWidth / 2f, y = index / 7 * itemHeight + itemHeight / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart read as a tap rather than a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theTitleOpensTheDrawerWithTheUserLists() {
        seed(list(20, "工作", 1), list(30, "生活", 2));
        assertFalse(fragment().drawerLayout.isDrawerOpen(GravityCompat.START));
        click(fragment().titleText);
        assertTrue(fragment().drawerLayout.isDrawerOpen(GravityCompat.START));
        // The default list comes first, ahead of the seeded lists.
        assertEquals(List.of("默认分类", "工作", "生活"), drawerLists());
    }

    @Test
    public void drawerShortcutsSwitchBetweenRecentCalendarAndAList() {
        // A task set for now appears both in the recent view and under today's date in the
        // calendar.
        seed(list(20, "工作", 1), task(100, "今天的事", 0, 0, System.currentTimeMillis()));
        click(fragment().titleText);
        click(fragment().recentShortcut);
        assertEquals("近期", title());
        assertEquals(View.GONE, fragment().calendarView.getVisibility());
        assertEquals(List.of("今天的事"), shownTasks());
        click(fragment().calendarShortcut);
        assertEquals(month(Calendar.getInstance()), title());
        assertEquals(View.VISIBLE, fragment().calendarView.getVisibility());
        assertEquals(List.of("今天的事"), shownTasks());
        click(fragment().titleText);
        // Row 0 is the default list, so row 1 is the first seeded list.
        click(row(1).itemView);
        assertEquals("工作", title());
        assertEquals(View.GONE, fragment().calendarView.getVisibility());
        assertEquals(View.VISIBLE, fragment().listTypePanel.getVisibility());
        // The seeded task belongs to the default list, so the other list shows no tasks.
        assertEquals(List.of(), shownTasks());
        assertFalse(fragment().drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void tappingDaysOfTheMonthGridShowsTheirTasksAndMonth() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so lead is the number of cells before the 1st: a 1st
        // falling on a Wednesday (4) gives lead 3, and the 1st sits at index 3.
        int lead = first.get(Calendar.DAY_OF_WEEK) - 1; // the grid starts on the Sunday before the 1st
        Calendar fifth = (Calendar) first.clone();
        fifth.set(Calendar.DAY_OF_MONTH, 5);
        Calendar lastCell = (Calendar) first.clone();
        // Index 41 is the last cell of a 6-by-7 grid; it lies 41 - lead days after the 1st, at
        // least 35 days on, so it always falls in the following month.
        lastCell.add(Calendar.DAY_OF_MONTH, 41 - lead);
        int done = AppConstants.STATUS_DONE; // finished, so no postpone offer pops up whatever today is
        seed(task(100, "五号的事", done, 0, fifth.getTimeInMillis()), task(101, "下月的事", done, 0, lastCell.getTimeInMillis()));
        click(fragment().titleText);
        click(fragment().calendarShortcut);
        // The 1st is at index lead, so the 5th is four cells later.
        tapCell(fragment().calendarView.monthView, lead + 4);
        assertEquals(DateUtils.formatDate(fifth.getTimeInMillis()), fragment().selectedDate);
        assertEquals(List.of("五号的事"), shownTasks());
        assertEquals(month(first), title());
        // Tapping a cell of the next month also switches the title to that month.
        tapCell(fragment().calendarView.monthView, 41);
        assertEquals(List.of("下月的事"), shownTasks());
        assertEquals(month(lastCell), title());
    }

    /** Drags the task list below the calendar by dy pixels. */
    void dragTasks(int dy) {
        // The calendar layout handles the drag, so events go to it, starting 20 px below the task
        // list's top edge.
        View layout = fragment().calendarLayout;
        float y = fragment().taskRecyclerView.getTop() + 20;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // A single MOVE of dy pixels: negative collapses the calendar to one week, positive
        // expands it to the month.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
        idle();
    }

    @Test
    public void draggingTheTasksUpShowsTheSelectedWeekWhoseDaysShowTheirTasksAndDownTheMonth() {
        Calendar other = Calendar.getInstance();
        int column = other.get(Calendar.DAY_OF_WEEK) - 1; // the week row starts on Sunday
        // Picks a neighbouring day of the same Sunday-started week: the next day, unless today is
        // Saturday (column 6), when it picks the day before (column 5).
        int otherColumn = column < 6 ? column + 1 : column - 1;
        // Shifts by exactly one day forward or back, so the chosen day stays on the week row the
        // collapsed calendar shows.
        other.add(Calendar.DAY_OF_MONTH, otherColumn - column);
        seed(task(100, "那天的事", AppConstants.STATUS_DONE, 0, other.getTimeInMillis()));
        click(fragment().titleText);
        click(fragment().calendarShortcut);
        CalendarView calendar = fragment().calendarView;
        dragTasks(-200);
        assertEquals(View.GONE, calendar.monthView.getVisibility());
        assertEquals(View.VISIBLE, calendar.weekView.getVisibility());
        tapCell(calendar.weekView, otherColumn);
        assertEquals(DateUtils.formatDate(other.getTimeInMillis()), fragment().selectedDate);
        assertEquals(List.of("那天的事"), shownTasks());
        dragTasks(200);
        assertEquals(View.VISIBLE, calendar.monthView.getVisibility());
        assertEquals(View.GONE, calendar.weekView.getVisibility());
    }

    @Test
    public void listsAreAddedRenamedReorderedAndDeletedFromTheDrawer() {
        click(fragment().titleText);
        click(fragment().addListButton);
        EditText name = (EditText) inDialog(R.id.et_new_list_name);
        // Confirming with an empty name leaves the dialog open.
        click(inDialog(R.id.tv_dialog_rename_btn_confirm));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name.setText("默认分类");
        click(inDialog(R.id.tv_dialog_rename_btn_confirm));
        // The default list's name is refused with a toast, and the dialog stays open.
        assertEquals("名称不能和默认菜单重复", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name.setText("工作");
        click(inDialog(R.id.tv_dialog_rename_btn_confirm));
        click(fragment().addListButton);
        ((EditText) inDialog(R.id.et_new_list_name)).setText("学习");
        click(inDialog(R.id.tv_dialog_rename_btn_confirm));
        assertEquals(List.of("默认分类", "工作", "学习"), drawerLists());
        // What the drawer's ItemTouchHelper hands its callback: a swipe right renames, a drag moves, a swipe left deletes.
        ItemTouchHelper.Callback touch = attachedCallback(fragment().listRecyclerView);
        // Row 1 is the first added list; a right swipe opens the rename dialog filled with its
        // current name.
        touch.onSwiped(row(1), ItemTouchHelper.RIGHT);
        idle();
        EditText rename = (EditText) inDialog(R.id.et_new_list_name);
        assertEquals("工作", rename.getText().toString());
        rename.setText("生活");
        click(inDialog(R.id.tv_dialog_rename_btn_confirm));
        assertEquals(List.of("默认分类", "生活", "学习"), drawerLists());
        // Showing the list at row 2 first lets the test check afterwards that the shown list's
        // index follows it when it moves.
        showListAt(2);
        // onMove reports the move; clearView ends the drag, and the order is then checked both in
        // storage and in the drawer.
        assertTrue(touch.onMove(fragment().listRecyclerView, row(2), row(1)));
        touch.clearView(fragment().listRecyclerView, row(1));
        idle();
        assertEquals(List.of("默认分类", "学习", "生活"), storedLists());
        assertEquals(List.of("默认分类", "学习", "生活"), drawerLists());
        // The shown list moved from row 2 to row 1, and listIndex moved with it.
        assertEquals("学习", fragment().userLists.get(fragment().listIndex).getListName());
        // The list now shown sits at row 2; the left swipe then deletes the list at row 1, so the
        // shown list shifts up one place and its index must follow.
        showListAt(2);
        touch.onSwiped(row(1), ItemTouchHelper.LEFT);
        idle();
        // A left swipe asks for confirmation before deleting.
        click(dialogButton("删除"));
        assertEquals(List.of("默认分类", "生活"), storedLists());
        assertEquals(List.of("默认分类", "生活"), drawerLists());
        assertEquals("生活", title());
        assertEquals("生活", fragment().userLists.get(fragment().listIndex).getListName());
    }

    /** Shows the drawer's list at this row, then opens the drawer again. */
    void showListAt(int position) {
        click(row(position).itemView);
        click(fragment().titleText);
    }

    /** The callback of the ItemTouchHelper attached to this list. */
    static ItemTouchHelper.Callback attachedCallback(RecyclerView list) {
        try {
            // Reads ItemTouchHelper's private mCallback field; ItemTouchHelper attaches itself as
            // an item decoration, which is why index 0 is taken to be the helper.
            Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion error rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void filterTabsShowTheirTasksAndCounts() {
        long now = System.currentTimeMillis();
        // One task of each kind: status 0, not yet due, done, and a status-0 task that has one
        // delay.
        seed(task(100, "未开始", 0, 0, now), task(101, "进行中", AppConstants.STATUS_NOT_DUE, 0, now),
                task(102, "已完成", AppConstants.STATUS_DONE, 0, now), task(103, "延期了", 0, 1, now));
        View panel = fragment().listTypePanel;
        // The counts run all, unfinished, started, done, delayed; they sum to five from four
        // tasks, so the delayed task is also counted under another tab.
        assertEquals(List.of("4", "2", "1", "1", "1"), List.of(text(panel, R.id.tv_all_tasks_count), text(panel, R.id.tv_un_finished_tasks_count),
                text(panel, R.id.tv_started_tasks_count), text(panel, R.id.tv_done_tasks_count), text(panel, R.id.tv_delayed_tasks_count)));
        click(panel.findViewById(R.id.top_type_done));
        assertEquals(List.of("已完成"), shownTasks());
        assertTrue(panel.findViewById(R.id.top_type_done).isSelected());
        click(panel.findViewById(R.id.top_type_delayed));
        assertEquals(List.of("延期了"), shownTasks());
        click(panel.findViewById(R.id.top_type_all_tasks));
        assertEquals(4, shownTasks().size());
    }

    @Test
    public void hidingFinishedTasksInSettingsRebuildsTheList() {
        long now = System.currentTimeMillis();
        seed(task(100, "未开始", 0, 0, now), task(102, "已完成", AppConstants.STATUS_DONE, 0, now));
        assertEquals(2, shownTasks().size());
        click(fragment().rootView.findViewById(R.id.iv_setting));
        // The settings icon starts SettingActivity for a result, with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The settings screen is built from the very intent the main screen sent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        click(settings.findViewById(R.id.switch_hide_finished));
        // finish() records the result, which is 1 once the switch has been toggled.
        settings.finish();
        assertEquals(1, shadowOf(settings).getResultCode());
        // Robolectric does not route the result back by itself, so it is handed to the main
        // activity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertEquals(List.of("未开始"), shownTasks());
        // The day's group folds and unfolds with its finished task still hidden.
        View header = ((TaskListAdapter.GroupHolder) fragment().taskRecyclerView.findViewHolderForAdapterPosition(1)).headerLayout;
        click(header);
        // Folding hides every task of the group; unfolding brings back only the unfinished one.
        assertEquals(List.of(), shownTasks());
        click(header);
        assertEquals(List.of("未开始"), shownTasks());
    }
}
