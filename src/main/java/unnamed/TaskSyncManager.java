/*
 * Merges remote task, step and list maps into local storage through a TaskDao, builds grouped
 * TaskList views for the UI, and forwards single add, update and delete operations to the store.
 * Merging compares each remote item with the local item of the same id by last-edit time, and
 * collectChanges reports changed task list ids and set dates to the callback. Loading reads lists
 * and tasks for one user id, then groupTasks splits each list by its group type: set date, status,
 * relative day, a 15-day window, or none. Most store results are checked against an expected row
 * count, and failures are reported through callback.showError.
 */
package unnamed;

import android.content.Context;
import android.util.SparseLongArray;

import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Syncable;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务同步管理器：合并远端数据到本地、按分组方式组织任务、
 * 增删改任务/步骤/清单，并通过回调通知调用方结果。
 */
public class TaskSyncManager implements SessionHolder {

    /**
     * Receives results and messages from almost every method; it is public and not final, so it
     * can be replaced after construction.
     */
    public SyncCallback callback;
    /**
     * Built in the constructor with this manager as its SessionHolder, and used for every database
     * read and write.
     */
    public TaskDao store;

    /**
     * 任务同步管理器构造
     * @param callback 调用方UI层回调，用于UI表现修改结果
     * @param context 上下文，提供调用TaskDao的数据库访问入口
     */
    public TaskSyncManager(SyncCallback callback, Context context) {
        this.callback = callback;
        // The manager hands itself to the DAO while its own constructor is still running, after
        // callback has been set.
        store = new TaskDao(context, this);
    }

    /**
     * 检查增量（新增与更新），分别收集到对应列表
     * @param localSnapshot 本地未做修改的数据
     * @param remoteDelta 合并了远程数据增量的新数据
     */
    public final <T extends Syncable> void collectChanges(
            Map<Long, T> localSnapshot,
            Map<Long, T> remoteDelta,
            List<T> inserts,
            List<T> updates) {
        // localSnapshot is the current local map and remoteDelta is the incoming one. Only Task
        // items feed these two sets, so notifyChanged never fires for steps or lists.
        Set<Long> changedListIds = new HashSet<>();
        Set<String> changedSetDates = new HashSet<>();
        // 检查新增
        for (long key : remoteDelta.keySet()) {
            // A key that is missing from the local map, or that maps to null there, becomes an
            // insert.
            T localItem = localSnapshot.get(key);
            if (localItem == null) {
                T remoteItem = remoteDelta.get(key);
                inserts.add(remoteItem);
                if (remoteItem instanceof Task) {
                    changedListIds.add(((Task) remoteItem).getTaskListId());
                    changedSetDates.add(((Task) remoteItem).getSetDate());
                }
            }
        }
        // 检查更新
        for (long key : localSnapshot.keySet()) {
            T remoteItem = remoteDelta.get(key);
            T localItem = localSnapshot.get(key);
            // Only a strictly newer remote edit time counts: local 100 and remote 150 is an
            // update, while equal times are skipped. localItem is dereferenced here, so local map
            // values must not be null. Keys found only in the local map are left alone.
            if (remoteItem != null && remoteItem.getLastEditTime() > localItem.getLastEditTime()) {
                updates.add(remoteItem);
                if (remoteItem instanceof Task) {
                    changedListIds.add(((Task) remoteItem).getTaskListId());
                    changedSetDates.add(((Task) remoteItem).getSetDate());
                }
            }
        }
        // 检查删除，暂无
        if (changedListIds.size() > 0 && changedSetDates.size() > 0) {
            callback.notifyChanged(changedListIds, changedSetDates);
        }
    }

    /**
     * Returns a new list of the tasks with the given list id, keeping the input order; a null or
     * empty input gives an empty list.
     */
    public final List<Task> filterTasksByListId(List<Task> tasks, long listId) {
        List<Task> resultTasks = new ArrayList<>();
        if (tasks != null && !tasks.isEmpty()) {
            for (Task task : tasks) {
                if (task.getTaskListId() == listId) {
                    resultTasks.add(task);
                }
            }
        }
        return resultTasks;
    }

    /**
     * Steps in any sync state other than NEW or MODIFIED are ignored. A null or empty input makes
     * no store call at all.
     */
    public void syncSteps(List<TaskStep> steps, int userId) {
        if (steps != null && steps.size() > 0) {
            List<TaskStep> stepsToInsert = new ArrayList<>();
            List<TaskStep> stepsToUpdate = new ArrayList<>();
            // 按同步状态区分新增与更新的步骤
            for (TaskStep step : steps) {
                if (step.getSyncState() == AppConstants.SYNC_STATE_NEW) {
                    stepsToInsert.add(step);
                    continue;
                }
                if (step.getSyncState() == AppConstants.SYNC_STATE_MODIFIED) {
                    stepsToUpdate.add(step);
                }
            }
            // Both store calls run even when one of the two lists is empty.
            store.insertSteps(stepsToInsert);
            store.updateStepsBatch(stepsToUpdate, userId);
        }
    }

