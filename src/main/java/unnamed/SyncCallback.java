/*
 * Results pushed back to the screen: changed list ids and dates, error text, deleted-task counts,
 * loaded list groups with calendar lists keyed by string, steps grouped by task id, and the
 * numeric results of task updates, adds and step saves.
 */
package unnamed;

import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What TaskSyncManager reports to its screen.
 */
public interface SyncCallback {
    void notifyChanged(Set<Long> listIds, Set<String> setDates);

    void showError(String message);

    void onTasksDeleted(int count);

    void onLoaded(List<TaskList> recentGroup, List<TaskList> taskLists, Map<String, TaskList> calendarLists, List<Task> dueTasks);

    void onStepsLoaded(Map<Long, List<TaskStep>> stepsByTask);

    void onTaskUpdated(int result, long taskListId, boolean allDataChanged);

    void onTaskAdded(long result, long taskListId);

    void onStepSaved(int result);
}
