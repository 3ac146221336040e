/*
 * Presents a task screen that switches between three sources, all shown through one
 * TaskListAdapter: user-made lists (custom mode), per-day lists picked from a calendar, and a
 * single recent list. initData loads everything through TaskSyncManager, whose SyncCallback
 * results land in userLists, systemLists, taskListsByDate, pendingTasks and stepsByTaskId, and
 * then restores the last mode; initViews and setUpListeners read that state, so they depend on
 * initData having run first. listType, listIndex, selectedDate and currentList together decide
 * what is on screen. Every edit writes through taskRepository, reloads the touched list, day and
 * recent entries, then repaints the adapter with a DiffUtil pass, while trace events and sync
 * results flow through TraceList and AccountManager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseLongArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.activity.LoginActivity;
import com.tordanix.mytasklist.activity.SettingActivity;
import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;
import com.tordanix.mytasklist.bean.trace.TraceList;
import com.tordanix.mytasklist.widget.RoundCheckBox;
import com.tordanix.mytasklist.widget.TaskRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements SyncCallback so TaskSyncManager and the sync path can hand results back; those
 * callbacks only store fields or show toasts, and repainting is left to whoever triggered the
 * load.
 */
public class CalendarTaskFragment extends BaseFragment implements SyncCallback{
    /**
     * Its items list mixes group headers and tasks; click and swipe handlers turn an adapter
     * position into an items index by subtracting one before casting to Task.
     */
    public TaskListAdapter taskAdapter;
    /**
     * Drawer adapter for the user lists. loadAllData replaces userLists with a new object, so code
     * that reloads must assign listAdapter.lists = userLists again before notifying.
     */
    public ListAdapter listAdapter;
    public TaskRecyclerView taskRecyclerView;
    public FloatingActionButton addTaskButton;
    public FloatingActionButton scrollTopButton;
    public CalendarLayout calendarLayout;
    public CalendarView calendarView;
    public RecyclerView listRecyclerView;
    public DrawerLayout drawerLayout;
    public TextView titleText;
    public ImageView syncButton;
    public LinearLayout shortcutLayout;
    public RelativeLayout calendarShortcut;
    public RelativeLayout recentShortcut;
    public ImageView addListButton;
    public RelativeLayout listTypePanel;
    public View headerBackground;
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;

    public LinearLayout allTasksTab;
    public LinearLayout unfinishedTab;
    public LinearLayout startedTab;
    public LinearLayout doneTab;
    public LinearLayout delayedTab;
    /**
     * Only element 0 is ever read or replaced; it is the list shown in recent mode.
     */
    public List<TaskList> systemLists;
    /**
     * User lists in drawer order. listIndex and the editor's listIndex are positions in this list,
     * and findListIndex maps a list id back to a position.
     */
    public List<TaskList> userLists;

    /**
     * Keyed by the string DateUtils.formatDate produces; other code slices keys as year at 0-4,
     * month at 5-7 and day at 8-10. A day with no entry returns null from get.
     */
    public Map<String, TaskList> taskListsByDate;
    /**
     * Filled by onLoaded; setUpListeners only checks that it is non-empty before scheduling the
     * postpone dialog.
     */
    public List<Task> pendingTasks;
    public int userId;
    /**
     * One of the TaskStatus LIST_TYPE constants; every refresh method branches on it to pick the
     * list the adapter should show.
     */
    public int listType;
    /**
     * Day shown in calendar mode, in the same format as the keys of taskListsByDate.
     */
    public String selectedDate;
    /**
     * Position in userLists of the shown custom list; it is re-derived by list id whenever lists
     * are reordered or removed.
     */
    public int listIndex;
    public TaskSyncManager taskRepository;
    /**
     * The same map object is handed to the adapter in populateTaskList, so puts and removes made
     * in saveTask are visible to it on the next rebuild.
     */
    public Map<Long, List<TaskStep>> stepsByTaskId;
    public IdGenerator idGenerator;
    /**
     * The list being shown before any tab filter is applied; displayedList holds the filtered copy
     * from switchFilter.
     */
    public TaskList currentList;
    public TaskList displayedList;
    public TraceDao traceReporter;
    public TraceList traceList;
    public long offlineUserId;
    public SharedPreferences loginPrefs;
    public SharedPreferences settingPrefs;
    /**
     * Fields pendingDate to pendingSteps hold the draft of a new task closed without saving;
     * createTaskEditor's dismiss handler fills them and setupNewTaskEditor replays them into the
     * next new-task editor.
     */
    public long pendingDate;
    public String pendingTitle;
    public String pendingDescription;
    public int pendingPriority;
    public String pendingAlarmTime;
    public List<TaskStep> pendingSteps;
    /**
     * Before and after snapshots for the DiffUtil pass. The refreshUserList, refreshDateLists and
     * refreshRecentList methods set them only for the list that is currently on screen, so they
     * must run before the repaint that reads them.
     */
    public TaskList previousList = null;
    public TaskList newTaskList = null;
    public AccountManager syncManager;
    /**
     * True only after the sync button is tapped; it decides whether sync results are toasted.
     * onResume resets it so the startup sync stays silent.
     */
    public boolean syncRequested;

    /**
     * Set by notifyChanged and consumed, then cleared, by handleSyncChanges after onTasksSynced.
     */
    public Set<Long> changedListIds;
    public Set<String> changedDates;
    /**
     * hideFinished is the stored setting; hideFinishedActive is what the adapter actually uses,
     * true only in custom mode while the filter is neither finished nor delayed.
     */
    public boolean hideFinished;
    public boolean hideFinishedActive;
    /**
     * Per-task step collapse flags, shared with the adapter so collapse state survives rebuilding
     * the item list.
     */
    public Map<Long, Boolean> hideStepByTask;
    public int taskFilter;

    /**
     * The date picker's dismiss handler looks up the last id in this list within the editor's root
     * view, so the list must not be empty when that dialog closes.
     */
    public List<Integer> editTextIds;
    /**
     * Icon index 1 to 8 as set by the chooseIcon methods; setupIconPicker resets it to 1 each time
     * a list dialog opens.
     */
    public int selectedIcon = 1; // 默认图标ID
    public boolean scrollTopVisible = false;
    public Boolean focusNewTask = Boolean.TRUE;
    /**
     * Guards against opening a second task editor; set in createTaskEditor and cleared on dismiss
     * or save.
     */
    public boolean editing;
    /**
     * Start time of the last reminder saveTask computed, in epoch milliseconds.
     */
    public Long alertTimeMillis;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Switches to calendar mode on the selected day, defaulting to today, and hides the filter
     * tabs, which only apply to custom lists.
     */
    private void onCalendarShortcut(View view) {
        drawerLayout.closeDrawers();
        listTypePanel.setVisibility(View.GONE);
        calendarLayout.showCalendarView();
        calendarLayout.expand();

        if (selectedDate == null)
            selectedDate = DateUtils.formatDate(new Date().getTime());

        listType = TaskStatus.LIST_TYPE_CALENDAR;
        currentList = taskListsByDate.get(selectedDate);
        // Integer.parseInt drops the leading zero, so a month field "03" is shown as 3.
        titleText.setText(selectedDate.substring(0,4) + "年"
                + Integer.parseInt(selectedDate.substring(5,7)) + "月");
        // Year, month (1 to 12) and day are cut out of the date string and handed to the calendar,
        // which scrolls to that day.
        calendarView.scrollToCalendar(Integer.parseInt(selectedDate.substring(0,4)),
                Integer.parseInt(selectedDate.substring(5,7)),
                Integer.parseInt(selectedDate.substring(8,10)));

        populateTaskList(currentList, taskAdapter);
        taskRecyclerView.onHoverChanged(true);
        taskAdapter.notifyDataSetChanged();
        taskRecyclerView.scrollToPosition(0);
        taskRecyclerView.requestLayout();
    }
    /**
     * Switches to recent mode, which shows systemLists.get(0) with the calendar hidden and the
     * filter tabs gone.
     */
    private void onRecentShortcut(View view) {
        drawerLayout.closeDrawers();
        listTypePanel.setVisibility(View.GONE);
        calendarLayout.hideCalendarView();
        listType = TaskStatus.LIST_TYPE_RECENT;
        currentList = systemLists.get(0);
        titleText.setText(currentList.getListName());
        populateTaskList(currentList, taskAdapter);
        taskAdapter.notifyDataSetChanged();
        // The list is stretched to full height because the calendar above it has been hidden.
        ViewGroup.LayoutParams params = taskRecyclerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        taskRecyclerView.setLayoutParams(params);

        taskRecyclerView.scrollToPosition(0);
        taskRecyclerView.requestLayout();
    }
    private void onAddListClick(View view) {
        showAddListDialog();
    }

