/*
 * Lets DiffUtil compare two TaskList snapshots row by row, as the adapter lays them out. The
 * constructor flattens both lists with the adapter's buildItems. Every position is shifted by one,
 * because position 0 is a spacer that is not in those lists. Tasks count as the same item when
 * their ids match and as unchanged when all compared fields match; any other row is matched with
 * equals and then treated as unchanged.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;

import java.util.List;
import java.util.Objects;

/**
 * Diffs two versions of a task list as TaskListAdapter shows them: the spacer at position 0, then
 * the rows the adapter's buildItems makes (headers and tasks). Tasks match by id.
 */
public class TaskDiffCallback extends DiffUtil.Callback {
    private final List<Object> oldItems;
    private final List<Object> newItems;

    public TaskDiffCallback(TaskList oldList, TaskList newList, TaskListAdapter adapter) {
        oldItems = adapter.buildItems(oldList);
        newItems = adapter.buildItems(newList);
    }

    @Override
    public int getOldListSize() {
        // Adds one for the spacer: three built rows give four positions.
        return oldItems.size() + 1;
    }

    @Override
    public int getNewListSize() {
        return newItems.size() + 1;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // The spacer only matches the spacer, so no row is ever paired with position 0.
        if (oldPosition == 0 || newPosition == 0) {
            return oldPosition == newPosition;
        }
        Object oldItem = oldItems.get(oldPosition - 1);
        Object newItem = newItems.get(newPosition - 1);
        if (oldItem instanceof Task && newItem instanceof Task) {
            return ((Task) oldItem).getTaskId() == ((Task) newItem).getTaskId();
        }
        // Headers and other non-task rows count as the same item only if equals says so.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // DiffUtil asks this only for pairs that areItemsTheSame accepted, so oldPosition 0 means
        // newPosition 0 as well.
        if (oldPosition == 0) {
            // The spacer fills the screen only while there are no rows.
            return oldItems.isEmpty() == newItems.isEmpty();
        }
        Object oldItem = oldItems.get(oldPosition - 1);
        Object newItem = newItems.get(newPosition - 1);
        if (!(oldItem instanceof Task)) {
            // A non-task pair that reaches here has already passed equals, so it is reported
            // unchanged.
            return true;
        }
        Task a = (Task) oldItem;
        Task b = (Task) newItem;
        // Any difference among these fields makes DiffUtil report a change, so the row is rebound
        // in place. Fields not listed here never trigger a rebind.
        return a.getTaskStatus() == b.getTaskStatus() && a.getPriority() == b.getPriority()
                && a.getSetTime() == b.getSetTime() && a.getStartTime() == b.getStartTime()
                && a.getEndTime() == b.getEndTime() && a.getAlertTime() == b.getAlertTime()
                && a.getHaveStep() == b.getHaveStep() && a.getHideStep() == b.getHideStep()
                && Objects.equals(a.getTaskName(), b.getTaskName())
                && Objects.equals(a.getTaskDescribe(), b.getTaskDescribe());
    }
}
