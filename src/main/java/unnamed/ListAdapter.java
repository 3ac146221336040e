/*
 * Binds TaskList rows to the drawer list layout and reports user actions through ListItemListener
 * by position. ListSwipeCallback calls moveItem on each drag step, swipeItem on a swipe and
 * finishMove when the gesture ends. The lists field is reordered in place, and the moved flag ties
 * a drag's steps to the single order update sent at its end.
 */
package unnamed;

import android.content.Context;
import android.util.SparseLongArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.TaskList;

import java.util.Collections;
import java.util.List;

/**
 * The drawer's user lists: icon and name per row; a tap opens the list, a
 * swipe left deletes it, a swipe right renames it, and a drag reorders the lists.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> implements ItemTouchAdapter {
    /**
     * The field is public and is mutated in place by moveItem, so whoever passed the list in sees
     * the new order.
     */
    public List<TaskList> lists;
    private final Context context;
    private ListItemListener listener;
    /**
     * moveItem sets the flag and finishMove clears it, so a gesture that ends without moving rows
     * sends no order update.
     */
    private boolean moved;

    public interface ListItemListener {
        void onListClick(int position);

        void onListDelete(int position);

        /** orders maps each list's new order (its position) to its list id. */
        void onListMoved(SparseLongArray orders, List<TaskList> lists);

        void onListRename(int position);
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ListHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.action_icon);
            name = view.findViewById(R.id.list_iterm_title);
        }
    }

    public ListAdapter(Context context, List<TaskList> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setListItemListener(ListItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListHolder(LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolder holder, int position) {
        TaskList list = lists.get(position);
        IconBinder.bindIcon(list.getDrawableResId(), holder.icon);
        holder.name.setText(list.getListName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so it stays right after rows move
            // without a rebind; NO_POSITION means the row is being removed.
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onListClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        int step = fromPosition < toPosition ? 1 : -1;
        // Adjacent swaps shift the rows in between by one. Moving 1 to 3 swaps 1 with 2, then 2
        // with 3, so the rows that were at 2 and 3 end up at 1 and 2.
        for (int i = fromPosition; i != toPosition; i += step) {
            Collections.swap(lists, i, i + step);
        }
        moved = true;
        notifyItemMoved(fromPosition, toPosition);
    }

    /** The row is put back first, so it shows again whatever the listener decides. */
    @Override
    public void swipeItem(int position, int direction) {
        notifyItemChanged(position);
        if (listener == null) return;
        // Any direction other than LEFT is treated as a rename; the callback allows only LEFT and
        // RIGHT.
        if (direction == ItemTouchHelper.LEFT) {
            listener.onListDelete(position);
        } else {
            listener.onListRename(position);
        }
    }

    /** After a drag that moved rows, every list takes its position as its order. */
    @Override
    public void finishMove() {
        if (!moved) return;
        moved = false;
        SparseLongArray orders = new SparseLongArray();
        // Every list is renumbered, including row 0, which ListSwipeCallback keeps in place, so it
        // keeps order 0.
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setOrder(i);
            orders.put(i, lists.get(i).getListId());
        }
        if (listener != null) {
            listener.onListMoved(orders, lists);
        }
    }
}
