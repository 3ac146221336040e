/*
 * Stores what TaskSyncManager reports so tests can read it after a sync: error messages in order,
 * the lists from onLoaded, the steps by task and the id from onTaskAdded. Change notices, deletion
 * counts, task updates and step saves are ignored. added starts at -1, so a test can tell no
 * addition was reported.
 */
package unnamed;

import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps what TaskSyncManager reports. */
class RecordingCallback implements SyncCallback {
    final List<String> errors = new ArrayList<>();
    List<TaskList> recent, lists;
    Map<String, TaskList> calendar;
    Map<Long, List<TaskStep>> steps;
    long added = -1;

    @Override
    public void notifyChanged(Set<Long> listIds, Set<String> setDates) {
    }

    @Override
    public void showError(String message) {
        errors.add(message);
    }

    @Override
    public void onTasksDeleted(int count) {
    }

    @Override
    public void onLoaded(List<TaskList> recentGroup, List<TaskList> taskLists, Map<String, TaskList> calendarLists, List<Task> dueTasks) {
        // The due tasks are not kept.
        recent = recentGroup;
        lists = taskLists;
        calendar = calendarLists;
    }

    @Override
    public void onStepsLoaded(Map<Long, List<TaskStep>> stepsByTask) {
        steps = stepsByTask;
    }

    @Override
    public void onTaskUpdated(int result, long taskListId, boolean allDataChanged) {
    }

    @Override
    public void onTaskAdded(long result, long taskListId) {
        added = result;
    }

    @Override
    public void onStepSaved(int result) {
    }
}