    /**
     * Sorts the caller's list in place, then fills taskList's groups according to its group type.
     * An empty task list, or a group type none of the branches match, leaves taskList's groups
     * untouched.
     */
    public final void groupTasks(List<Task> tasks, TaskList taskList) {
        List<TaskList.TaskGroup> groups = new ArrayList<>();
        // Sorting first keeps each group in Task order, because the grouping helpers append tasks
        // in input order.
        Collections.sort(tasks);
        //按任务设置日期分组
        if (!tasks.isEmpty() && taskList.getGroupType() == AppConstants.GROUP_TYPE_SET_DATE) {
            Map<String, List<Task>> groupMap = groupBySetDate(tasks);
            List<String> dateStrings = new ArrayList<>();
            for (String dateStr : groupMap.keySet()) {
                dateStrings.add(dateStr);
            }
            // Keys of the HashMap come out in no fixed order, so the date strings are ordered by
            // DateUtils before the groups are built.
            List<String> sortedDateStrings = DateUtils.sortDateStrings(dateStrings);
            for (String dateStr : sortedDateStrings) {
                List<Task> tasksInGroup = groupMap.get(dateStr);
                if (tasksInGroup != null && tasksInGroup.size() > 0) {
                    groups.add(new TaskList.TaskGroup(dateStr, tasksInGroup, false));
                }
            }
            taskList.setGroupInList(groups);
            //按任务状态分组
        } else if (!tasks.isEmpty() && taskList.getGroupType() == AppConstants.GROUP_TYPE_STATUS) {
            Map<Integer, List<Task>> groupMap = groupByStatus(tasks);
            List<Integer> groupKey = new ArrayList<>();
            groupKey.addAll(groupMap.keySet());
            // Statuses are listed highest value first.
            Collections.sort(groupKey, Collections.reverseOrder());
            for (int status : groupKey) {
                // getGroupTitle returns null for any status it does not recognise, so such a group
                // gets a null title.
                String groupTitle = getGroupTitle(status);
                groups.add(new TaskList.TaskGroup(groupTitle, groupMap.get(status), false));
            }
            taskList.setGroupInList(groups);
            //按相对日期（今天/明天/已过期/后续）分组
        } else if (!tasks.isEmpty() && taskList.getGroupType() == AppConstants.GROUP_TYPE_RELATIVE_DAY) {
            Map<String, List<Task>> groupMap = groupByRelativeDay(tasks);
            List<String> groupKey = new ArrayList<>(groupMap.keySet());
            // Each key starts with a digit that sets its place when sorted, for example "1…"
            // before "3…", and substring(1) then drops that digit from the title.
            Collections.sort(groupKey);
            for (String key : groupKey) {
                groups.add(new TaskList.TaskGroup(key.substring(1), groupMap.get(key), false));
            }
            taskList.setGroupInList(groups);
            //按前后15天的时间窗口分组
        } else if (!tasks.isEmpty() && taskList.getGroupType() == AppConstants.GROUP_TYPE_DUE_WINDOW) {
            Map<String, List<Task>> groupMap = groupByDueWindow(tasks);
            List<String> groupKey = new ArrayList<>();
            for (String dateStr : groupMap.keySet()) {
                groupKey.add(dateStr);
            }
            Collections.sort(groupKey);
            for (String key : groupKey) {
                groups.add(new TaskList.TaskGroup(key.substring(1), groupMap.get(key), false));
            }
            taskList.setGroupInList(groups);
        } else if (!tasks.isEmpty() && taskList.getGroupType() == AppConstants.GROUP_TYPE_NONE) {
            // Every task goes into one group with a fixed title.
            groups.add(new TaskList.TaskGroup("无组头", tasks, false));
            taskList.setGroupInList(groups);
        }
    }