    @Override
    public void onDestroy() {

        // Closes the connections of the shared database helper before the fragment goes;
        // super.onDestroy runs last.
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(context);
        helper.getReadableDatabase().close();
        helper.getWritableDatabase().close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only signed-in users (userId greater than 0) sync on resume; syncRequested is cleared
        // first so this automatic sync shows no success toast.
        if (userId > 0){
            syncRequested = false;
            startSync();

            // newLogin is a one-shot flag: it is reset below whether or not offline tasks exist,
            // so the merge prompt can appear at most once per sign-in.
            if (loginPrefs.getBoolean("newLogin", false)) {
                // 检查是否有未登录时添加的本地任务，提示是否合并到当前登录的账户
                List<Task> tasks = taskRepository.getOfflineTasks();
                if (tasks != null && tasks.size() > 0) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance();
                    dialog.setMessage("您在未登录时添加了" + tasks.size() + "项任务，是否将这些数据合并到当前登录的账户中？");
                    // Merging hands the tasks kept under user 0 to the signed-in account and
                    // reloads every view.
                    dialog.setPositiveButton("合并", (clickedDialog, v) -> mergeOfflineTasks(clickedDialog, v));
                    dialog.setNegativeButton("取消", (clickedDialog, v) -> cancelMergeDialog(dialog, clickedDialog, v));

                    DialogShower.setupDefault(dialog);
                    // Outside taps don't close the prompt, so the user has to choose merge or
                    // cancel.
                    dialog.setOutsideCancelable(false);
                    dialog.show();
                }
                //重置首登标志
                SharedPreferences.Editor editor = loginPrefs.edit();
                editor.putBoolean("newLogin", false);
                editor.apply();
            }
        }

    }
    //设置一些参数
    @Override
    public void initData(Bundle savedInstanceState) {
        // Both preference files are opened here and are used by onPause, startSync and the restore
        // logic below.
        settingPrefs = context.getSharedPreferences("setting_info",
                Context.MODE_PRIVATE);
        loginPrefs = context.getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        idGenerator = new IdGenerator();
        SharedPreferences.Editor editor = loginPrefs.edit();
        //获取离线id，没有就生成
        if (userId == 0){
            offlineUserId = loginPrefs.getLong("offlineId", 0);
            if (offlineUserId == 0){
                offlineUserId = idGenerator.nextId();
                editor.putLong("offlineId", offlineUserId);
                editor.apply();
            }
        }else {
            editor.remove("offlineId");
            editor.apply();
        }

        syncManager = AccountManager.getInstance();
        taskRepository = new TaskSyncManager(this, context);
        // Loading reports back through onLoaded and onStepsLoaded; the code below reads userLists
        // and the other fields straight after these calls, so it counts on those callbacks having
        // run by then.
        taskRepository.loadAllData(userId);
        // With nothing loaded, a single empty TaskList is put in so later userLists.get(0) calls
        // have something to return.
        if (userLists == null) {
            userLists = new ArrayList<TaskList>();
            userLists.add(new TaskList());
        }
        taskRepository.loadStepsForUser(userId);
        //恢复退出的界面
        int lastType = settingPrefs.getInt("setting_last_list_type", -1);
        int lastIndex = settingPrefs.getInt("setting_last_list_mark", -1);
        int lastUserId = settingPrefs.getInt("setting_last_user_id", -1);
        // The saved mode is restored only for the same user and only when one was saved; the
        // default of -1 means onPause never stored a mode.
        if (userId == lastUserId && lastType > 0) {//是同一用户才恢复
            listType = lastType;
            if (listType == TaskStatus.LIST_TYPE_CUSTOM){
                // An index beyond the list count is clamped to the last list; for example, a saved
                // index of 5 with 3 lists gives 2.
                listIndex = (lastIndex >= userLists.size())? userLists.size()-1 : lastIndex;
                if (userLists != null && !userLists.isEmpty()){
                    if (userLists.get(listIndex) != null){
                        currentList = userLists.get(listIndex);
                    }else{
                        currentList = userLists.get(0);
                    }
                }
            }else if (listType == TaskStatus.LIST_TYPE_CALENDAR) {
                // Calendar mode always reopens on today rather than the day shown before; when
                // today has no list, an empty TaskList named by year and month stands in so the
                // title has text.
                selectedDate = DateUtils.formatDate(DateUtils.todayMillis());
                if (taskListsByDate != null && !taskListsByDate.isEmpty()
                        && taskListsByDate.get(selectedDate) != null)
                    currentList = taskListsByDate.get(selectedDate);
                else
                    currentList = new TaskList(selectedDate.substring(0, 4) + "年"
                        + Integer.parseInt(selectedDate.substring(5, 7)) + "月");
            }else if (listType == TaskStatus.LIST_TYPE_RECENT) {
                if (systemLists != null && !systemLists.isEmpty()
                        && systemLists.get(0) != null)
                    currentList = systemLists.get(0);
            }
        }else {
            listType = TaskStatus.LIST_TYPE_CUSTOM;
            listIndex = 0;
            if (userLists != null && !userLists.isEmpty())
                currentList = userLists.get(0);
        }
        if (currentList != null) {
            try {
                // displayedList starts as a copy of the shown list; if copying throws, the error
                // is printed and displayedList stays null.
                displayedList = DimenUtils.copy(currentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        hideStepByTask = new HashMap<>();
        taskFilter = TaskStatus.FILTER_ALL;
        hideFinished = settingPrefs.getBoolean("setting_hide_finished", false);
        // taskFilter was just set to FILTER_ALL, so this reduces to the hide setting being on
        // while in custom mode.
        hideFinishedActive = hideFinished && listType == TaskStatus.LIST_TYPE_CUSTOM
                && taskFilter != TaskStatus.FILTER_FINISHED
                && taskFilter != TaskStatus.FILTER_DELAYED;
        // Stored trace records are cleared only once AccountManager reports they were uploaded.
        syncManager.setTraceCallback(new AccountManager.TraceCallback() {
            @Override
            public void onTraceUploaded() {
                traceReporter.clearAll();
            }

        });

        //记录信息开始
        traceList = TraceList.getInstance();
        if (traceReporter == null) {
            traceReporter = new TraceDao(context, userId);
        }
        // Records left from earlier sessions are read for this user and handed to AccountManager
        // for upload at each start.
        Map<String, Object> traceParams = traceReporter.queryByUserId(userId);
        syncManager.uploadTraceData(traceParams);

        // The device string joins manufacturer and OS release with no separator and is logged
        // together with the model.
        String version = Build.MANUFACTURER + Build.VERSION.RELEASE;
        String devInfo = Build.MODEL;
        TraceLogger.traceStartup(traceList, userId, devInfo, version, TaskStatus.APP_VERSION, listIndex, offlineUserId);
        editTextIds = new ArrayList<>();
    }

    @Override
    public void onPause()
    {
        new StringBuilder().append("traceClickLists: ======================").append(traceList.traceClickLists.size());
        new StringBuilder().append("traceClickShowTypes: ======================").append(traceList.traceClickShowTypes.size());
        new StringBuilder().append("traceClickStatuses: ======================").append(traceList.traceClickStatuses.size());
        new StringBuilder().append("traceAddTasks: ======================").append(traceList.traceAddTasks.size());
        new StringBuilder().append("traceStartups: ======================").append(traceList.traceStartups.size());
        new StringBuilder().append("traceClickTasks: ======================").append(traceList.traceClickTasks.size());
        // Trace events collected in memory are moved to storage on every pause.
        traceReporter.insertStartups(traceList.traceStartups);
        traceReporter.insertAddTasks(traceList.traceAddTasks);
        traceReporter.insertClickTasks(traceList.traceClickTasks);
        traceReporter.insertClickLists(traceList.traceClickLists);
        traceReporter.insertClickStatuses(traceList.traceClickStatuses);
        traceReporter.insertClickShowTypes(traceList.traceClickShowTypes);
        traceList.traceStartups.clear();
        traceList.traceAddTasks.clear();
        traceList.traceClickTasks.clear();
        traceList.traceClickLists.clear();
        traceList.traceClickStatuses.clear();
        traceList.traceClickShowTypes.clear();

        // Mode, list index and user are saved here and read back by initData on the next start to
        // restore the same view.
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putInt("setting_last_list_type", listType);
        editor.putInt("setting_last_list_mark", listIndex);
        editor.putInt("setting_last_user_id", userId);
        editor.apply();
        super.onPause();
    }


    /**
     * 启动时的同步
     */
    public final void startSync() {
        // With pending local changes, they are sent with the stored token name and value; with
        // none, a toast appears only for a user-requested sync. Signed-out users are sent to the
        // login screen instead.
        if (userId > 0){

            Map<String, Object> waitSyncMap = taskRepository.getUserSyncData(userId);

            if (waitSyncMap != null && waitSyncMap.size() > 0) {
                // Both token parts default to an empty string when they were never stored.
                String tokenName = loginPrefs.getString("tokenName", "");
                String tokenValue = loginPrefs.getString("tokenValue", "");
                syncManager.syncTasks(waitSyncMap, userId, tokenName, tokenValue);
            }
            else if (syncRequested){
                showToast("本地数据已同步");
            }
        }else{
            Intent intent = new Intent(requireActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Points the adapter at the given list, shares the steps map, recomputes hideFinishedActive
     * (storing it in the field too), and rebuilds the adapter's item list. Callers still have to
     * notify the adapter themselves.
     */
    public final void populateTaskList(TaskList group, TaskListAdapter adapter) {
        adapter.taskList = group;
        adapter.stepsByTask = this.stepsByTaskId;
        adapter.hide_finished = hideFinishedActive = hideFinished && listType == TaskStatus.LIST_TYPE_CUSTOM
                && taskFilter != TaskStatus.FILTER_FINISHED
                && taskFilter != TaskStatus.FILTER_DELAYED;
        adapter.items = adapter.buildItems(group);
        // Step hide states are applied only when the built item list has more than one entry.
        if (adapter.items.size() > 1) {
            adapter.hideStates = hideStepByTask;
            adapter.updateHiddenSteps();
        }
    }

    /**
     * filterTaskList removes tasks from the copy this returns, so the copy must not share its
     * group lists with the source or the shown list would lose tasks. Returns null when copying
     * throws.
     */
    public final TaskList copyTaskList(TaskList source) {
        TaskList copy;
        try {
            copy = DimenUtils.copy(source);
        } catch (Exception e) {
            e.printStackTrace();
            copy = null;
        }
        return copy;
    }

    /**
     * Linear search by list id; returns -1 when no user list has that id.
     */
    public final int findListIndex(long listId) {
        for (int i = 0; i < userLists.size(); i++) {
            if (userLists.get(i).getListId() == listId)
                return i;
        }
        return -1;
    }

    /**
     * 统计当前清单各类任务数量并刷新顶部栏，返回是否有需要提醒顺延的任务
     */
    public final boolean refreshTaskCounts() {
        TextView allCountTv = (TextView) listTypePanel.findViewById(R.id.tv_all_tasks_count);
        TextView delayedCountTv = (TextView) listTypePanel.findViewById(R.id.tv_delayed_tasks_count);
        TextView todoCountTv = (TextView) listTypePanel.findViewById(R.id.tv_un_finished_tasks_count);
        TextView inProgressCountTv = (TextView) listTypePanel.findViewById(R.id.tv_started_tasks_count);
        TextView doneCountTv = (TextView) listTypePanel.findViewById(R.id.tv_done_tasks_count);

        if (listType == TaskStatus.LIST_TYPE_CUSTOM)
            currentList = userLists.get(listIndex);
        else if (listType == TaskStatus.LIST_TYPE_RECENT)
            currentList = systemLists.get(0);
        boolean showAlert = false;
        Date now = new Date();
        long nowMillis = now.getTime();
        int todoCount = 0;
        int inProgressCount = 0;
        int doneCount = 0;
        int delayedCount = 0;
        int allCount = 0;
        // Counters overlap: a task with delayNum above 0 is counted as delayed and also under its
        // own status, while the total is the sum of group sizes.
        if (currentList.getGroupInList() != null && currentList.getGroupInList().size() > 0) {
            for (int i = 0; i < currentList.getGroupInList().size(); i++) {
                for (int j = 0; j < currentList.getGroupInList().get(i).getTaskInGroup().size(); j++) {
                    Task task = currentList.getGroupInList().get(i).getTaskInGroup().get(j);
                    DateUtils.isToday(task.getSetTime());
                    if (task.getDelayNum() > 0)
                        delayedCount++;
                    if (task.getTaskStatus() == 0)
                        todoCount++;
                    // STATUS_NOT_DUE is the status the started tab counts and the started option
                    // in the status dialog sets.
                    if (task.getTaskStatus() == AppConstants.STATUS_NOT_DUE)
                        inProgressCount++;
                    if (task.getTaskStatus() == AppConstants.STATUS_DONE)
                        doneCount++;
                    // Once one task qualifies, the overdue check is skipped for the rest.
                    if (!showAlert) {
                        // Whole days since the task's set time, truncated; for a set time 1.5
                        // DAY_MILLIS ago this gives 1. A future set time gives a value below 1 and
                        // never qualifies.
                        long dayDiff = (nowMillis - task.getSetTime())/AppConstants.DAY_MILLIS;
                        // Qualifies when 1 to MAX_OVERDUE_DAYS days old and still not started (0)
                        // or STATUS_NOT_DUE; finished tasks never trigger the alert.
                        if (dayDiff >= 1 && dayDiff <= AppConstants.MAX_OVERDUE_DAYS
                                && (task.getTaskStatus() == AppConstants.STATUS_NOT_DUE
                                    || task.getTaskStatus() == 0))
                            showAlert = true;
                    }
                }
                allCount += currentList.getGroupInList().get(i).getTaskInGroup().size();
            }
        }
        // Counts are turned into strings first, since TextView.setText with a plain int would look
        // the number up as a string resource id.
        allCountTv.setText(allCount+"");
        delayedCountTv.setText(delayedCount+"");
        todoCountTv.setText(todoCount+"");
        inProgressCountTv.setText(inProgressCount+"");
        doneCountTv.setText(doneCount+"");
        return showAlert;
    }


    /**
     * Re-adds a task's reminder at the task's own alert time, so callers check that it has one
     * first. The end time is the start plus one minute; for example, a start of
     * 60000 gives an end of 120000.
     */
    public void scheduleReminder(Task task) {
        //根据任务id生成通知id
        int notificationId = idGenerator.toNotificationId(task.getTaskId());
        long endTime = task.getAlertTime() + 60 * 1000L;
        //先取消已有的提醒
        AlarmScheduler.cancelReminder(context, notificationId, requireActivity());
        //仅在 Android 7.0 及以上添加提醒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AlarmScheduler.addReminder(context, notificationId, task.getTaskName(), task.getTaskDescribe(), task.getAlertTime(), endTime, 0, true);

        }
    }

    /**
     * Cancels by the same task-id-derived notification id scheduleReminder uses.
     */
    public void cancelTaskReminder(long taskId) {
        int notificationId = idGenerator.toNotificationId(taskId);
        AlarmScheduler.cancelReminder(context, notificationId, requireActivity());
    }

    @Override
    public void onLoaded(List<TaskList> recentGroup, List<TaskList> taskLists, Map<String, TaskList> calendarLists, List<Task> dueTasks) {
        systemLists = recentGroup;
        userLists = taskLists;
        taskListsByDate = calendarLists;
        pendingTasks = dueTasks;

    }

    @Override
    public void onStepsLoaded(Map<Long, List<TaskStep>> stepsByTask) {
        stepsByTaskId = stepsByTask;
    }

    @Override
    public void onTaskUpdated(int result, long taskListId, boolean allDataChanged) {
        String listName = taskRepository.getListName(userId, taskListId);
        if (allDataChanged){
            showToast("已更新任务到：" + listName);
        }
        else
            showToast("已更新任务");
    }

    @Override
    public void onStepSaved(int result) {
    }

    @Override
    public void onTasksDeleted(int count) {
        showToast("已删除任务");

    }

    @Override
    public void onTaskAdded(long result, long taskListId) {
        // The toast names the list the task was added to, looked up through the repository by id.
        showToast("已添加任务到："+taskRepository.getListName(userId, taskListId));
    }

    @Override
    public void notifyChanged(Set<Long> listIds, Set<String> datesWithTasks) {
        // Stores the list ids and dates a sync touched, for onTasksSynced to pass on to
        // handleSyncChanges.
        changedListIds = listIds;
        changedDates = datesWithTasks;

    }

    @Override
    public void showError(String message) {
        new StringBuilder().append("getError:").append(message);
    }

    /**
     * Shows or hides the scroll-to-top button while the task list scrolls
     */
    private class TaskListScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Time of the last interval check, used by hasToggleIntervalPassed.
         */
        public long lastToggleTime;
        /**
         * Scroll distance in pixels, from 200dp, needed before the button flips.
         */
        public final int toggleDistance = DimenUtils.dp(200.0F);
        /**
         * Accumulated dy toward a flip; it is reset whenever the button changes or an interval
         * check runs.
         */
        public int scrolledDistance = 0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Close to the top (offset at most 180dp) the button is hidden at once. Otherwise it
            // hides after scrolling down past toggleDistance while shown, or shows after scrolling
            // up past it while hidden, each only if more than 500 ms passed since the last check.
            if (recyclerView.computeVerticalScrollOffset() <= DimenUtils.dp(180.0F)
                    && scrollTopVisible) {
                hideScrollTopButton();
            } else if (scrolledDistance > toggleDistance && scrollTopVisible && hasToggleIntervalPassed()) {
                hideScrollTopButton();
            } else if (scrolledDistance < -toggleDistance && !scrollTopVisible && hasToggleIntervalPassed()) {
                showScrollTopButton();
            }
            // Only movement that would flip the button is added: down while shown, up while
            // hidden. For example, with toggleDistance of 200 px, three upward scrolls of dy -80
            // reach -240 and the next callback shows the button.
            if ((scrollTopVisible && dy > 0) || (!scrollTopVisible && dy < 0))
                scrolledDistance += dy;
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops exactly at the top, the button is hidden.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.computeVerticalScrollOffset() == 0 && scrollTopVisible)
                hideScrollTopButton();
        }

        /**
         * Returns whether more than 500 ms passed since the last check and resets the scrolled distance
         * @return true if enough time has passed
         */
        public final boolean hasToggleIntervalPassed() {
            long curTime = System.currentTimeMillis();
            long elapsed = curTime - lastToggleTime;
            lastToggleTime = curTime;
            scrolledDistance = 0;
            return elapsed > 500;
        }

        /**
         * Hides the scroll-to-top button
         */
        public final void hideScrollTopButton() {
            // Scales from full size to nothing around the button's centre over 200 ms; visibility
            // is set to GONE right after the animation starts, and the state flag follows.
            ScaleAnimation a = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    scrollTopButton.getWidth()/2, scrollTopButton.getHeight()/2);
            a.setDuration(200);
            scrollTopButton.startAnimation(a);
            scrollTopButton.setVisibility(View.GONE);
            scrollTopVisible = false;
            scrolledDistance = 0;
        }

        /**
         * Shows the scroll-to-top button
         */
        public final void showScrollTopButton() {
            // Reverse of the hide animation, growing from nothing to full size around the centre.
            ScaleAnimation a = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    scrollTopButton.getWidth()/2, scrollTopButton.getHeight()/2);
            a.setDuration(200);
            scrollTopButton.startAnimation(a);
            scrollTopButton.setVisibility(View.VISIBLE);
            scrollTopVisible = true;
            scrolledDistance = 0;
        }
    }

    private void showMonthTitle(int year, int month) {
        // Called by the calendar on month changes, so the title follows the visible month rather
        // than the selected day.
        titleText.setText(year+"年"+month+"月");
    }

    private void openDrawer(View view) {
        drawerLayout.openDrawer(Gravity.START);
    }

    private void onSyncClick(View view) {
        // Marks the sync as user-requested so both its result toasts and the nothing-to-sync toast
        // are shown.
        syncRequested = true;

        startSync();
    }

    private void openSettings(View view) {
        Intent intent = new Intent(context, SettingActivity.class);
        // Started through the activity with request code 1, so the result goes to the activity's
        // onActivityResult rather than to this fragment.
        requireActivity().startActivityForResult(intent, 1);
    }

    /**
     * Makes the step area wrap its content, adds one editable row per step with its checkbox
     * ticked for status 1, and then stores the same list in editor.steps so row i and steps.get(i)
     * stay paired.
     */
    public final void addStepRows(StepEditState editor, List<TaskStep> steps) {
        ViewGroup.LayoutParams params = editor.stepContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editor.stepContainer.setLayoutParams(params);
        editor.stepContainer.setVisibility(View.VISIBLE);
        for (TaskStep step : steps) {
            View view = LayoutInflater.from(context).inflate(R.layout.custom_step_item, null);
            EditText editText = (EditText) view.findViewById(R.id.et_custom_step_name);
            editText.setText(step.getStepContent());
            RoundCheckBox cb = (RoundCheckBox) view.findViewById(R.id.iv_custom_step_check_status);
            if (step.getStepStatus() == 1){
                cb.setChecked(true);
            }
            editor.stepContainer.addView(view);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete.setVisibility(View.VISIBLE);
            // The row's position is looked up when the delete icon is clicked, not when it is
            // bound, because earlier deletions shift the rows after them.
            iv_delete.setOnClickListener(v -> removeStepView(editor, view, steps, v));
        }
        editor.steps = steps;
    }
    /**
     * Relies on the container's child order matching the steps list. Steps with an id above 0 are
     * removed from storage too; steps never saved are only dropped from memory.
     */
    private void removeStepView(StepEditState editor, View view, List<TaskStep> steps, View v) {
        int index = editor.stepContainer.indexOfChild(view);
        TaskStep cur = steps.get(index);
        if (cur.getStepId() > 0) {
            taskRepository.clearStep(cur, userId);
        }
        steps.remove(cur);
        editor.stepContainer.removeView(view);
    }

    private boolean mergeOfflineTasks(ConfirmDialog dialog, View view) {
        //更新所有任务
        taskRepository.reassignOfflineData(0, userId);
        taskRepository.loadAllData(userId);
        taskRepository.loadStepsForUser(userId);
        //刷新数据视图
        if (listType == TaskStatus.LIST_TYPE_CUSTOM) {
            populateTaskList(userLists.get(listIndex), taskAdapter);
            taskAdapter.notifyDataSetChanged();
        } else if (listType == TaskStatus.LIST_TYPE_CALENDAR) {
            populateTaskList(taskListsByDate.get(selectedDate), taskAdapter);
            taskAdapter.notifyDataSetChanged();
        } else if (listType == TaskStatus.LIST_TYPE_RECENT) {
            populateTaskList(systemLists.get(0), taskAdapter);
            taskAdapter.notifyDataSetChanged();
        }
        listAdapter.lists = userLists;
        listAdapter.notifyDataSetChanged();
        refreshTaskCounts();
        return false;
    }

    private static boolean cancelMergeDialog(ConfirmDialog dialog, ConfirmDialog clicked, View v) {
        // Dismisses the prompt captured when it was built; the dialog passed in by the click is
        // not used.
        dialog.dismiss();
        return false;
    }

    /**
     * Handles clicks on the task items
     */
    private class TaskOperationListener implements TaskListAdapter.OnTaskClickListener {
        @Override
        public void onStepsToggled(Task task) {
            // Persists the task's hideStep flag and records it in hideStepByTask so the next item
            // rebuild keeps the collapse state.
            taskRepository.updateTask(task, false, false);
            hideStepByTask.put(task.getTaskId(), task.getHideStep());
        }
        /**
         * Moves every given task to today through postponeOverdueTasks.
         */
        private boolean confirmPostpone(List<Task> overdueTasks, ConfirmDialog dialog, View view) {
            postponeOverdueTasks(overdueTasks);
            return false;
        }
        @Override
        public void onMoveOverdue(List<Task> overdueTasks) {
            ConfirmDialog.create("任务延期", "将所有过期任务顺延到今天开始？",
                    "确定", "取消")
                    .setOnConfirmListener((conf, v) -> this.confirmPostpone(overdueTasks, conf, v));
        }
        @Override
        public void onStepChanged(TaskStep step) {
            // Each step edit coming from the list is saved straight away through the repository.
            taskRepository.saveStep(step);
        }


        @Override
        public void onTaskClicked(int pos) {
            // Ignored while an editor is already open; otherwise the click is traced and the task
            // at pos - 1 in the items list is opened in an editor filled from it.
            if (!editing) {
                TraceLogger.traceClickTask(traceList, userId, pos, offlineUserId);
                Task task = (Task) taskAdapter.items.get(pos - 1);
                StepEditState editor = createTaskEditor(task);
                bindTaskToEditor(editor, pos);
            }
        }

        @Override
        public void onTaskFinished(Task task, int status, int position) {
            // Only a change to STATUS_DONE is handled: the reminder is cancelled and the end time
            // stamped before the status is saved. Other statuses passed here are ignored.
            if (status == AppConstants.STATUS_DONE) {
                cancelTaskReminder(task.getTaskId());
                task.setEndTime(new Date().getTime());
                updateTaskStatus(task, position, AppConstants.STATUS_DONE);
            }
        }

        @Override
        public void onTaskStatusChanged(Task task, int position) {
            // The status before the change is traced, then the status dialog lets the user pick a
            // new one.
            int oldStatus = task.getTaskStatus();
            TraceLogger.traceClickStatus(traceList, userId, oldStatus, offlineUserId);
            showTaskActionDialog(task, position);
        }



    }

    private class CustomTaskSwipeListener implements TaskSwipeMenu.TaskSwipeListener {
        @Override
        public void onSwipeDone(int position) {
            // An already finished task is not updated again; in every case the row is redrawn,
            // which brings the swiped item back into place.
            Task task = (Task) taskAdapter.items.get(position - 1);
            if (task.getTaskStatus() != AppConstants.STATUS_DONE) {
                cancelTaskReminder(task.getTaskId());
                task.setEndTime(new Date().getTime());
                updateTaskStatus(task, position, AppConstants.STATUS_DONE);
            }
            taskAdapter.notifyItemChanged(position);
        }

        @Override
        public void onSwipeDelete(int position) {
            confirmDeleteTask(position);
        }

        private void confirmDeleteTask(int position) {
            // The negative button redraws the row so a cancelled swipe does not leave the item
            // half moved out; outside taps are disabled so one of the two buttons must be used.
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setMessage("删除此任务吗？");
            dialog.setPositiveButton("删除", (d, view) -> confirmDelete(position));
            dialog.setNegativeButton("取消", (d, view) -> recoverItem(dialog, position));
            DialogShower.setupDefault(dialog);
            dialog.setOutsideCancelable(false);
            dialog.show();
        }

        private boolean confirmDelete(int position) {
            deleteTaskAt(position);
            return false;
        }

        private boolean recoverItem(ConfirmDialog dialog, int position) {
            dialog.dismiss();
            taskAdapter.notifyItemChanged(position);
            return false;
        }
    }

    private class TaskListListener implements ListAdapter.ListItemListener {
        @Override
        public void onListClick(int position) {
            TraceLogger.traceClickList(traceList, userId, position, offlineUserId);
            drawerLayout.closeDrawers();
            listTypePanel.setVisibility(View.VISIBLE);
            calendarLayout.hideCalendarView();
            listType = TaskStatus.LIST_TYPE_CUSTOM;
            listIndex = position;
            currentList = userLists.get(listIndex);
            taskFilter = TaskStatus.FILTER_ALL;
            clearTabSelection();
            allTasksTab.setSelected(true);

            populateTaskList(currentList, taskAdapter);
            updateMessageBoard();
            refreshTaskCounts();
            taskAdapter.notifyDataSetChanged();
            //设置清单视图自适应
            ViewGroup.LayoutParams params = taskRecyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            taskRecyclerView.setLayoutParams(params);
            taskRecyclerView.scrollToPosition(0);
            taskRecyclerView.requestLayout();
        }

        @Override
        public void onListDelete(int position) {
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setMessage("确定删除清单以及清单内的所有任务数据？");
            dialog.setPositiveButton("删除", (confirmDialog, view) -> completeDeletion(position));
            dialog.setNegativeButton("取消", (confirmDialog, view) -> recoverItem(dialog, position));
            DialogShower.setupDefault(dialog);
            dialog.show();
        }
        private boolean completeDeletion(int index) {
            // A result of 1 means the list was deleted; the drawer is redrawn in both cases so a
            // swiped row returns when deletion fails.
            int flag = taskRepository.deleteTaskList(userLists.get(index), userId);
            if (flag == 1) {
                showToast("清单已删除");
                taskRepository.loadAllData(userId);
                // A custom list that stays shown keeps listIndex on its own row. The shown list is
                // reselected when it was the deleted one or when another mode was active. An
                // index past the end moves to the new last list.
                if (listType == TaskStatus.LIST_TYPE_CUSTOM && index != listIndex) {
                    listIndex = findListIndex(currentList.getListId());
                } else {
                    // Clamps an index that fell off the end; for example, deleting the last of 4
                    // lists while it is shown leaves listIndex 3 with 3 lists, which becomes 2.
                    if (listIndex >= userLists.size())
                        listIndex = userLists.size() - 1;
                    currentList = userLists.get(listIndex);
                    updateMessageBoard();
                    populateTaskList(currentList, taskAdapter);
                    taskAdapter.notifyDataSetChanged();
                    refreshTaskCounts();
                }
                listAdapter.lists = userLists;
            }
            listAdapter.notifyDataSetChanged();
            return false;
        }

        private void updateMessageBoard() {
            titleText.setText(currentList.getListName());
        }

        private boolean recoverItem(ConfirmDialog dialog, int position) {
            dialog.dismiss();
            listAdapter.notifyItemChanged(position);
            return false;
        }

        @Override
        public void onListMoved(SparseLongArray listIdsByOrder, List<TaskList> lists) {
            // The new order is saved first, then the adapter's reordered list is adopted; in
            // custom mode listIndex is found again by id because the shown list may have moved.
            taskRepository.updateListOrders(listIdsByOrder, userId);
            userLists = lists;
            if (listType == TaskStatus.LIST_TYPE_CUSTOM)
                listIndex = findListIndex(currentList.getListId());
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListRename(int position) {
            // Reuses the new-list layout with a rename title. setupIconPicker resets selectedIcon
            // to 1, so it is then set to the list's own icon, which keeps the icon when the user
            // confirms without picking another.
            final View layout = LayoutInflater.from(context).inflate(R.layout.view_rename_list, null);
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(layout) {
                @Override
                public void bindView(ConfirmDialog boundDialog, View view) {
                    //按钮内容的初始化
                    TextView tv_title = (TextView) layout.findViewById(R.id.tv_dialog_rename_ui);
                    tv_title.setText(R.string.rename_this_list);
                    setupIconPicker(layout);
                    int listIconIndex = userLists.get(position).getDrawableResId();
                    ImageView icon = (ImageView) layout.findViewById(R.id.iv_list_name_icon);
                    selectedIcon = listIconIndex;
                    IconBinder.bindIcon(listIconIndex, icon);
                    EditText name = (EditText) layout.findViewById(R.id.et_new_list_name);
                    name.setText(userLists.get(position).getListName());
                    //显示键盘
                    name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayUtil.showKeyboard(context, name);
                        }
                    }, 300);
                    TextView tv_rename_confirm = (TextView) layout.findViewById(R.id.tv_dialog_rename_btn_confirm);
                    tv_rename_confirm.setOnClickListener(v -> {
                        String listName = String.valueOf(name.getText());
                        // An empty name shakes the field and keeps the dialog open.
                        if (listName.isEmpty()){
                            ScrollUtils.shake(name, 3.0F, 300L);
                            return;
                        }
                        // The update record carries the list's id, the new name, the chosen icon
                        // and its current header flag, and is marked modified so the next sync
                        // sends it.
                        OnlyTaskList updatedList = new OnlyTaskList();
                        updatedList.setListId(userLists.get(position).getListId());
                        updatedList.setUserId(userId);
                        updatedList.setListName(listName);
                        updatedList.setLastEditTime(new Date().getTime());
                        updatedList.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
                        updatedList.setHeaderShow(userLists.get(position).isHeaderShow());
                        updatedList.setDrawableResId(selectedIcon);
                        taskRepository.updateTaskList(updatedList);
                        // The stored lists are re-read and name, header flag and icon are copied
                        // into the in-memory list, which keeps its groups and tasks without a full
                        // reload.
                        List<OnlyTaskList> storedLists = taskRepository.getOnlyTaskLists(userId);
                        for (OnlyTaskList list : storedLists) {
                            if (list.getListId() == userLists.get(position).getListId()) {
                                userLists.get(position).setListName(list.getListName());
                                userLists.get(position).setHeaderShow(list.isHeaderShow());
                                userLists.get(position).setDrawableResId(list.getDrawableResId());
                            }
                        }
                        listAdapter.lists = userLists;
                        listAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        showToast("修改完成");
                    });
                    TextView tv_rename_cancel = (TextView) layout.findViewById(R.id.tv_dialog_rename_btn_cancel);
                    tv_rename_cancel.setOnClickListener(v -> {
                        dialog.dismiss();
                    });
                }
            });
            DialogShower.setupWithActivity(dialog, requireActivity());
            dialog.show();
        }
    }

    private void addTaskAction(View view) {
        // Ignored while an editor is open; the add is traced with the current list index.
        if(!editing) {
            setupNewTaskEditor(createTaskEditor(null));
            TraceLogger.traceAddTask(traceList, userId, listIndex, offlineUserId);
        }
    }
    //取消选择
    public void clearTabSelection() {
        allTasksTab.setSelected(false);
        unfinishedTab.setSelected(false);
        startedTab.setSelected(false);
        doneTab.setSelected(false);
        delayedTab.setSelected(false);
    }
    //tab切换功能
    private void selectAllTab(View view) {
        clearTabSelection();
        taskFilter = TaskStatus.FILTER_ALL;
        allTasksTab.setSelected(true);
        switchFilter(taskFilter);
    }

    private void selectUnfinishedTab(View view) {
        clearTabSelection();
        taskFilter = TaskStatus.FILTER_NOT_STARTED;
        unfinishedTab.setSelected(true);
        switchFilter(taskFilter);
    }

    private void selectStartedTab(View view) {
        clearTabSelection();
        taskFilter = TaskStatus.FILTER_STARTED;
        startedTab.setSelected(true);
        switchFilter(taskFilter);
    }

    private void selectDoneTab(View view) {
        clearTabSelection();
        taskFilter = TaskStatus.FILTER_FINISHED;
        doneTab.setSelected(true);
        switchFilter(taskFilter);
    }

    private void selectDelayedTab(View view) {
        clearTabSelection();
        taskFilter = TaskStatus.FILTER_DELAYED;
        delayedTab.setSelected(true);
        switchFilter(taskFilter);
    }

    /**
     * The filtered result is kept as displayedList; with FILTER_ALL it is currentList itself
     * rather than a copy.
     */
    public void switchFilter(int filter) {
        TraceLogger.traceClickShowType(traceList, userId, filter, offlineUserId);
        populateTaskList(displayedList = filterTaskList(currentList, filter), taskAdapter);
        taskAdapter.notifyDataSetChanged();
    }

    //新建清单对话框
    public final void showAddListDialog() {
        // Validates the name before saving: empty shakes the field, and the default category name
        // is refused with a toast.
        final View layout = LayoutInflater.from(context).inflate(R.layout.view_rename_list, null);
        ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(layout) {
                @Override
                public void bindView(ConfirmDialog boundDialog, View view) {
                    setupIconPicker(layout);

                    EditText name = (EditText) layout.findViewById(R.id.et_new_list_name);
                    name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayUtil.showKeyboard(context, name);
                        }
                    }, 300);
                    TextView btnConfirm = (TextView) layout.findViewById(R.id.tv_dialog_rename_btn_confirm);
                    btnConfirm.setOnClickListener(v -> {
                        String listName = String.valueOf(name.getText());
                        if (listName.isEmpty()) {
                            ScrollUtils.shake(name, 3.0F, 300L);
                        } else if (listName.equals("默认分类")) {
                            showToast("名称不能和默认菜单重复");
                        } else {
                            OnlyTaskList onlyTaskList = new OnlyTaskList();
                            // A new list gets a fresh id from IdGenerator, takes the next order
                            // after the existing lists, and is marked new so the next sync uploads
                            // it.
                            onlyTaskList.setListId(idGenerator.nextId());
                            onlyTaskList.setUserId(userId);
                            onlyTaskList.setListName(listName);
                            onlyTaskList.setCreateTime(new Date().getTime());
                            onlyTaskList.setOrder(userLists.size() + 1);
                            onlyTaskList.setGroupType(AppConstants.GROUP_TYPE_RELATIVE_DAY);
                            onlyTaskList.setSyncState(AppConstants.SYNC_STATE_NEW);
                            onlyTaskList.setDrawableResId(selectedIcon);
                            onlyTaskList.setHeaderShow(true);
                            taskRepository.addTaskList(onlyTaskList);
                            // loadAllData replaces userLists, so the adapter is pointed at the new
                            // object before notifying.
                            taskRepository.loadAllData(userId);
                            listAdapter.lists = userLists;
                            listAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    TextView btnCancel = (TextView) layout.findViewById(R.id.tv_dialog_rename_btn_cancel);
                    btnCancel.setOnClickListener(v -> dialog.dismiss());
                }
            });
        DialogShower.setupWithActivity(dialog, requireActivity());
        dialog.show();
    }

    /**
     * Resets the choice to icon 1 and wires each of the eight icon views to set selectedIcon and
     * the preview image.
     */
    public final void setupIconPicker(View view) {
        selectedIcon = 1;
        ImageView selectionImage = (ImageView) view.findViewById(R.id.iv_list_name_icon);
        view.findViewById(R.id.iv_icon1).setOnClickListener((v) -> chooseIcon1(selectionImage ,v));
        view.findViewById(R.id.iv_icon2).setOnClickListener((v) -> chooseIcon2(selectionImage ,v));
        view.findViewById(R.id.iv_icon3).setOnClickListener((v) -> chooseIcon3(selectionImage ,v));
        view.findViewById(R.id.iv_icon4).setOnClickListener((v) -> chooseIcon4(selectionImage ,v));
        view.findViewById(R.id.iv_icon5).setOnClickListener((v) -> chooseIcon5(selectionImage ,v));
        view.findViewById(R.id.iv_icon6).setOnClickListener((v) -> chooseIcon6(selectionImage ,v));
        view.findViewById(R.id.iv_icon7).setOnClickListener((v) -> chooseIcon7(selectionImage ,v));
        view.findViewById(R.id.iv_icon8).setOnClickListener((v) -> chooseIcon8(selectionImage ,v));
    }

    /**
     * Each chooseIcon method pairs one index with one drawable for the preview; only the index is
     * saved with the list.
     */
    private void chooseIcon1(ImageView selectedIconImageView, View view) {
        selectedIcon = 1;
        selectedIconImageView.setImageResource(R.drawable.ob1);
    }

    private void chooseIcon2(ImageView selectedIconImageView, View view) {
        selectedIcon = 2;
        selectedIconImageView.setImageResource(R.drawable.obpink);
    }

    private void chooseIcon3(ImageView selectedIconImageView, View view) {
        selectedIcon = 3;
        selectedIconImageView.setImageResource(R.drawable.ob2);
    }

    private void chooseIcon4(ImageView selectedIconImageView, View view) {
        selectedIcon = 4;
        selectedIconImageView.setImageResource(R.drawable.obgreen);
    }

    private void chooseIcon5(ImageView selectedIconImageView, View view) {
        selectedIcon = 5;
        selectedIconImageView.setImageResource(R.drawable.ob0);
    }

    private void chooseIcon6(ImageView selectedIconImageView, View view) {
        selectedIcon = 6;
        selectedIconImageView.setImageResource(R.drawable.obpurple);
    }

    private void chooseIcon7(ImageView selectedIconImageView, View view) {
        selectedIcon = 7;
        selectedIconImageView.setImageResource(R.drawable.ob3);
    }

    private void chooseIcon8(ImageView selectedIconImageView, View view) {
        selectedIcon = 8;
        selectedIconImageView.setImageResource(R.drawable.ob5);
    }



    @Override
    public void initViews() {
        //顶部任务筛选栏
        listTypePanel = (RelativeLayout) findViewById(R.id.layout_top_list_types);
        allTasksTab = (LinearLayout) listTypePanel.findViewById(R.id.top_type_all_tasks);
        unfinishedTab = (LinearLayout) listTypePanel.findViewById(R.id.top_type_unfinished);
        startedTab = (LinearLayout) listTypePanel.findViewById(R.id.top_type_started);
        doneTab = (LinearLayout) listTypePanel.findViewById(R.id.top_type_done);
        delayedTab = (LinearLayout) listTypePanel.findViewById(R.id.top_type_delayed);

        allTasksTab.setSelected(true);
        if (listType != TaskStatus.LIST_TYPE_CUSTOM)
            listTypePanel.setVisibility(View.GONE);
        else
            listTypePanel.setVisibility(View.VISIBLE);
        calendarLayout = (CalendarLayout) findViewById(R.id.layout_calendar);
        calendarView = (CalendarView) findViewById(R.id.calendar_view);

        // The calendar's day marks are built from per-day stats of the loaded date lists.
        calendarView.setSchemeDate(DateUtils.buildDailyStats(taskListsByDate));

        addTaskButton = (FloatingActionButton) findViewById(R.id.fab_add_task);
        scrollTopButton = (FloatingActionButton) findViewById(R.id.fab_scroll_top);

        taskRecyclerView = (TaskRecyclerView) findViewById(R.id.recycler_view_tasks);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));
        // Gives the calendar layout the task list as its content view.
        calendarLayout.mContentView = taskRecyclerView;

        // The adapter starts with the hide flag worked out in initData; hideStates is shared so
        // collapse changes reach it.
        taskAdapter = new TaskListAdapter(context, currentList, stepsByTaskId, hideFinishedActive);
        taskAdapter.hideStates = hideStepByTask;
        taskRecyclerView.setAdapter(taskAdapter);
        if (listType == TaskStatus.LIST_TYPE_CALENDAR) {
            calendarLayout.showCalendarView();
            calendarLayout.expand();
        } else {
            calendarLayout.hideCalendarView();
        }

        //设置标题title
        headerBackground = (View) findViewById(R.id.view_header_background);
        ViewGroup.LayoutParams params = headerBackground.getLayoutParams();
        params.height = DisplayUtil.getStatusBarHeight(context);
        headerBackground.setLayoutParams(params);
        Drawable headerBg = ContextCompat.getDrawable(context, R.drawable.shape_waterfall_header);
        headerBackground.setBackground(headerBg);

        syncButton = (ImageView) findViewById(R.id.iv_syncTask);
        drawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        titleText = (TextView) findViewById(R.id.text_message_board);
        titleText.setText(currentList.getListName());
        DisplayUtil.expandTouchArea(titleText, 50);
        // Ties the drawer to the toolbar's navigation icon; syncState sets its initial look and
        // the listener keeps it in step with the drawer.
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout,
                toolbar, 0, 0);
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(context, R.color.grayish_blue));
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setScrimColor(ContextCompat.getColor(context, R.color.discount_dark));
        //清单
        listRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_lists);
        listAdapter = new ListAdapter(context, userLists);
        listRecyclerView.setAdapter(listAdapter);

        listRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                    false));
        // List rows in the drawer get swipe and drag handling through ListSwipeCallback.
        ItemTouchHelper.Callback listSwipeCallback = new ListSwipeCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(listSwipeCallback);
        itemTouchHelper.attachToRecyclerView(listRecyclerView);

        //日历和近期栏
        shortcutLayout = (LinearLayout) findViewById(R.id.layout_schedule_recently);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) shortcutLayout.getLayoutParams();
        // The shortcut row is pushed down by the status bar height.
        marginParams.topMargin += DisplayUtil.getStatusBarHeight(context);
        shortcutLayout.setLayoutParams(marginParams);

        calendarShortcut = (RelativeLayout) shortcutLayout.findViewById(R.id.layout_calendar_button);
        TextView calendarText = (TextView) calendarShortcut.findViewById(R.id.text_button_icon_calendar_date);
        calendarText.setText("日历");
        ImageView calendarIcon = (ImageView) calendarShortcut.findViewById(R.id.image_button_icon_calendar_date);
        calendarIcon.setImageResource(R.drawable.icon_choose_calendar_date);

        recentShortcut = (RelativeLayout) shortcutLayout.findViewById(R.id.layout_button_recently);
        // Both shortcut buttons use the same inner layout ids, so each label and icon is looked up
        // inside its own button.
        TextView recentText = (TextView) recentShortcut.findViewById(R.id.text_button_icon_calendar_date);
        recentText.setText("近期");
        ImageView recentIcon = (ImageView) recentShortcut.findViewById(R.id.image_button_icon_calendar_date);
        recentIcon.setImageResource(R.drawable.ic_recent);

        addListButton = (ImageView) shortcutLayout.findViewById(R.id.image_add_button);
    }

    @Override
    public void setUpListeners() {
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskRecyclerView.scrollToPosition(0);
            }
        });
        // Drives the scroll-to-top button from scroll distance and position.
        taskRecyclerView.addOnScrollListener(new TaskListScrollListener());

        addTaskButton.setOnClickListener(this::addTaskAction);
        //定义任务项点击动作
        taskAdapter.setOnTaskClickListener(new TaskOperationListener());

        // Swipe gestures on task rows go through TaskSwipeMenu, whose listener marks done or asks
        // to delete.
        TaskSwipeMenu swipeMenu = new TaskSwipeMenu(context);
        swipeMenu.setSwipeListener(new CustomTaskSwipeListener());
        SwipeTouchHelper swipeTouchHelper = new SwipeTouchHelper(swipeMenu);
        swipeTouchHelper.attach(taskRecyclerView);

        // 对每一项清单增加点击事件/侧边按钮事件
        listAdapter.setListItemListener(new TaskListListener());

        calendarShortcut.setOnClickListener(v ->
                onCalendarShortcut(v));

        recentShortcut.setOnClickListener(v ->
                        onRecentShortcut(v));

        addListButton.setOnClickListener(v ->
                        onAddListClick(v));

        calendarView.setOnMonthChangeListener((year, month) -> showMonthTitle(year, month));

        // Picking a day stores it as selectedDate and shows that day's list; the title is left to
        // the month-change listener.
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(CalendarDay calendar, boolean isClick) {
                selectedDate = DateUtils.formatDate(calendar.getTimeInMillis());
                TaskList calendarTasks = taskListsByDate.get(selectedDate);
                populateTaskList(calendarTasks, taskAdapter);
                taskRecyclerView.onHoverChanged(true);
                taskAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCalendarOutOfRange(CalendarDay calendar) {
            }
        });

        titleText.setOnClickListener(this::openDrawer);

        //同步事件
        syncManager.setTaskSyncCallback(new AccountManager.TaskSyncCallback() {

            @Override
            public void onTasksSynced(Map<Long, Task> insertTasks, Map<Long, TaskStep> insertSteps, Map<Long, OnlyTaskList> insertList, List<Task> updateTasks, List<TaskStep> updateSteps, List<OnlyTaskList> updateLists) {
                // Server results are written in order: inserts, then updates, then marking the
                // inserts as synced. Lists and dates touched by the sync are reloaded, on the UI
                // thread, only when both sets are non-empty. Toasts are posted to the UI thread.
                taskRepository.mergeRemoteData(insertTasks, insertSteps, insertList, userId);
                taskRepository.markSynced(updateTasks, updateSteps, updateLists, userId);
                taskRepository.markSyncedMaps(insertTasks, insertSteps, insertList, userId);
                if (changedListIds != null && changedListIds.size() > 0 && changedDates != null && changedDates.size() > 0)
                    requireActivity().runOnUiThread(() -> handleSyncChanges(changedListIds, changedDates));
                if (syncRequested) {
                    requireActivity().runOnUiThread(() -> showToast("数据同步成功"));
                }
            }

            @Override
            public void onSyncFailed(String error) {
                if (syncRequested) {
                    requireActivity().runOnUiThread(() -> showToast(error));
                }
            }

        });
        syncButton.setOnClickListener(this::onSyncClick);
        ImageView settingsButton = (ImageView) findViewById(R.id.iv_setting);
        settingsButton.setOnClickListener(this::openSettings);
        allTasksTab.setOnClickListener(this::selectAllTab);
        unfinishedTab.setOnClickListener(this::selectUnfinishedTab);
        startedTab.setOnClickListener(this::selectStartedTab);
        doneTab.setOnClickListener(this::selectDoneTab);
        delayedTab.setOnClickListener(this::selectDelayedTab);
        // 弹出延期通知窗口
        boolean alert = refreshTaskCounts();
        if (alert && pendingTasks.size() > 0 && DisplayUtil.shouldShowTip(context)) {
            (new Handler()).postDelayed(new ShowPostponeDialogTask(this), 3000L);
        }
    }

    /**
     * Bottom sheet with four status options; each choice updates the task through
     * updateTaskStatus, which saves it and refreshes the views.
     */
    public final void showTaskActionDialog(Task task, int position) {
        View layout = View.inflate(context, 2131492928, null);
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        dialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(layout) {
            // Going back to not started or started re-adds the reminder, but only when
            // the task has an alert time. Finishing or cancelling removes the reminder and sets
            // the alert time to 0.
            private void markNotStarted(Task task, ConfirmDialog dialog, int position, View view) {
                if (task.getAlertTime() > 0) {
                    scheduleReminder(task);
                }
                // The sheet is dismissed before the status is saved and the list repainted.
                dialog.dismiss();
                updateTaskStatus(task, position, 0);
            }

            private void markStarted(Task task, ConfirmDialog dialog, int position, View view) {
                if (task.getAlertTime() > 0) {
                    scheduleReminder(task);
                }
                dialog.dismiss();
                // Moving to started stamps the start time with the current time before the status
                // is saved.
                task.setStartTime(new Date().getTime());
                updateTaskStatus(task, position, AppConstants.STATUS_NOT_DUE);
            }

            private void markFinished(Task task, int position, ConfirmDialog dialog, View view) {
                cancelTaskReminder(task.getTaskId());
                task.setAlertTime(0L);
                task.setEndTime(new Date().getTime());
                updateTaskStatus(task, position, AppConstants.STATUS_DONE);
                dialog.dismiss();
            }

            private void markCancelled(Task task, int position, ConfirmDialog dialog, View view) {
                cancelTaskReminder(task.getTaskId());
                task.setAlertTime(0L);
                task.setEndTime(new Date().getTime());
                updateTaskStatus(task, position, AppConstants.STATUS_ENDED);
                dialog.dismiss();
            }

            @Override
            public void bindView(ConfirmDialog boundDialog, View view) {
                LinearLayout notStartedLayout = (LinearLayout) layout.findViewById(2131296811);
                notStartedLayout.setOnClickListener(v -> markNotStarted(task, dialog, position, v));
                LinearLayout startedLayout = (LinearLayout) layout.findViewById(2131296808);
                startedLayout.setOnClickListener(v -> markStarted(task, dialog, position, v));
                LinearLayout finishedLayout = (LinearLayout) layout.findViewById(2131296810);
                finishedLayout.setOnClickListener(v -> markFinished(task, position, dialog, v));
                LinearLayout cancelledLayout = (LinearLayout) layout.findViewById(2131296807);
                cancelledLayout.setOnClickListener(v -> markCancelled(task, position, dialog, v));
                int taskStatus = task.getTaskStatus();
                // The current status is highlighted: finished, cancelled, not started (0) or
                // started.
                if (taskStatus == AppConstants.STATUS_DONE) {
                    finishedLayout.setSelected(true);
                } else if (taskStatus == AppConstants.STATUS_ENDED) {
                    cancelledLayout.setSelected(true);
                } else if (taskStatus == 0) {
                    notStartedLayout.setSelected(true);
                } else if (taskStatus == AppConstants.STATUS_NOT_DUE) {
                    startedLayout.setSelected(true);
                }
            }
        });
        DialogShower.setupBottom(dialog, requireActivity());
        // show is skipped when the dialog already reports itself as showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void refreshForNewTask(Task task, int listPosition) {
        // Position -1 and an empty old date are passed, so in calendar mode the repaint depends
        // only on the new task's own date.
        refreshTaskView(task, -1, listPosition, "");
    }

    public final void refreshForTask(Task task, int position, int listPosition) {
        refreshTaskView(task, position, listPosition, "");
    }

    public final void refreshTaskView(Task task, int position, int listPosition, String oldDate) {
        // Custom mode repaints only when the changed list is the one on screen, and both snapshots
        // are filtered the same way as the shown list so the diff compares like with like. Every
        // branch rebinds all rows afterwards to refresh their content.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM && listIndex == listPosition) {
            refreshTaskCounts();
            populateTaskList(filterTaskList(currentList, taskFilter), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(filterTaskList(previousList, taskFilter),
                    filterTaskList(newTaskList, taskFilter), taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        } else if (listType == TaskStatus.LIST_TYPE_CALENDAR
                && (task.getSetDate().equals(selectedDate) || oldDate.equals(selectedDate))) {
            populateTaskList(taskListsByDate.get(selectedDate), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(previousList, newTaskList, taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        } else if (listType == TaskStatus.LIST_TYPE_RECENT) {
            populateTaskList(systemLists.get(0), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(previousList, newTaskList, taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        }
    }

    /**
     * 把编辑框中的步骤内容写回编辑状态中的步骤列表
     */
    public final void collectStepsFromEditor(StepEditState editor) {
        // Rows and editor.steps are paired by index; when hasNewStepInput is true the last child
        // is the new-step input row and is left out of the loop. For example, 3 children with
        // hasNewStepInput gives 2 step rows.
        if (editor.steps.size() > 0) {
            int count = editor.hasNewStepInput ? editor.stepContainer.getChildCount() - 1
                    : editor.stepContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View stepRow = editor.stepContainer.getChildAt(i);
                String content = String.valueOf(((EditText) stepRow.findViewById(R.id.et_custom_step_name)).getText());
                int checked = ((RoundCheckBox) stepRow.findViewById(R.id.iv_custom_step_check_status)).isChecked() ? 1 : 0;
                TaskStep step = editor.steps.get(i);
                step.setStepContent(content);
                step.setStepStatus(checked);
            }
        }
        // Text typed in the new-step row becomes an extra unchecked step; blank input adds
        // nothing. No ids are given here, as this only collects a draft.
        if (editor.hasNewStepInput) {
            String content = String.valueOf(((EditText) editor.newStepView.findViewById(2131296580)).getText());
            if (!content.isEmpty()) {
                TaskStep step = new TaskStep();
                step.setStepContent(content);
                step.setStepStatus(0);
                editor.steps.add(step);
            }
        }
    }

    /**
     * Reloads all lists and steps, then refreshes the current view only if its list or selected
     * day changed; the recent view is always refreshed. It runs on the UI thread, as the adapters
     * it refills are drawn there.
     */
    public final void handleSyncChanges(Set<Long> listIds, Set<String> dates) {
        taskRepository.loadAllData(userId);
        taskRepository.loadStepsForUser(userId);
        // In custom mode the view is repainted only when the shown list's id is among the changed
        // ids; calendar mode only when the shown day changed.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM && listIds.contains(userLists.get(listIndex).getListId())) {
            populateTaskList(userLists.get(listIndex), taskAdapter);
            requireActivity().runOnUiThread(() -> taskAdapter.notifyDataSetChanged());
        } else if (listType == TaskStatus.LIST_TYPE_CALENDAR && dates.contains(selectedDate)) {
            populateTaskList(taskListsByDate.get(selectedDate), taskAdapter);
            requireActivity().runOnUiThread(() -> taskAdapter.notifyDataSetChanged());
        } else if (listType == TaskStatus.LIST_TYPE_RECENT) {
            populateTaskList(systemLists.get(0), taskAdapter);
            requireActivity().runOnUiThread(() -> taskAdapter.notifyDataSetChanged());
        }
        // The drawer, tab counts and calendar marks are refreshed whatever the mode, since any
        // list or day may have changed.
        listAdapter.lists = userLists;
        requireActivity().runOnUiThread(() -> listAdapter.notifyDataSetChanged());
        requireActivity().runOnUiThread(() -> refreshTaskCounts());
        requireActivity().runOnUiThread(() -> {
            calendarView.setSchemeDate(DateUtils.buildDailyStats(taskListsByDate));
            calendarView.update();
        });
        // These are the same set objects stored by notifyChanged. Clearing them means the next
        // sync starts empty.
        changedListIds.clear();
        changedDates.clear();
    }

    /**
     * Reloads the task's new and old days from storage; when the calendar shows one of them, its
     * old and new contents become the diff snapshots.
     */
    public final void refreshDateLists(String setDate, String oldDate) {
        TaskList list = taskRepository.getTasksByDate(userId, setDate);
        TaskList oldList = taskRepository.getTasksByDate(userId, oldDate);
        if (listType == TaskStatus.LIST_TYPE_CALENDAR) {
            previousList = taskListsByDate.get(selectedDate);
            // Example: a task moved from day A to day B while A is shown; selectedDate is not
            // setDate, the dates differ and selectedDate equals oldDate, so the snapshot is A's
            // reloaded list.
            if (selectedDate.equals(setDate)) {
                newTaskList = list;
            } else if (!setDate.equals(oldDate) && selectedDate.equals(oldDate)) {
                newTaskList = oldList;
            }
        }
        taskListsByDate.put(setDate, list);
        // When the date did not change, only one entry is written.
        if (!setDate.equals(oldDate)) {
            taskListsByDate.put(oldDate, oldList);
        }
        // Day marks are rebuilt from the updated map so the calendar reflects the move.
        calendarView.setSchemeDate(DateUtils.buildDailyStats(taskListsByDate));
        calendarView.update();
    }

    public final void refreshRecentList() {
        TaskList list = taskRepository.getRecentTaskList(userId);
        // In recent mode the old and new recent lists become the diff snapshots.
        if (listType == TaskStatus.LIST_TYPE_RECENT) {
            previousList = systemLists.get(0);
            newTaskList = list;
        }
        systemLists.set(0, list);
    }

    public final int refreshUserList(long listId) {
        // Reloads one user list by id into its place and returns that place; the list must be in
        // userLists, as the returned index is used for set.
        int index = findListIndex(listId);
        TaskList list = taskRepository.getTaskList(userId, listId);
        // Snapshots are taken only for the list currently on screen in custom mode.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM && index == listIndex) {
            previousList = userLists.get(index);
            newTaskList = list;
        }
        userLists.set(index, list);
        return index;
    }

    /**
     * 把过期任务顺延到今天
     */
    public final void postponeOverdueTasks(List<Task> list) {
        Set<Integer> listPositions = new HashSet<>();
        Set<Long> listIds = new HashSet<>();
        Set<String> dates = new HashSet<>();
        long today = DateUtils.todayMillis();
        String todayDate = DateUtils.formatDate(today);
        // Each task moves to today, gains one delay (0 becomes 1, so it now appears under the
        // delayed tab), is marked modified and saved; its old date and today are both collected so
        // both days are reloaded.
        for (Task task : list) {
            dates.add(task.getSetDate());
            task.setSetTime(today);
            task.setSetDate(todayDate);
            task.setDelayNum(task.getDelayNum() + 1);
            task.setLastEditTime(new Date().getTime());
            task.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
            taskRepository.updateTask(task, true, false);
            int position = findListIndex(task.getTaskListId());
            if (position >= 0) {
                listPositions.add(position);
            }
            listIds.add(task.getTaskListId());
            dates.add(task.getSetDate());
        }
        // Each touched user list is reloaded once, however many of its tasks moved.
        for (Long listId : listIds) {
            refreshUserList(listId);
        }
        // Captured before the day reloads, since each refreshDateLists call overwrites
        // previousList with what the map already holds and only the first would see the old
        // contents.
        TaskList shownBefore = taskListsByDate.get(selectedDate);
        for (String date : dates) {
            // Each old date is refreshed together with today; the entry where the old date is
            // today writes only once.
            refreshDateLists(todayDate, date);
        }
        refreshRecentList();
        // Repaints only the mode whose list or day was touched, mirroring refreshTaskView but with
        // the saved snapshot for the calendar.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM && listPositions.contains(listIndex)) {
            refreshTaskCounts();
            populateTaskList(filterTaskList(userLists.get(listIndex), taskFilter), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(filterTaskList(previousList, taskFilter),
                    filterTaskList(newTaskList, taskFilter), taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        } else if (listType == TaskStatus.LIST_TYPE_CALENDAR
                && (todayDate.equals(selectedDate) || dates.contains(selectedDate))) {
            populateTaskList(taskListsByDate.get(selectedDate), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(shownBefore, newTaskList, taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        } else if (listType == TaskStatus.LIST_TYPE_RECENT) {
            populateTaskList(systemLists.get(0), taskAdapter);
            DiffUtil.calculateDiff(new TaskDiffCallback(previousList, newTaskList, taskAdapter)).dispatchUpdatesTo(taskAdapter);
            taskAdapter.notifyItemRangeChanged(0, taskAdapter.getItemCount());
        }
    }

    public final Task saveNewTask(StepEditState editor) {
        return saveTask(editor, null);
    }

    /**
     * 保存编辑器中的任务及其步骤，task 为 null 时新建任务
     */
    public final Task saveTask(StepEditState editor, Task task) {
        Task target;
        boolean isNew;
        if (task == null) {
            target = new Task();
            isNew = true;
        } else {
            target = task;
            isNew = false;
        }
        target.setTaskName(String.valueOf(editor.nameInput.getText()));
        target.setTaskDescribe(String.valueOf(((EditText) editor.rootView.findViewById(2131296581)).getText()));
        long now = new Date().getTime();
        target.setLastEditTime(now);
        if (isNew) {
            target.setCreateTime(now);
        }
        target.setSetTime(editor.setTime);
        String setDate = editor.setDate;
        // The editor's date string is used when present; otherwise it is derived from setTime.
        target.setSetDate(setDate != null && !setDate.isEmpty() ? editor.setDate : DateUtils.formatDate(editor.setTime));
        // The three priority checks run in order, so if several are selected the last one wins;
        // with none selected the task keeps its current priority.
        if (editor.priorityLow.isSelected()) {
            target.setPriority(1);
        }
        if (editor.priorityMedium.isSelected()) {
            target.setPriority(2);
        }
        if (editor.priorityHigh.isSelected()) {
            target.setPriority(3);
        }
        String alarmTime = editor.alarmTime;
        if (alarmTime != null && !alarmTime.isEmpty()) {
            // The alert time is the task's day joined with the chosen HH:mm and ":00"; for example
            // "08:30" becomes the set day at 08:30:00. No alarm clears it to 0.
            target.setAlertTime(DateUtils.parseDateTime(DateUtils.formatDate(editor.setTime) + " " + editor.alarmTime + ":00"));
        } else {
            target.setAlertTime(0L);
        }
        List<OnlyTaskList> lists = taskRepository.getOnlyTaskLists(userId);
        if (lists != null) {
            // editor.listIndex is used as an index into the lists returned by getOnlyTaskLists, so that
            // order has to match the userLists order the index came from.
            target.setTaskListId(lists.get(editor.listIndex).getListId());
        }
        target.setUserId(userId);
        target.setHideStep(false);
        target.setFirstFinishStep(false);
        target.setHaveStep(false);
        // A container holding only the new-step input with blank text means no steps; any real
        // step row, or typed text in that input, means the task has steps.
        if (editor.stepContainer.getChildCount() > 0) {
            if (editor.stepContainer.getChildCount() == 1 && editor.hasNewStepInput) {
                if (String.valueOf(((EditText) editor.newStepView.findViewById(2131296580)).getText()).isEmpty()) {
                    target.setHaveStep(false);
                } else {
                    target.setHaveStep(true);
                }
            } else {
                target.setHaveStep(true);
            }
        }
        // A new task gets its id before being added, because the step loop below copies target's
        // id into every step.
        if (isNew) {
            target.setSyncState(AppConstants.SYNC_STATE_NEW);
            target.setTaskId(idGenerator.nextId());
            taskRepository.addTask(target);
        } else {
            target.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
            taskRepository.updateTask(target, true, true);
        }
        // Same row pairing as collectStepsFromEditor, but each step also gets its owner, its task,
        // and an order starting at 1.
        if (editor.stepContainer.getChildCount() > 0) {
            int count = editor.hasNewStepInput ? editor.stepContainer.getChildCount() - 1
                    : editor.stepContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View stepRow = editor.stepContainer.getChildAt(i);
                String content = String.valueOf(((EditText) stepRow.findViewById(R.id.et_custom_step_name)).getText());
                int checked = ((RoundCheckBox) stepRow.findViewById(R.id.iv_custom_step_check_status)).isChecked() ? 1 : 0;
                TaskStep step = editor.steps.get(i);
                step.setStepContent(content);
                step.setStepStatus(checked);
                step.setUserId(userId);
                step.setTaskId(target.getTaskId());
                step.setStepOrder(i + 1);
                // A step counts as modified when the stored step at the same index has a non-zero
                // id; otherwise it is new and gets a fresh id.
                if (stepsByTaskId.containsKey(target.getTaskId())
                        && stepsByTaskId.get(target.getTaskId()).get(i).getStepId() != 0L) {
                    step.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
                } else {
                    step.setSyncState(AppConstants.SYNC_STATE_NEW);
                    long stepId = idGenerator.nextId();
                    step.setStepId(stepId);
                    new StringBuilder().append("=====").append(stepId);
                }
            }
            if (editor.hasNewStepInput) {
                String content = String.valueOf(((EditText) editor.newStepView.findViewById(2131296580)).getText());
                if (!content.isEmpty()) {
                    TaskStep step = new TaskStep();
                    long stepId = idGenerator.nextId();
                    new StringBuilder().append("=====").append(stepId);
                    step.setStepId(stepId);
                    step.setStepContent(content);
                    step.setStepStatus(0);
                    step.setUserId(userId);
                    step.setTaskId(target.getTaskId());
                    // The typed step goes after the existing ones; with 2 steps already present
                    // its order is 3.
                    step.setStepOrder(editor.steps.size() + 1);
                    step.setSyncState(AppConstants.SYNC_STATE_NEW);
                    editor.steps.add(step);
                }
            }
            // After writing, the steps are read back from storage and cached, so the adapter shows
            // the stored versions.
            taskRepository.syncSteps(editor.steps, userId);
            List<TaskStep> savedSteps = taskRepository.getStepsOfTask(target.getTaskId(), userId);
            stepsByTaskId.put(target.getTaskId(), savedSteps);
        } else {
            // With no step rows left, the cached steps for this task are dropped.
            if (stepsByTaskId != null && stepsByTaskId.get(target.getTaskId()) != null) {
                stepsByTaskId.remove(target.getTaskId());
            }
        }
        int notificationId = idGenerator.toNotificationId(target.getTaskId());
        String alarm = editor.alarmTime;
        if (alarm != null && !alarm.isEmpty()) {
            // Rebuilds the reminder start from the day's year, month and day plus the HH:mm alarm;
            // Calendar months start at 0, hence the minus one, and clear() zeroes the seconds and
            // milliseconds. For example "07:05" gives hour 7 and minute 5, and the end is one
            // minute later.
            String[] dateParts = DateUtils.formatDate(editor.setTime).split("-");
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.clear();
            alarmCalendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]),
                    Integer.parseInt(editor.alarmTime.substring(0, 2)), Integer.parseInt(editor.alarmTime.substring(3, 5)));
            long startTime = alarmCalendar.getTime().getTime();
            long endTime = startTime + 60000L;
            alertTimeMillis = startTime;
            AlarmScheduler.cancelReminder(context, notificationId, requireActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AlarmScheduler.addReminder(context, notificationId, target.getTaskName(), target.getTaskDescribe(),
                        startTime, endTime, 0, editor.addReminder);
            }
        } else if (editor.alarmDeleted) {
            AlarmScheduler.cancelReminder(context, notificationId, requireActivity());
        }
        return target;
    }

    public final void deleteTaskAt(int position) {
        List<Object> items = taskAdapter.items;
        // Adapter positions are one ahead of the items index, so position 3 reads items.get(2).
        int index = position - 1;
        Task task = (Task) items.get(index);
        int oldCount = taskAdapter.getItemCount();
        String[] ids = {String.valueOf(task.getTaskId())};
        // The task, its steps and its reminder go first, then its list, its day and the recent
        // list are reloaded from storage.
        taskRepository.deleteTasks(ids);
        taskRepository.deleteStep(task.getTaskId(), userId);
        int notificationId = idGenerator.toNotificationId(task.getTaskId());
        AlarmScheduler.cancelReminder(context, notificationId, requireActivity());
        TaskList list = taskRepository.getTaskList(userId, task.getTaskListId());
        userLists.set(findListIndex(task.getTaskListId()), list);
        TaskList dateList = taskRepository.getTasksByDate(userId, task.getSetDate());
        taskListsByDate.put(task.getSetDate(), dateList);
        calendarView.setSchemeDate(DateUtils.buildDailyStats(taskListsByDate));
        calendarView.update();
        TaskList recentList = taskRepository.getRecentTaskList(userId);
        systemLists.set(0, recentList);
        // In custom mode the swiped task belongs to the shown list, so the reloaded list is
        // filtered and shown with the current tab.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM) {
            refreshTaskCounts();
            populateTaskList(filterTaskList(list, taskFilter), taskAdapter);
        } else if (listType == TaskStatus.LIST_TYPE_CALENDAR && task.getSetDate().equals(selectedDate)) {
            populateTaskList(taskListsByDate.get(selectedDate), taskAdapter);
        } else if (listType == TaskStatus.LIST_TYPE_RECENT) {
            populateTaskList(systemLists.get(0), taskAdapter);
        }
        // The adapter's item count before and after tells whether a group header disappeared with
        // the task; for example, 5 items dropping to 3 means one task and its header were removed.
        int newCount = taskAdapter.getItemCount();
        taskAdapter.notifyItemRemoved(position);
        // 分组只剩这一项时分组头也一起移除
        if (oldCount - newCount == 2) {
            taskAdapter.notifyItemRemoved(index);
        }
        taskAdapter.notifyItemRangeChanged(0, taskAdapter.items == null ? 0 : taskAdapter.getItemCount());
    }

    public final void setupNewTaskEditor(StepEditState editor) {
        // New tasks go into the shown custom list; in calendar and recent modes they go into the
        // first user list.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM) {
            editor.listIndex = listIndex;
        } else {
            editor.listIndex = 0;
        }
        IconBinder.bindIcon(userLists.get(editor.listIndex).getDrawableResId(), editor.listIcon);
        editor.listNameText.setText(userLists.get(editor.listIndex).getListName());
        if (pendingTitle != null && !pendingTitle.isEmpty()) {
            editor.nameInput.setText(pendingTitle);
        }
        if (pendingDescription != null && !pendingDescription.isEmpty()) {
            editor.descriptionInput.setText(pendingDescription);
        }
        // In calendar mode the task is dated on the selected day; otherwise on the draft's date if
        // one was kept, or today.
        if (listType == TaskStatus.LIST_TYPE_CALENDAR) {
            editor.dateText.setText(formatDateLabel(selectedDate));
            editor.setTime = DateUtils.parseDate(editor.setDate = selectedDate);
        } else {
            if (pendingDate > 0L) {
                editor.dateText.setText(formatDateLabel(DateUtils.formatDate(pendingDate)));
                editor.setTime = pendingDate;
            } else {
                editor.dateText.setText(formatDateLabel(DateUtils.todayString()));
                editor.setTime = DateUtils.todayMillis();
            }
        }
        // A draft priority of 2 or 3 is restored; anything else, including no draft, selects low.
        if (pendingPriority == 2) {
            editor.priorityMedium.setSelected(true);
        } else if (pendingPriority == 3) {
            editor.priorityHigh.setSelected(true);
        } else {
            editor.priorityLow.setSelected(true);
        }
        if (pendingAlarmTime != null && !pendingAlarmTime.isEmpty()) {
            editor.alarmTime = pendingAlarmTime;
        }
        if (pendingSteps != null && pendingSteps.size() > 0) {
            addStepRows(editor, pendingSteps);
        }
        editor.confirmButton.setOnClickListener(view -> onSaveNewTask(editor, view));
    }

    private void onSaveNewTask(StepEditState editor, View view) {
        // An empty name shakes the field and leaves the editor open.
        if (String.valueOf(editor.nameInput.getText()).isEmpty()) {
            ScrollUtils.shake(editor.nameInput, 3.0F, 300L);
        } else {
            editor.dismiss();
            editing = false;
            Task task = saveNewTask(editor);
            // Refreshes the task's list, its day and the recent list before repainting, as the
            // repaint reads the snapshots those calls set.
            int listPosition = refreshUserList(task.getTaskListId());
            refreshDateLists(task.getSetDate(), task.getSetDate());
            refreshRecentList();
            refreshForNewTask(task, listPosition);
            editor.saved = true;
        }
    }

    private void onSaveEditedTask(StepEditState editor, Task task, int listPosition, String oldDate, int position, View view) {
        editor.dismiss();
        editing = false;
        Task saved = saveTask(editor, task);
        // When the task moved out of the list being viewed, the new list is reloaded and then the
        // viewed one, and listPosition keeps the viewed index so refreshTaskView repaints it.
        // Otherwise listPosition becomes the task's current list index.
        if (listType == TaskStatus.LIST_TYPE_CUSTOM && listIndex == listPosition
                && listPosition != findListIndex(saved.getTaskListId())) {
            refreshUserList(saved.getTaskListId());
            refreshUserList(userLists.get(listPosition).getListId());
        } else {
            listPosition = refreshUserList(saved.getTaskListId());
        }
        // Both the new and the original day are refreshed, covering a date change.
        refreshDateLists(saved.getSetDate(), oldDate);
        refreshRecentList();
        refreshTaskView(saved, position, listPosition, oldDate);
    }

    public final void bindTaskToEditor(StepEditState editor, int position) {
        // Reads the task at position - 1 and fills the editor from it; the old date is kept so the
        // save handler can refresh the day it left.
        Task task = (Task) taskAdapter.items.get(position - 1);
        int listPosition = findListIndex(task.getTaskListId());
        editor.listIndex = listPosition;
        String oldDate = task.getSetDate();
        IconBinder.bindIcon(userLists.get(listPosition).getDrawableResId(), editor.listIcon);
        editor.listNameText.setText(userLists.get(editor.listIndex).getListName());
        editor.nameInput.setText(task.getTaskName());
        // A description stored as the literal text "null" is treated as no description.
        if (task.getTaskDescribe() != null && !task.getTaskDescribe().isEmpty()
                && !task.getTaskDescribe().equals("null")) {
            editor.descriptionInput.setText(task.getTaskDescribe());
        }
        if (task.getPriority() == 1) {
            editor.priorityLow.setSelected(true);
        } else if (task.getPriority() == 2) {
            editor.priorityMedium.setSelected(true);
        } else if (task.getPriority() == 3) {
            editor.priorityHigh.setSelected(true);
        }
        editor.setTime = task.getSetTime();
        editor.dateText.setText(formatDateLabel(task.getSetDate()));
        if (task.getAlertTime() > 0L) {
            // Characters 11 to 16 of the formatted date-time are taken as the HH:mm alarm.
            editor.alarmTime = DateUtils.formatDateTime(task.getAlertTime()).substring(11, 16);
        }
        if (stepsByTaskId != null && stepsByTaskId.get(task.getTaskId()) != null) {
            addStepRows(editor, editor.steps);
        }
        editor.confirmButton.setOnClickListener(view -> onSaveEditedTask(editor, task, listPosition, oldDate, position, view));
    }

    /**
     * 把日期转换为“今天”“明天”“3天前”等显示文字
     */
    public final String formatDateLabel(String date) {
        // Today, tomorrow, yesterday and two days either way get resource labels; 3 to 7 days away
        // show a count, such as "5天前" for five days back; other days of the current year drop the
        // year. The exact-multiple checks rely on parseDate and todayMillis giving the same time
        // of day.
        long today = DateUtils.todayMillis();
        long day = DateUtils.parseDate(date);
        if (day == today) {
            date = MyApplication.appContext.getString(2131755168);
        } else {
            long millisAfter = day - today;
            int dayMillis = AppConstants.DAY_MILLIS;
            if (millisAfter == dayMillis) {
                date = MyApplication.appContext.getString(2131755170);
            } else {
                long millisBefore = today - day;
                if (millisBefore == dayMillis) {
                    date = MyApplication.appContext.getString(2131755201);
                } else if (millisAfter == dayMillis * 2L) {
                    date = MyApplication.appContext.getString(2131755054);
                } else if (millisBefore == dayMillis * 2L) {
                    date = MyApplication.appContext.getString(2131755055);
                } else if (millisBefore >= dayMillis * 3L && millisBefore <= dayMillis * 7L) {
                    date = millisBefore / AppConstants.DAY_MILLIS + "天前";
                } else if (millisAfter >= dayMillis * 3L && millisAfter <= dayMillis * 7L) {
                    date = millisAfter / AppConstants.DAY_MILLIS + "天后";
                } else if (date.substring(0, 4).equals(DateUtils.formatDate(today).substring(0, 4))) {
                    date = date.substring(5, 10);
                }
            }
        }
        // Every result is prefixed by the same resource string and a space.
        return MyApplication.appContext.getString(2131755056) + " " + date;
    }

    public void setSyncManager(AccountManager syncManager) {
        this.syncManager = syncManager;
    }

    public final StepEditState createTaskEditor(Task task) {
        // Marks editing first, so taps elsewhere cannot open a second editor while this one is up.
        editing = true;
        View view = LayoutInflater.from(context).inflate(2131492923, null);
        StepEditState editor = new StepEditState();
        editor.setViewHolder(new TaskItemHolder(this, view, editor, view, task));
        editor.setDialogListener(new DialogListener<BaseDialog>() {
            @Override
            public void onDismiss(BaseDialog dialog) {
                super.onDismiss(dialog);
                editing = false;
                DisplayUtil.hideSoftInput(requireActivity());
                // 新建任务未保存时暂存已填写的内容
                if (task == null) {
                    if (editor.saved) {
                        pendingTitle = null;
                        pendingDescription = null;
                        pendingPriority = 0;
                        pendingDate = 0L;
                        pendingAlarmTime = null;
                        pendingSteps = null;
                    } else {
                        pendingTitle = String.valueOf(editor.nameInput.getText());
                        pendingDescription = String.valueOf(editor.descriptionInput.getText());
                        // pendingPriority changes only when one of the three priorities is
                        // selected.
                        if (editor.priorityLow.isSelected()) {
                            pendingPriority = 1;
                        } else if (editor.priorityMedium.isSelected()) {
                            pendingPriority = 2;
                        } else if (editor.priorityHigh.isSelected()) {
                            pendingPriority = 3;
                        }
                        pendingDate = editor.setTime;
                        String alarmTime = editor.alarmTime;
                        boolean hasAlarm = alarmTime != null;
                        // The alarm is kept in the draft only when one is set and it was not
                        // removed.
                        if (!editor.alarmDeleted & hasAlarm) {
                            pendingAlarmTime = alarmTime;
                        }
                        collectStepsFromEditor(editor);
                        if (editor.steps.size() > 0) {
                            pendingSteps = editor.steps;
                        }
                    }
                }
            }
        });
        editor.setBackgroundColor(ContextCompat.getColor(requireActivity(), 2131099691));
        editor.setOutsideCancelable(false);
        editor.show();
        return editor;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public final void showTimePicker(StepEditState editor, Map<String, String> alarmChanges) {
        View layout = LayoutInflater.from(context).inflate(2131492929, null);
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        dialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(layout) {
            private void confirmTime(TimePicker picker, Map<String, String> alarmChanges, StepEditState editor, ConfirmDialog dialog, View view) {
                String hour;
                // Hour and minute are zero-padded to two digits, so 9 and 5 become "09:05".
                if (picker.getHour() < 10) {
                    hour = "0" + picker.getHour();
                } else {
                    hour = String.valueOf(picker.getHour());
                }
                String minute;
                if (picker.getMinute() < 10) {
                    minute = "0" + picker.getMinute();
                } else {
                    minute = String.valueOf(picker.getMinute());
                }
                // The time is staged in alarmChanges and shown on the date dialog; it reaches the
                // editor only when that dialog is confirmed.
                alarmChanges.put("alarmTime", hour + ":" + minute);
                editor.alarmText.setText(hour + ":" + minute);
                // Once a time is set, the clear icon is made clickable again so the alarm can be
                // removed.
                editor.alarmClearIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230871));
                editor.alarmClearIcon.setFocusable(true);
                editor.alarmClearIcon.setClickable(true);
                dialog.dismiss();
            }

            @Override
            public void bindView(ConfirmDialog boundDialog, View view) {
                TimePicker picker = (TimePicker) layout.findViewById(2131296882);
                ((TextView) layout.findViewById(R.id.tv_dialog_rename_btn_confirm))
                        .setOnClickListener(v -> confirmTime(picker, alarmChanges, editor, dialog, v));
                ((TextView) layout.findViewById(R.id.tv_dialog_rename_btn_cancel))
                        .setOnClickListener(v -> dialog.dismiss());
            }
        });
        DialogShower.setupWithActivity(dialog, requireActivity());
        dialog.show();
    }

    public final void showDatePicker(StepEditState editor) {
        View layout = View.inflate(context, 2131492925, null);
        TextView monthText = (TextView) layout.findViewById(2131296437);
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        // Alarm changes are staged in these two maps and applied to the editor only in
        // onDateConfirm; picking a day, by contrast, changes editor.setTime at once.
        Map<String, String> alarmChanges = new HashMap<>();
        Map<String, Boolean> deleteFlags = new HashMap<>();
        dialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(layout) {
            private void onAlarmClick(StepEditState editor, Map<String, String> alarmChanges, View view) {
                // Calendar permission gates the time picker: with it the picker opens; without it,
                // permission is requested until the setting records a denial, after which only a
                // toast points to the settings page.
                boolean denied = settingPrefs.getBoolean("setting_deny_first_calendar", false);
                if (DisplayUtil.hasPermissions(0, requireActivity(), "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")) {
                    showTimePicker(editor, alarmChanges);
                } else if (!denied) {
                    DisplayUtil.requestPermissions(0, requireActivity(), "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
                } else {
                    showToast("请进入右上角设置页打开日历权限");
                }
            }

            private void onAlarmClear(Map<String, Boolean> deleteFlags, StepEditState editor, ImageView icon, View view) {
                // Clearing stages the deletion, empties the editor's alarm right away and disables
                // the clear icon until a new time is chosen.
                deleteFlags.put("deleteAlarm", Boolean.TRUE);
                editor.alarmTime = null;
                editor.alarmText.setText("无");
                icon.setImageDrawable(ContextCompat.getDrawable(context, 2131230869));
                icon.setFocusable(false);
                icon.setClickable(false);
            }

            @Override
            public void bindView(ConfirmDialog boundDialog, View view) {
                CalendarView calendar = (CalendarView) layout.findViewById(2131296398);
                calendar.setSchemeDate(DateUtils.buildDailyStats(taskListsByDate));
                LinearLayout alarmLayout = (LinearLayout) layout.findViewById(2131296774);
                editor.alarmLayout = alarmLayout;
                editor.alarmText = (TextView) layout.findViewById(2131296934);
                ImageView clearIcon = (ImageView) layout.findViewById(2131296422);
                editor.alarmClearIcon = clearIcon;
                long setTime = editor.setTime;
                // An editor with a set day opens the calendar on that day and shows its year and
                // month.
                if (setTime > 0L) {
                    String date = DateUtils.formatDate(setTime);
                    calendar.scrollToCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)),
                            Integer.parseInt(date.substring(8, 10)));
                    monthText.setText(Integer.parseInt(date.substring(0, 4)) + "年"
                            + Integer.parseInt(date.substring(5, 7)) + "月");
                }
                String alarmTime = editor.alarmTime;
                if (alarmTime != null && !alarmTime.isEmpty()) {
                    editor.alarmText.setText(editor.alarmTime);
                    clearIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230871));
                } else {
                    // With no alarm, the clear icon does not react to taps.
                    clearIcon.setFocusable(false);
                    clearIcon.setClickable(false);
                }
                calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(CalendarDay day, boolean isClick) {
                        Calendar pickedDay = Calendar.getInstance();
                        // Milliseconds and the time of day are zeroed, so the stored set time is
                        // the picked day at midnight.
                        pickedDay.set(Calendar.MILLISECOND, 0);
                        pickedDay.set(day.getYear(), day.getMonth() - 1, day.getDay(), 0, 0, 0);
                        editor.setTime = pickedDay.getTimeInMillis();
                    }

                    @Override
                    public void onCalendarOutOfRange(CalendarDay day) {
                    }
                });
                calendar.setOnMonthChangeListener((year, month) -> monthText.setText(year + "年" + month + "月"));
                alarmLayout.setOnClickListener(v -> onAlarmClick(editor, alarmChanges, v));
                DisplayUtil.expandTouchArea(clearIcon, 5);
                clearIcon.setOnClickListener(v -> onAlarmClear(deleteFlags, editor, clearIcon, v));
            }
        });
        ((TextView) layout.findViewById(R.id.tv_dialog_rename_btn_confirm))
                .setOnClickListener(view -> onDateConfirm(editor, alarmChanges, deleteFlags, dialog, view));
        ((TextView) layout.findViewById(R.id.tv_dialog_rename_btn_cancel))
                .setOnClickListener(view -> dialog.dismiss());
        dialog.setDialogListener(new DialogListener<ConfirmDialog>() {
            @Override
            public void onDismiss(ConfirmDialog closedDialog) {
                // On close, the last registered edit field in the editor either gets the keyboard,
                // when focusNewTask is true, or just takes focus with the keyboard hidden.
                View view = editor.rootView.findViewById(editTextIds.get(editTextIds.size() - 1));
                new StringBuilder().append("onBind: ").append(view.getId());
                if (focusNewTask) {
                    DisplayUtil.showKeyboard(context, (EditText) view);
                } else {
                    view.requestFocus();
                    DisplayUtil.hideSoftInput(requireActivity());
                }
                super.onDismiss(closedDialog);
            }

            @Override
            public void onCreated(ConfirmDialog createdDialog) {
                super.onCreated(createdDialog);
                // The dialog's mask view is hidden when it is created.
                createdDialog.getDialogHolder().maskView.setVisibility(View.GONE);
            }
        });
        dialog.setAnimDuration(100L);
        dialog.setMargin(DimenUtils.dp(9.0F));
        dialog.setOutsideCancelable(true);
        dialog.show();
    }

    private void onDateConfirm(StepEditState editor, Map<String, String> alarmChanges, Map<String, Boolean> deleteFlags,
            ConfirmDialog dialog, View view) {
        // The chosen day is shown as a relative label and the label is resized to fit it.
        String date = DateUtils.formatDate(editor.setTime);
        editor.dateText.setText(formatDateLabel(date));
        ViewGroup.LayoutParams params = editor.dateText.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        editor.dateText.setLayoutParams(params);
        // A staged time replaces the editor's alarm; a staged delete marks alarmDeleted so
        // saveTask cancels the reminder when no new time is set.
        if (alarmChanges.get("alarmTime") != null && !alarmChanges.get("alarmTime").isEmpty()) {
            editor.alarmTime = alarmChanges.get("alarmTime");
        }
        if (deleteFlags.get("deleteAlarm") != null && deleteFlags.get("deleteAlarm")) {
            editor.alarmDeleted = true;
        }
        dialog.dismiss();
    }

    public void showGuide() {
        // Shown only on versions above Android 7.0; Android 7.0 itself is excluded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            GuideBuilder guideBuilder = GuideBuilder.newInstance();
            guideBuilder.setShape(GuideBuilder.GuideShape.RECTANGLE);
            guideBuilder.setPadding(0, DimenUtils.dp(46.0f), 0, 0);
            guideBuilder.setAnchorPosition(GuideAnchor.AnchorPosition.TOP_LEFT);
            guideBuilder.setLayoutId(R.layout.popup_layout_task_menu);

            guideBuilder.show();
        }
    }

    /**
     * 按筛选类型过滤清单中的任务，返回过滤后的副本
     */
    public final TaskList filterTaskList(TaskList list, int filter) {
        // FILTER_ALL returns the same object, not a copy; a list without groups is also returned
        // unchanged.
        if (filter == TaskStatus.FILTER_ALL) {
            return list;
        }
        if (list.getGroupInList() != null && !list.getGroupInList().isEmpty()) {
            // Filtering works on a copy so the source list keeps every task.
            list = copyTaskList(list);
            Iterator<TaskList.TaskGroup> groupIterator = list.getGroupInList().iterator();
            while (groupIterator.hasNext()) {
                List<Task> taskInGroup = groupIterator.next().getTaskInGroup();
                Iterator<Task> taskIterator = taskInGroup.iterator();
                while (taskIterator.hasNext()) {
                    Task task = taskIterator.next();
                    // Each filter keeps one kind of task: today's, delayed (delayNum above 0), not
                    // started (status 0), started (STATUS_NOT_DUE) or done. For example, the
                    // started filter on tasks with statuses 0, STATUS_NOT_DUE and STATUS_DONE
                    // keeps only the second.
                    if (filter == TaskStatus.FILTER_TODAY) {
                        if (!DateUtils.isToday(task.getSetTime())) {
                            taskIterator.remove();
                        }
                    } else if (filter == TaskStatus.FILTER_DELAYED) {
                        if (task.getDelayNum() <= 0) {
                            taskIterator.remove();
                        }
                    } else if (filter == TaskStatus.FILTER_NOT_STARTED) {
                        if (task.getTaskStatus() != 0) {
                            taskIterator.remove();
                        }
                    } else if (filter == TaskStatus.FILTER_STARTED) {
                        if (task.getTaskStatus() != AppConstants.STATUS_NOT_DUE) {
                            taskIterator.remove();
                        }
                    } else if (filter == TaskStatus.FILTER_FINISHED && task.getTaskStatus() != AppConstants.STATUS_DONE) {
                        taskIterator.remove();
                    }
                }
                // A group left with no tasks is removed so no empty header shows.
                if (taskInGroup.isEmpty()) {
                    groupIterator.remove();
                }
            }
        }
        return list;
    }

    public final void updateTaskStatus(Task task, int position, int status) {
        // Sets the status, marks the task modified and saves it, then refreshes its list, its day
        // (passed as both new and old) and the recent list.
        task.setTaskStatus(status);
        task.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
        task.setLastEditTime(new Date().getTime());
        int result = taskRepository.updateTask(task, true, false);
        int listPosition = refreshUserList(task.getTaskListId());
        refreshDateLists(task.getSetDate(), task.getSetDate());
        refreshRecentList();
        // The view is repainted only when the save returned 1.
        if (result == 1) {
            refreshForTask(task, position, listPosition);
        }
    }

}
