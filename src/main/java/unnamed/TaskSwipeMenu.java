package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe actions on task rows: right marks the task done (green), left asks to delete it (red).
 * Headers and the spacer do not swipe. The listener gets the adapter position; it is expected to
 * notify that row again to bring it back.
 */
public class TaskSwipeMenu extends ItemTouchHelper.SimpleCallback {
    private static final int DONE_COLOR = 0xFF4CAF50;
    private static final int DELETE_COLOR = 0xFFF44336;
    private final Paint fill = new Paint();
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    private TaskSwipeListener listener;

    public interface TaskSwipeListener {
        void onSwipeDone(int position);

        void onSwipeDelete(int position);
    }

    public TaskSwipeMenu(Context context) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        float density = context.getResources().getDisplayMetrics().density;
        margin = 24 * density;
        label.setColor(0xFFFFFFFF);
        label.setTextSize(16 * density);
    }

    public void setSwipeListener(TaskSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof TaskListAdapter.TaskHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION) return;
        if (direction == ItemTouchHelper.RIGHT) {
            listener.onSwipeDone(position);
        } else {
            listener.onSwipeDelete(position);
        }
    }

    /** Paints the action's colour and name in the space the row uncovers. */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View row = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            float textY = row.getTop() + row.getHeight() / 2f - (label.descent() + label.ascent()) / 2;
            if (dX > 0) {
                fill.setColor(DONE_COLOR);
                c.drawRect(row.getLeft(), row.getTop(), row.getLeft() + dX, row.getBottom(), fill);
                c.drawText("完成", row.getLeft() + margin, textY, label);
            } else {
                fill.setColor(DELETE_COLOR);
                c.drawRect(row.getRight() + dX, row.getTop(), row.getRight(), row.getBottom(), fill);
                c.drawText("删除", row.getRight() - margin - label.measureText("删除"), textY, label);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