    /**
     * Null arguments count as empty, and store.markSynced is always called, even with three empty lists.
     * Steps also exclude STEP_SKIPPED.
     */
    public void markSynced(List<Task> tasks, List<TaskStep> steps, List<OnlyTaskList> lists, int userId) {
        List<Task> tasksToUpdate = new ArrayList<>();
        if (tasks != null) {
            for (Task task : tasks) {
                if (task.getSyncState() != AppConstants.SYNC_STATE_SKIPPED) {
                    tasksToUpdate.add(task);
                }
            }
        }
        List<TaskStep> stepsToUpdate = new ArrayList<>();
        if (steps != null) {
            for (TaskStep step : steps) {
                if (step.getSyncState() != AppConstants.SYNC_STATE_SKIPPED && step.getSyncState() != AppConstants.SYNC_STATE_STEP_SKIPPED) {
                    stepsToUpdate.add(step);
                }
            }
        }
        List<OnlyTaskList> listsToUpdate = new ArrayList<>();
        if (lists != null) {
            for (OnlyTaskList list : lists) {
                if (list.getSyncState() != AppConstants.SYNC_STATE_SKIPPED) {
                    listsToUpdate.add(list);
                }
            }
        }
        store.markSynced(tasksToUpdate, stepsToUpdate, listsToUpdate, userId);
    }

    /**
     * This applies the same filter as markSynced to the map values. Every value must be non-null
     * because getSyncState is called on it directly.
     */
    public void markSyncedMaps(Map<Long, Task> taskMap,
                               Map<Long, TaskStep> stepMap,
                               Map<Long, OnlyTaskList> listMap,
                               int userId) {
        List<Task> tasksToUpdate = new ArrayList<>();
        if (taskMap != null) {
            for (long id : taskMap.keySet()) {
                if (taskMap.get(id).getSyncState() != AppConstants.SYNC_STATE_SKIPPED) {
                    tasksToUpdate.add(taskMap.get(id));
                }
            }
        }
        List<TaskStep> stepsToUpdate = new ArrayList<>();
        if (stepMap != null) {
            for (long id : stepMap.keySet()) {
                if (stepMap.get(id).getSyncState() != AppConstants.SYNC_STATE_SKIPPED && stepMap.get(id).getSyncState() != AppConstants.SYNC_STATE_STEP_SKIPPED) {
                    stepsToUpdate.add(stepMap.get(id));
                }
            }
        }
        List<OnlyTaskList> listsToUpdate = new ArrayList<>();
        if (listMap != null) {
            for (long id : listMap.keySet()) {
                if (listMap.get(id).getSyncState() != AppConstants.SYNC_STATE_SKIPPED) {
                    listsToUpdate.add(listMap.get(id));
                }
            }
        }
        store.markSynced(tasksToUpdate, stepsToUpdate, listsToUpdate, userId);
    }

    /**
     * The first pass registers, with a null value, the id of each task that reports having steps.
     * The second pass replaces each value with that task's steps, sorted. A task that reports
     * steps but has none matching still gets an empty list. Either input being null gives an empty
     * map.
     */
    public final Map<Long, List<TaskStep>> groupStepsByTaskId(List<Task> tasks, List<TaskStep> steps) {
        Map<Long, List<TaskStep>> groupMap = new HashMap<>();
        if (tasks != null && steps != null) {
            for (Task task : tasks) {
                if (task.getHaveStep()) {
                    groupMap.put(task.getTaskId(), null);
                }
            }
            if (!groupMap.keySet().isEmpty()) {
                for (long taskId : groupMap.keySet()) {
                    List<TaskStep> groupStep = new ArrayList<>();
                    for (TaskStep step : steps) {
                        if (step.getTaskId() == taskId) {
                            groupStep.add(step);
                        }
                    }
                    Collections.sort(groupStep);
                    // This only replaces the value of an existing key, which is not a structural
                    // change, so iterating over keySet stays valid.
                    groupMap.put(taskId, groupStep);
                }
            }
        }
        return groupMap;
    }

    public void reassignOfflineData(int oldUserId, int newUserId) {
        // 仅当 userId 从 0 变更为非 0 时，将离线数据归属账号
        if (oldUserId != 0 || newUserId == 0) {
            return;
        }
        // 构造的日志文本未被使用
        new StringBuilder().append("修改离线数据到").append(newUserId)
                .append("========================================");
        // At this point oldUserId is always 0, so only records held under user id 0 are moved to
        // the new id.
        store.reassignUser(oldUserId, newUserId);
    }

    /**
     * Passes straight through to the store; no result is checked and no callback fires.
     */
    public void updateListOrders(SparseLongArray listIdsByOrder, int userId) {
        store.updateListOrders(listIdsByOrder, userId);
    }

    /**
     * Exactly one changed row counts as success; any other count shows an error but is still
     * returned.
     */
    public int updateTaskList(OnlyTaskList list) {
        int result = store.updateList(list);
        if (result != 1) {
            callback.showError("更新任务发生错误");
        }
        return result;
    }

