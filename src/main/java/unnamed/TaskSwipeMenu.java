/*
 * Turns swipes on a RecyclerView into listener calls. getSwipeDirs decides per holder whether a
 * row may swipe, and onSwiped maps the direction to an action. Dragging is disabled, so rows are
 * never reordered.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe actions on task rows: right marks the task done, left asks to delete it. Headers and the
 * spacer do not swipe. The listener gets the adapter position; it is expected to notify that row
 * again to bring it back.
 */
public class TaskSwipeMenu extends ItemTouchHelper.SimpleCallback {
    private TaskSwipeListener listener;

    public interface TaskSwipeListener {
        void onSwipeDone(int position);

        void onSwipeDelete(int position);
    }

    public TaskSwipeMenu(Context context) {
        // 0 disables drag in every direction; LEFT | RIGHT enables both swipe directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public void setSwipeListener(TaskSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Rows whose holder is not a TaskListAdapter.TaskHolder get 0, which stops them from
        // swiping at all.
        return viewHolder instanceof TaskListAdapter.TaskHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false means no row ever moves.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // If there is no listener, or the holder is no longer in the adapter, the swipe is dropped
        // without any call.
        if (listener == null || position == RecyclerView.NO_POSITION) return;
        if (direction == ItemTouchHelper.RIGHT) {
            listener.onSwipeDone(position);
        } else {
            listener.onSwipeDelete(position);
        }
    }
}
