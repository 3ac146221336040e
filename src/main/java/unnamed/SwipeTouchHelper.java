/*
 * Subclasses ItemTouchHelper only to add attach, which passes the list on to attachToRecyclerView.
 * Every swipe and drag decision comes from the callback given to the constructor.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An ItemTouchHelper driven by a swipe callback such as TaskSwipeMenu.
 */
public class SwipeTouchHelper extends ItemTouchHelper {
    public SwipeTouchHelper(ItemTouchHelper.Callback callback) {
        super(callback);
    }

    public void attach(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