    public int saveStep(TaskStep step) {
        int result = store.saveStep(step);
        // TaskDao returns 0 when nothing was saved; any other value goes to onStepSaved.
        if (result == 0) {
            callback.showError("新增/更新步骤发生错误");
        } else {
            callback.onStepSaved(result);
        }
        return result;
    }

    /**
     * Success fires onTaskUpdated only when fromStep is true; any other successful update is
     * silent.
     */
    public int updateTask(Task task, boolean fromStep, boolean allDataChanged) {
        int result = store.updateTask(task);
        if (result != 1) {
            callback.showError("更新任务发生错误");
        } else {
            if (fromStep) {
                callback.onTaskUpdated(result, task.getTaskListId(), allDataChanged);
            }
        }
        return result;
    }

    /**
     * Days are counted by integer division from each task's set time. A task set 36 hours ago
     * gives 1 day and qualifies, while one set 20 hours ago gives 0, and any future task gives a
     * negative count; both are excluded. The upper bound is inclusive, and only status 0 or
     * STATUS_NOT_DUE qualifies. The tasks argument must not be null.
     */
    public final List<Task> findDueTasks(List<Task> tasks) {
        long now = (new Date()).getTime();
        List<Task> dueTasks = new ArrayList<>();
        for (Task task : tasks) {
            long daysDiff = (now - task.getSetTime()) / AppConstants.DAY_MILLIS;
            if (daysDiff >= 1 && daysDiff <= AppConstants.MAX_OVERDUE_DAYS &&
                    (task.getTaskStatus() == AppConstants.STATUS_NOT_DUE || task.getTaskStatus() == 0)) {
                dueTasks.add(task);
            }
        }
        return dueTasks;
    }

    /**
     * Tasks, then steps, then lists are merged, each only when its map is non-null. For each kind,
     * the local map for the user is loaded, split into inserts and newer updates by
     * collectChanges, and written back in batches.
     */
    public void mergeRemoteData(Map<Long, Task> taskMap,
                                Map<Long, TaskStep> stepMap,
                                Map<Long, OnlyTaskList> listMap,
                                int userId) {
        String[] selectionArgs = {String.valueOf(userId)};
        // 步骤: 合并任务到本地
        if (taskMap != null) {
            Map<Long, Task> localTaskMap = store.getTaskMapForUser(selectionArgs);
            // A null local map is treated as empty, so every remote entry becomes an insert.
            if (localTaskMap == null) {
                localTaskMap = new HashMap<Long, Task>();
            }
            List<Task> addTaskList = new ArrayList<>();
            List<Task> changedTaskList = new ArrayList<>();
            collectChanges(localTaskMap, taskMap, addTaskList, changedTaskList);
            if (addTaskList.size() > 0) {
                store.insertTasks(addTaskList);
            }
            if (changedTaskList.size() > 0) {
                store.updateTasksBatch(changedTaskList, userId);
            }
        }
        // 步骤: 合并任务步骤到本地
        if (stepMap != null) {
            Map<Long, TaskStep> localStepMap = store.getStepMapForUser(selectionArgs);
            if (localStepMap == null) {
                localStepMap = new HashMap<>();
            }
            List<TaskStep> addStepList = new ArrayList<>();
            List<TaskStep> changedStepList = new ArrayList<>();
            collectChanges(localStepMap, stepMap, addStepList, changedStepList);
            if (addStepList.size() > 0) {
                store.addSteps(addStepList);
            }
            if (changedStepList.size() > 0) {
                store.updateStepsBatch(changedStepList, userId);
            }
        }
        // 步骤: 同步任务清单到本地
        if (listMap != null) {
            Map<Long, OnlyTaskList> localListMap = store.getListMapForUser(selectionArgs);
            if (localListMap == null) {
                localListMap = new HashMap<>();
            }
            List<OnlyTaskList> addListsList = new ArrayList<>();
            List<OnlyTaskList> changedListsList = new ArrayList<>();
            collectChanges(localListMap, listMap, addListsList, changedListsList);
            if (addListsList.size() > 0) {
                store.insertLists(addListsList);
            }
            if (changedListsList.size() > 0) {
                store.updateListsBatch(changedListsList, userId);
            }
        }
    }

