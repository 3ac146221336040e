package unnamed;

/**
 * An adapter whose rows an ItemTouchHelper callback (ListSwipeCallback) can move and swipe.
 */
public interface ItemTouchAdapter {
    /** Moves the row at fromPosition to toPosition and notifies the move. */
    void moveItem(int fromPosition, int toPosition);

    /** A row was swiped away in direction (ItemTouchHelper.LEFT or RIGHT). */
    default void swipeItem(int position, int direction) {
    }

    /** A drag has ended; the rows are in their final order. */
    default void finishMove() {
    }
}
