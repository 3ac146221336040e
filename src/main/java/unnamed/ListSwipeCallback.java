/*
 * Feeds ItemTouchHelper gestures to the recycler's adapter. Each callback casts the adapter, so it
 * must implement ItemTouchAdapter.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag (long press, up and down) and swipe (left or right) for the rows of an ItemTouchAdapter;
 * row 0, the default list, neither moves nor swipes and nothing is dropped above it.
 */
public class ListSwipeCallback extends ItemTouchHelper.Callback {
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags disable both drag and swipe for row 0 and for NO_POSITION, which is -1.
        if (viewHolder.getAdapterPosition() <= 0) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Refusing target 0 stops a drag from passing above the default list; moveItem runs on
        // every accepted step.
        if (target.getAdapterPosition() <= 0) {
            return false;
        }
        ((ItemTouchAdapter) recyclerView.getAdapter()).moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.getParent();
        ((ItemTouchAdapter) recyclerView.getAdapter()).swipeItem(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the touch on a row ends, after a drag or a swipe; finishMove relies
        // on its moved flag to ignore swipes.
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchAdapter) recyclerView.getAdapter()).finishMove();
    }
}