    /**
     * Sorts allLists in place and builds one TaskList per list, grouping that list's tasks by the
     * list's own group type. allLists must not be null. A list without tasks gets no groups,
     * because groupTasks does nothing for an empty list.
     */
    public final List<TaskList> buildTaskLists(List<OnlyTaskList> allLists, List<Task> allTasks) {
        ArrayList<TaskList> taskLists = new ArrayList<>();
        if (!allLists.isEmpty()) {
            Collections.sort(allLists);
            for (OnlyTaskList onlyList : allLists) {
                List<Task> listTasks = filterTasksByListId(allTasks, onlyList.getListId());
                TaskList taskList = new TaskList(onlyList.getListName(), null, onlyList.getOrder(),
                        onlyList.isHeaderShow(), onlyList.getDrawableResId(), onlyList.getListId(), onlyList.getGroupType());
                groupTasks(listTasks, taskList);
                taskLists.add(taskList);
            }
        }
        return taskLists;
    }

    /**
     * groupTasks sorts allTasks in place, so the caller's list is reordered as a side effect.
     */
    public final List<TaskList> buildRecentGroup(List<Task> allTasks) {
        TaskList recentTaskList = new TaskList("近期");
        recentTaskList.setGroupType(AppConstants.GROUP_TYPE_DUE_WINDOW);
        groupTasks(allTasks, recentTaskList);
        List<TaskList> recentGroup = new ArrayList<>();
        recentGroup.add(recentTaskList);
        return recentGroup;
    }

    /**
     * Gives one TaskList per set date, keyed by the date string. Its group type is NONE, so each
     * list holds a single group with all of that date's tasks.
     */
    public final Map<String, TaskList> buildCalendarLists(List<Task> allTasks) {
        Map<String, TaskList> groupsMap = new HashMap<>();
        Map<String, List<Task>> taskListByDate = groupBySetDate(allTasks);
        if (taskListByDate.size() > 0) {
            for (String dateStr : taskListByDate.keySet()) {
                List<Task> tasks = taskListByDate.get(dateStr);
                TaskList taskList = new TaskList("日历");
                taskList.setGroupType(AppConstants.GROUP_TYPE_NONE);
                if (tasks != null) {
                    groupTasks(tasks, taskList);
                } else {
                    taskList = new TaskList(dateStr);
                }
                groupsMap.put(dateStr, taskList);
            }
        }
        return groupsMap;
    }

    /**
     * Today and tomorrow are matched by comparing each task's date string with the formatted
     * current and next-day dates. Any other task goes to expired when its set time is not after
     * now, otherwise to later. Only non-empty groups get a key, and each key carries the digit
     * prefix that groupTasks sorts on.
     */
    public final Map<String, List<Task>> groupByRelativeDay(List<Task> tasks) {
        Map<String, List<Task>> groupMap = new HashMap<>();
        List<Task> groupNew = new ArrayList<>();
        List<Task> groupToday = new ArrayList<>();
        List<Task> groupTomorrow = new ArrayList<>();
        List<Task> groupExpired = new ArrayList<>();
        long now = (new Date()).getTime();
        String currentDateStr = DateUtils.formatDate(now);
        String tomorrowDateStr = DateUtils.formatDate(now + AppConstants.DAY_MILLIS);
        for (Task task : tasks) {
            if (task.getSetDate().equals(currentDateStr)) {
                groupToday.add(task);
            } else if (task.getSetDate().equals(tomorrowDateStr)) {
                groupTomorrow.add(task);
            } else if (now >= task.getSetTime()) {
                groupExpired.add(task);
            } else {
                groupNew.add(task);
            }
        }
        if (groupToday.size() > 0) {
            groupMap.put("1" + "今天", groupToday);
        }
        if (groupTomorrow.size() > 0) {
            groupMap.put("2" + "明天", groupTomorrow);
        }
        if (groupExpired.size() > 0) {
            groupMap.put("3" + "已过期", groupExpired);
        }
        if (groupNew.size() > 0) {
            groupMap.put("4" + "后续", groupNew);
        }
        return groupMap;
    }

    /**
     * Keys are set-date strings; tasks inside each list keep the input order.
     */
    public final Map<String, List<Task>> groupBySetDate(List<Task> tasks) {
        Map<String, List<Task>> groupMap = new HashMap<>();
        for (Task task : tasks) {
            List<Task> dateTasks = groupMap.get(task.getSetDate());
            if (dateTasks == null) {
                dateTasks = new ArrayList<>();
            }
            dateTasks.add(task);
            groupMap.put(task.getSetDate(), dateTasks);
        }
        return groupMap;
    }

