/*
 * A RecyclerView adapter that shows each task's name beside a round check box and keeps the
 * checked state in a parallel list of flags, index for index with tasks. Binding reads a row's
 * flag into its box, the box's listener writes changes back, and setAllSelected overwrites every
 * flag and rebinds all rows. Callers read selectedFlags to learn the choice.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.widget.RoundCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task names with a check box each; selectedFlags.get(i) says whether task i is checked (none at
 * first).
 */
public class SelectableTaskAdapter extends RecyclerView.Adapter<SelectableTaskAdapter.Holder> {
    public List<Boolean> selectedFlags;
    private final Context context;
    private final List<Task> tasks;

    static class Holder extends RecyclerView.ViewHolder {
        final RoundCheckBox check;
        final TextView name;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.step_item_checkBox);
            name = view.findViewById(R.id.step_item_desc);
        }
    }

    public SelectableTaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
        // nCopies gives a fixed, unmodifiable list, so it is copied into an ArrayList to allow set
        // and fill. It is sized once, here, from tasks.size().
        selectedFlags = new ArrayList<>(Collections.nCopies(tasks.size(), Boolean.FALSE));
    }

    public void setAllSelected(boolean selected) {
        // fill keeps the size and only replaces values, so indexes still line up with tasks.
        Collections.fill(selectedFlags, selected);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.step_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(tasks.get(position).getTaskName());
        // The old listener is removed first so that setChecked during binding does not call back
        // and write into selectedFlags.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(selectedFlags.get(position));
        // The position is read when the box changes, not captured at bind time, so the flag lands
        // at the row's current place in the adapter.
        holder.check.setOnCheckedChangeListener((box, checked) -> selectedFlags.set(holder.getAdapterPosition(), checked));
        // Tapping anywhere on the row clicks the box, which toggles it and runs the listener
        // above.
        holder.itemView.setOnClickListener(v -> holder.check.performClick());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
