/*
 * Builds and shows a dialog that lists the fragment's pending tasks and offers to postpone all of
 * them, choose some, or close it. Choosing some opens a second dialog over a
 * SelectableTaskAdapter, where a task is postponed when its flag at the same position in
 * fragment.pendingTasks is set. Both postpone paths pass the tasks to
 * fragment.postponeOverdueTasks and then close their dialog. The postpone dialog closes as soon as
 * the selection dialog is shown, so at most one of them is left on screen. The work runs in run(),
 * so the task can be handed to anything that executes a Runnable.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;

import java.util.ArrayList;
import java.util.List;

public class ShowPostponeDialogTask implements Runnable {
    final CalendarTaskFragment fragment;

    public ShowPostponeDialogTask(CalendarTaskFragment calendarTaskFragment) {
        this.fragment = calendarTaskFragment;
    }

    @Override
    public void run() {
        // Inflated with no parent; the view becomes the dialog content through the view holder
        // below.
        View v = LayoutInflater.from(fragment.context).inflate(R.layout.postpone_dialog, null);
        PostponeDialog postponeDialog = PostponeDialog.newInstance();
        // Listeners are wired in bindView, which the dialog calls once it binds its content; the
        // inflated view v is used directly rather than rootView.
        postponeDialog.setViewHolder(new BaseViewHolder<PostponeDialog>(v) {
            @Override
            public void bindView(PostponeDialog dialog, View rootView) {
                TextView message = v.findViewById(R.id.message);
                // The message embeds the number of pending tasks.
                message.setText("近期您有" + fragment.pendingTasks.size() + "个任务未完成，是否延期到今天完成？");
                LinearLayout taskListLayout = v.findViewById(R.id.pending_tasks_linear_layout);
                // One card per pending task, in list order, showing only the task name.
                for (int i = 0; i < fragment.pendingTasks.size(); i++) {
                    View cardView = (View) LayoutInflater.from(fragment.context).inflate(R.layout.pending_task_card, null);
                    TextView taskName = cardView.findViewById(R.id.pending_task_text_view);
                    taskName.setText(fragment.pendingTasks.get(i).getTaskName());
                    taskListLayout.addView(cardView);
                }
                // Posted so the check runs after layout has measured the cards; measured height is
                // 0 before that.
                taskListLayout.post(() -> limitLayoutHeight(taskListLayout));
                Button allPostpone = v.findViewById(R.id.all_postpone);
                allPostpone.setOnClickListener(view -> postponeAllTasks(dialog, view));
                Button partPostpone = v.findViewById(R.id.part_postpone);
                partPostpone.setOnClickListener(view -> showTaskSelectDialog(dialog, view));
                Button exitPostpone = v.findViewById(R.id.exit_postpone);
                exitPostpone.setOnClickListener(view -> dismissPostponeDialog(dialog, view));
            }

            private void postponeAllTasks(PostponeDialog dialog, View v) {
                // Passes the whole pending list, so every task shown in the dialog is postponed.
                fragment.postponeOverdueTasks(fragment.pendingTasks);

                dialog.dismiss();
            }

            // Opens the selection dialog and then closes this one, so the user continues in the
            // selection dialog only.
            private void showTaskSelectDialog(PostponeDialog dialog, View v) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                View selectDialogView = LayoutInflater.from(fragment.context).inflate(R.layout.task_select_dialog, null);
                confirmDialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(selectDialogView) {
                    @Override
                    public void bindView(ConfirmDialog dialog, View rootView) {
                        //寻找控件
                        RecyclerView recyclerView = selectDialogView.findViewById(R.id.rv_select_tasks);
                        TextView confirmText = selectDialogView.findViewById(R.id.select_task_confirm_button);
                        TextView cancelText = selectDialogView.findViewById(R.id.select_task_cancel_button);
                        TextView selectAllText = selectDialogView.findViewById(R.id.select_all_label);
                        TextView deselectAllText = selectDialogView.findViewById(R.id.deselect_all_label);

                        // The adapter is built over the same pendingTasks list, so flag index i
                        // refers to pendingTasks.get(i) in confirmSelectedTasks.
                        SelectableTaskAdapter selectableTaskAdapter = new SelectableTaskAdapter(fragment.context, fragment.pendingTasks);
                        recyclerView.setAdapter(selectableTaskAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false));

                        selectAllText.setOnClickListener(view -> selectAllItems(selectableTaskAdapter, view));
                        deselectAllText.setOnClickListener(view -> deselectAllItems(selectableTaskAdapter, view));
                        confirmText.setOnClickListener(view -> confirmSelectedTasks(selectableTaskAdapter, confirmDialog, view));
                        cancelText.setOnClickListener(view -> dismissTaskSelectDialog(confirmDialog, view));
                    }

                    private void selectAllItems(SelectableTaskAdapter selectableTaskAdapter, View v) {
                        selectableTaskAdapter.setAllSelected(true);
                    }

                    private void deselectAllItems(SelectableTaskAdapter selectableTaskAdapter, View v) {
                        selectableTaskAdapter.setAllSelected(false);
                    }

                    // With flags [true, false, true] tasks 0 and 2 are postponed. With no flags
                    // nothing happens and the dialog stays open; if flags exist but none is set,
                    // nothing is postponed yet the dialog still closes.
                    private void confirmSelectedTasks(SelectableTaskAdapter selectableTaskAdapter, ConfirmDialog dialog, View v) {
                        if (selectableTaskAdapter.selectedFlags != null && selectableTaskAdapter.selectedFlags.size() > 0) {
                            List<Task> tasksToPostpone = new ArrayList<>();
                            for (int i = 0; i < selectableTaskAdapter.selectedFlags.size(); i++) {
                                if (selectableTaskAdapter.selectedFlags.get(i)) {
                                    tasksToPostpone.add(fragment.pendingTasks.get(i));
                                }
                            }
                            if (tasksToPostpone.size() > 0) {
                                fragment.postponeOverdueTasks(tasksToPostpone);
                            }
                            dialog.dismiss();
                        }
                    }

                    private void dismissTaskSelectDialog(ConfirmDialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                // Attached to the fragment's activity before show is called.
                DialogShower.setupWithActivity(confirmDialog, fragment.requireActivity());
                confirmDialog.show();
                dialog.dismiss();
            }

            //限制pending_tasks_linear_layout的最大高度
            private void limitLayoutHeight(LinearLayout taskListLayout) {
                // Caps the card list at 130 dp; a shorter list keeps its own height.
                if (taskListLayout.getMeasuredHeight() > DimenUtils.dp(130)) {
                    ViewGroup.LayoutParams layoutParams = taskListLayout.getLayoutParams();
                    layoutParams.height = DimenUtils.dp(130);
                    taskListLayout.setLayoutParams(layoutParams);
                }
            }

            private void dismissPostponeDialog(PostponeDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        postponeDialog.show();
    }
}