    /**
     * Each task lands in at most one group. Past tasks up to 15 days old, other than today's, go
     * to expired. Future tasks up to 15 days ahead, other than today's or tomorrow's, go to later.
     * Today and tomorrow are matched by date string. In every branch, DONE or ENDED moves the task
     * to finished instead. A task set 20 days away in either direction matches no branch and is
     * dropped.
     */
    public final Map<String, List<Task>> groupByDueWindow(List<Task> tasks) {
        Map<String, List<Task>> groupMap = new HashMap<>();
        List<Task> groupExpired = new ArrayList<>();
        List<Task> groupNew = new ArrayList<>();
        List<Task> groupFinished = new ArrayList<>();
        List<Task> groupToday = new ArrayList<>();
        List<Task> groupTomorrow = new ArrayList<>();
        long now = (new Date()).getTime();
        String currentDateStr = DateUtils.formatDate(now);
        String tomorrowDateStr = DateUtils.formatDate(now + AppConstants.DAY_MILLIS);
        for (Task task : tasks) {
            if ((now - task.getSetTime()) >= 0 && (now - task.getSetTime()) <= AppConstants.DAY_MILLIS * 15
                    && !task.getSetDate().equals(currentDateStr)) {
                if (task.getTaskStatus() == AppConstants.STATUS_DONE || task.getTaskStatus() == AppConstants.STATUS_ENDED) {
                    groupFinished.add(task);
                } else {
                    groupExpired.add(task);
                }
            } else if ((task.getSetTime() - now) >= 0 &&
                    (task.getSetTime() - now) <= AppConstants.DAY_MILLIS * 15 &&
                    !task.getSetDate().equals(currentDateStr) && !task.getSetDate().equals(tomorrowDateStr)) {
                if (task.getTaskStatus() == AppConstants.STATUS_DONE || task.getTaskStatus() == AppConstants.STATUS_ENDED) {
                    groupFinished.add(task);
                } else {
                    groupNew.add(task);
                }
            } else if (task.getSetDate().equals(currentDateStr)) {
                if (task.getTaskStatus() == AppConstants.STATUS_DONE || task.getTaskStatus() == AppConstants.STATUS_ENDED) {
                    groupFinished.add(task);
                } else {
                    groupToday.add(task);
                }
            } else if (task.getSetDate().equals(tomorrowDateStr)) {
                if (task.getTaskStatus() == AppConstants.STATUS_DONE || task.getTaskStatus() == AppConstants.STATUS_ENDED) {
                    groupFinished.add(task);
                } else {
                    groupTomorrow.add(task);
                }
            }
        }
        if (groupExpired.size() > 0) {
            groupMap.put("1" + "过期", groupExpired);
        }
        if (groupToday.size() > 0) {
            groupMap.put("2" + "今天", groupToday);
        }
        if (groupTomorrow.size() > 0) {
            groupMap.put("3" + "明天", groupTomorrow);
        }
        if (groupNew.size() > 0) {
            groupMap.put("4" + "后续", groupNew);
        }
        if (groupFinished.size() > 0) {
            groupMap.put("5" + "已结束", groupFinished);
        }
        return groupMap;
    }

    /**
     * Groups tasks by their raw status value; the lists keep the input order.
     */
    public final Map<Integer, List<Task>> groupByStatus(List<Task> tasks) {
        Map<Integer, List<Task>> groupMap = new HashMap<>();
        for (Task task : tasks) {
            List<Task> statusTasks = groupMap.get(task.getTaskStatus());
            if (statusTasks == null) {
                statusTasks = new ArrayList<>();
            }
            statusTasks.add(task);
            groupMap.put(task.getTaskStatus(), statusTasks);
        }
        return groupMap;
    }

    /**
     * Each task in the list is marked through deleteTasks, so the callback fires once per task,
     * and then its steps are marked using the task's own user id. After that the list row is
     * marked by list id alone, and exactly one row is expected.
     */
    public int deleteTaskList(TaskList taskList, int userId) {
        String[] selectionArgs = {String.valueOf(taskList.getListId()), String.valueOf(userId)};
        List<Task> tasksToDelete = store.getTasksByColumn("task_list_id", selectionArgs);
        if (tasksToDelete != null && tasksToDelete.size() > 0) {
            for (Task task : tasksToDelete) {
                deleteTasks(new String[]{String.valueOf(task.getTaskId())});
                deleteStep(task.getTaskId(), task.getUserId());
            }
        }
        selectionArgs = new String[]{String.valueOf(taskList.getListId())};
        int result = store.markListsPendingSync(selectionArgs);
        if (result != 1) {
            callback.showError("删除清单发生错误");
        }
        return result;
    }

    public int deleteTasks(String[] ids) {
        // The marked-row count must equal the number of ids, otherwise the message reports how
        // many were actually handled.
        int result = store.markTasksPendingSync(ids);
        if (result != ids.length) {
            callback.showError("仅删除了" + result + "条任务");
        } else {
            callback.onTasksDeleted(result);
        }
        return result;
    }

    /**
     * If the user has no lists, a default list grouped by relative day is inserted and the lists
     * are read again; showError carries that notice. The four views are then built from the same
     * task list and passed together to onLoaded.
     */
    public void loadAllData(int userId) {
        String[] selectionArgs = {String.valueOf(userId)};
        List<OnlyTaskList> allLists = store.getListsForUser(selectionArgs);
        if (allLists == null || allLists.isEmpty()) {
            callback.showError("本地无任务清单，现新增初始清单");
            OnlyTaskList list = new OnlyTaskList(AppConstants.DEFAULT_LIST_ID, "默认分类", true, AppConstants.GROUP_TYPE_RELATIVE_DAY, 0, 0,
                    new Date().getTime(), new Date().getTime(), userId, AppConstants.SYNC_STATE_LOCAL);
            store.insertList(list);
            allLists = store.getListsForUser(selectionArgs);
        }
        List<Task> allTasks = store.getTasksForUser(selectionArgs);
        if (allTasks == null || allTasks.isEmpty()) {
            // A null result is replaced with an empty list so the builders below can iterate
            // safely.
            allTasks = new ArrayList<>();
        }
        Map<String, TaskList> groupsMap = buildCalendarLists(allTasks);
        // This call sorts allTasks in place, so buildTaskLists below filters an already sorted
        // list.
        List<TaskList> recentGroup = buildRecentGroup(allTasks);
        List<TaskList> taskLists = buildTaskLists(allLists, allTasks);
        List<Task> dueTaskList = findDueTasks(allTasks);
        callback.onLoaded(recentGroup, taskLists, groupsMap, dueTaskList);
    }

    public List<OnlyTaskList> getOnlyTaskLists(int userId) {
        String[] selectionArgs = {String.valueOf(userId)};
        return store.getListsForUser(selectionArgs);
    }

    /**
     * Scans every list and keeps the last matching name; returns null when no list matches or the
     * store returns null.
     */
    public String getListName(int userId, long taskListId) {
        String listName = null;
        List<OnlyTaskList> allLists = getOnlyTaskLists(userId);
        if (allLists != null) {
            for (OnlyTaskList onlyList : allLists) {
                if (taskListId == onlyList.getListId()) {
                    listName = onlyList.getListName();
                }
            }
        }
        return listName;
    }

    public List<Task> getOfflineTasks() {
        // User id 0 is the owner of data that has no account, the same value reassignOfflineData
        // moves from.
        String[] selectionArgs = {String.valueOf(0)};
        return store.getTasksForUser(selectionArgs);
    }

    public Map<String, Object> getUserSyncData(int userId) {
        String[] selectionArgs = {String.valueOf(userId)};
        return store.getUserSyncData(selectionArgs);
    }

    /**
     * Handles status 0 and three status constants, reading strings through the static application
     * context; any other status gives null.
     */
    public final String getGroupTitle(int status) {
        if (status == 0) {
            return MyApplication.appContext.getString(R.string.confirm_step_not_done);
        }
        if (status == AppConstants.STATUS_NOT_DUE) {
            return MyApplication.appContext.getString(R.string.task_status_not_due);
        }
        if (status == AppConstants.STATUS_DONE) {
            return MyApplication.appContext.getString(R.string.text_done);
        }
        if (status == AppConstants.STATUS_ENDED) {
            return MyApplication.appContext.getString(R.string.text_ended);
        }
        return null;
    }

    /**
     * When the store returns null for steps, a placeholder step in SYNC_STATE_PLACEHOLDER is saved
     * and the steps are read again before grouping.
     */
    public void loadStepsForUser(int userId) {
        String[] taskSelectionArgs = {String.valueOf(userId)};
        List<Task> allTasks = store.getTasksForUser(taskSelectionArgs);
        String[] stepSelectionArgs = {String.valueOf(userId)};
        List<TaskStep> allSteps = store.getStepsForUser(stepSelectionArgs);
        if (allSteps == null) {
            store.saveStep(
                    new TaskStep("空库自动添加避免id为0", -1L, userId, AppConstants.SYNC_STATE_PLACEHOLDER)
            );
            allSteps = store.getStepsForUser(stepSelectionArgs);
        }
        Map<Long, List<TaskStep>> stepsMap = groupStepsByTaskId(allTasks, allSteps);
        // An empty map shows an error, but onStepsLoaded is still called with that empty map.
        if (stepsMap.isEmpty()) {
            callback.showError("本地无任务或步骤");
        }
        callback.onStepsLoaded(stepsMap);
    }

    public List<TaskStep> getStepsOfTask(long taskId, int userId) {
        // The argument order, user id then task id, must match the store's query; deleteStep uses
        // the same order.
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(taskId)};
        return store.getTaskSteps(selectionArgs);
    }

    /**
     * Returns null, after showing an error, when the user has no lists or no list has this id. A
     * found list without tasks is returned with no groups, also with an error message.
     */
    public TaskList getTaskList(int userId, long taskListId) {
        String[] selectionArgs = {String.valueOf(userId)};
        List<OnlyTaskList> allLists = store.getListsForUser(selectionArgs);
        TaskList taskList = null;
        if (allLists != null && !allLists.isEmpty()) {
            OnlyTaskList listTask = null;
            for (OnlyTaskList list : allLists) {
                if (list.getListId() == taskListId) {
                    listTask = list;
                    break;
                }
            }
            if (listTask != null) {
                String[] tasksSelectionArgs = {String.valueOf(taskListId), String.valueOf(userId)};
                // Arguments go as list id then user id for the task_list_id query.
                List<Task> allTasks = store.getTasksByColumn("task_list_id", tasksSelectionArgs);
                if (allTasks != null && !allTasks.isEmpty()) {
                    taskList = new TaskList(listTask.getListName(), null, listTask.getOrder(),
                            listTask.isHeaderShow(), listTask.getDrawableResId(), listTask.getListId(), listTask.getGroupType());
                    groupTasks(allTasks, taskList);
                } else {
                    callback.showError("找不到该清单下的任务");
                    taskList = new TaskList(listTask.getListName(), null, listTask.getOrder(),
                            listTask.isHeaderShow(), listTask.getDrawableResId(), listTask.getListId(), listTask.getGroupType());
                }
            } else {
                callback.showError("找不到任务所在的清单");
            }
        } else {
            callback.showError("本地无任务清单");
        }
        return taskList;
    }

    /**
     * groupKey is matched against the set_date column; the NONE group type puts every matching
     * task into one group.
     */
    public TaskList getTasksByDate(int userId, String groupKey) {
        String[] tasksSelectionArgs = {groupKey, String.valueOf(userId)};
        List<Task> allTasks = store.getTasksByColumn("set_date", tasksSelectionArgs);
        TaskList taskList = new TaskList(groupKey);
        taskList.setGroupType(AppConstants.GROUP_TYPE_NONE);
        if (allTasks != null) {
            groupTasks(allTasks, taskList);
        } else {
            taskList = new TaskList(groupKey);
        }
        return taskList;
    }

    public TaskList getRecentTaskList(int userId) {
        // The window runs from 15 days before to 15 days after DateUtils.todayMillis();
        // groupByDueWindow then assigns each returned task to a group relative to the current
        // time.
        long fromSetTime = DateUtils.todayMillis() - AppConstants.DAY_MILLIS * 15;
        long toSetTime = DateUtils.todayMillis() + AppConstants.DAY_MILLIS * 15;
        String[] taskSelectionArgs = {String.valueOf(userId), String.valueOf(fromSetTime), String.valueOf(toSetTime)};
        List<Task> allTasks = store.getTasksBetweenSetTime(taskSelectionArgs);
        TaskList taskList = new TaskList("近期");
        taskList.setGroupType(AppConstants.GROUP_TYPE_DUE_WINDOW);
        if (allTasks != null) {
            groupTasks(allTasks, taskList);
        }
        return taskList;
    }

    public int addTask(Task taskToAdd) {
        int result = store.insertTask(taskToAdd);
        // TaskDao returns 0 on failure; any other value is passed to onTaskAdded with the task's list id.
        if (result == 0) {
            callback.showError("新增发生错误");
        } else {
            callback.onTaskAdded(result, taskToAdd.getTaskListId());
        }
        return result;
    }

    public void addTaskList(OnlyTaskList listToAdd) {
        int result = store.insertList(listToAdd);
        // Any count below 1 is a failure; success fires no callback.
        if (result < 1) {
            callback.showError("新增清单发生错误");
        }
    }

    public void deleteStep(long taskId, int userId) {
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(taskId)};
        int result = store.markStepsPendingSync(selectionArgs);
        // Only -1 counts as failure, so marking zero rows for a task with no steps is not
        // reported; deleteTaskList relies on this for every task.
        if (result == -1) {
            callback.showError("删除步骤发生错误");
        }
    }

    public void clearStep(TaskStep step, int userId) {
        String[] updateArgs = {String.valueOf(userId), String.valueOf(step.getStepId())};
        // Exactly one row must change for this step id, with the user id passed first.
        int updateRows = store.markStepsDeleted(updateArgs);
        if (updateRows != 1) {
            callback.showError("清除步骤发生错误");
        }
    }

}
