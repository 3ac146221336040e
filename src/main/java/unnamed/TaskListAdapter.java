/*
 * Backs a RecyclerView that shows a task list as one flat sequence: a spacer row at adapter
 * position 0, then the entries of items, where each String is a group header and each Task is a
 * task row, so adapter position p reads items index p - 1. buildItems flattens the TaskList's
 * groups into items, leaving out tasks of collapsed groups and, when hide_finished is set,
 * finished tasks. bindGroup and bindTask render the rows and wire clicks that report through
 * OnTaskClickListener. Task rows with steps get a clickable step count that expands or collapses
 * an inline step list, animating heights that recordItemHeight caches after each bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;
import com.tordanix.mytasklist.bean.TaskStep;
import com.tordanix.mytasklist.widget.RoundCheckBox;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the raw RecyclerView.Adapter type, so onCreateViewHolder and onBindViewHolder cast holders
 * themselves according to the view type.
 */
public class TaskListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    /**
     * View types returned by getItemViewType and switched on when creating and binding holders;
     * TYPE_SPACER is also the fallback for any entry of items that is neither a String nor a Task.
     */
    public final int TYPE_SPACER = 0;
    public final int TYPE_GROUP = 1;
    public final int TYPE_TASK = 2;

    /**
     * Flat row model of String headers, each followed by the Task objects of its group; the spacer
     * row at adapter position 0 is not in this list. buildItems produces it, and moveItem and
     * toggleGroup edit it in place.
     */
    public List<Object> items;

    /**
     * Source groups; their hidden flags are read by buildItems and isGroupHidden and written by
     * toggleGroup and setGroupHidden.
     */
    public TaskList taskList;
    /**
     * Header text mapped to the number of tasks that follow it in items, filled by
     * rebuildGroupCounts.
     */
    public Map<String, Integer> groupTaskCounts;

    /**
     * Task id mapped to its steps; a task row shows the step UI only when the task reports having
     * steps and this map has an entry for it.
     */
    public Map<Long, List<TaskStep>> stepsByTask;

    /**
     * Receives row, status and step events; the click handlers call it with no null check, so it
     * must be set before any row is tapped.
     */
    public OnTaskClickListener listener;

    public Context context;

    /**
     * Per task id, the expanded row height (including the step list). The toggle animation in
     * bindTask uses it as the taller end of the animation.
     */
    public Map<Long, Integer> taskHeights;
    /**
     * Per task id, the height of the step container, which is added to or subtracted from the row
     * height when steps are shown or hidden.
     */
    public Map<Long, Integer> stepHeights;
    /**
     * Start of today in millis, captured once at construction; bindGroup adds or subtracts
     * DAY_MILLIS from it to recognise tomorrow and yesterday headers.
     */
    public long today;
    /**
     * Today's date as a formatted string, compared directly against header strings in bindGroup.
     */
    public String today_format;

    /**
     * Per task id, whether its step list is collapsed; where an entry exists it overrides the
     * task's own hideStep value in bindTask and updateHiddenSteps.
     */
    public Map<Long, Boolean> hideStates;
    /**
     * When true, buildItems and toggleGroup leave out tasks whose status is STATUS_DONE.
     */
    public boolean hide_finished;

    /**
     * Amount in pixels subtracted from the row height to size the priority icon, so the icon stays
     * 18 dp shorter than its row.
     */
    public final int offSet = DimenUtils.dp(18.0F);




    /**
     * Holder for the single row at adapter position 0; bindSpacer turns it into a full-height
     * empty view when there are no items.
     */
    public static  class SpacerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout;

        public SpacerHolder(View v) {
            super(v);
            rowLayout = (RelativeLayout) v.findViewById(R.id.list_iterm_spacer);
        }

        public static RelativeLayout getRowLayout(SpacerHolder spacerHolder) {
            return spacerHolder.rowLayout;
        }
    }

    /**
     * Holder for a group header row: title, collapse arrow, a clickable header area and a count or
     * action label.
     */
    public static  class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public RelativeLayout headerLayout;
        public TextView countView;

        public GroupHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.list_iterm_title);
            arrowView = (ImageView) v.findViewById(R.id.list_iterm_arrow);
            headerLayout = (RelativeLayout) v.findViewById(R.id.list_iterm_header_layout);
            countView = (TextView) v.findViewById(R.id.list_iterm_count);
        }

        public static TextView getTitleView(GroupHolder groupHolder) {
            return groupHolder.titleView;
        }

        public static ImageView getArrowView(GroupHolder groupHolder) {
            return groupHolder.arrowView;
        }

        public static RelativeLayout getHeaderLayout(GroupHolder groupHolder) {
            return groupHolder.headerLayout;
        }

        public static TextView getCountView(GroupHolder groupHolder) {
            return groupHolder.countView;
        }
    }

    /**
     * Holder for a task row; rowLayout and iconView get fixed heights from recordItemHeight and
     * the toggle animation, which bindTask resets on every bind.
     */
    public static  class TaskHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout;
        public ImageView iconView;
        public View topDivider;
        public View bottomDivider;
        public TextView titleTextView;
        public TextView descTextView;
        public LinearLayout stepsContainer;
        public LinearLayout actionContainer;
        public View leftBar;
        public View rightBar;
        public TextView statusView;
        public View dividerView;
        public TextView startView;
        public TextView endView;
        public ImageView alarmIcon;

        public TaskHolder(View v) {
            super(v);

            rowLayout = (RelativeLayout) v.findViewById(R.id.task_list_item_layout);
            iconView = (ImageView) v.findViewById(R.id.task_list_iterm_icon);
            topDivider = v.findViewById(R.id.task_list_iterm_space_top_line);
            bottomDivider = v.findViewById(R.id.task_list_iterm_space_bottom_line);
            titleTextView = (TextView) v.findViewById(R.id.task_list_iterm_title);
            descTextView = (TextView) v.findViewById(R.id.task_list_iterm_desc);
            stepsContainer = (LinearLayout) v.findViewById(R.id.task_list_iterm_step);
            actionContainer = (LinearLayout) v.findViewById(R.id.task_list_iterm_layout);
            leftBar = v.findViewById(R.id.task_list_iterm_list_left_bar);
            rightBar = v.findViewById(R.id.task_list_iterm_list_right_bar);
            statusView = (TextView) v.findViewById(R.id.task_list_iterm_status_textview);
            dividerView = v.findViewById(R.id.list_divider);
            startView = (TextView) v.findViewById(R.id.task_list_iterm_time_start);
            endView = (TextView) v.findViewById(R.id.task_list_iterm_time_end);
            alarmIcon = (ImageView) v.findViewById(R.id.task_list_iterm_alarm);
        }

        public static ImageView getIconView(TaskHolder taskHolder) {
            return taskHolder.iconView;
        }

        public static LinearLayout getStepsContainer(TaskHolder taskHolder) {
            return taskHolder.stepsContainer;
        }

        public static TextView getDescView(TaskHolder taskHolder) {
            return taskHolder.descTextView;
        }

        public static TextView getTitleView(TaskHolder taskHolder) {
            return taskHolder.titleTextView;
        }

        public static LinearLayout getActionContainer(TaskHolder taskHolder) {
            return taskHolder.actionContainer;
        }

        public static TextView getStatusView(TaskHolder taskHolder) {
            return taskHolder.statusView;
        }
    }

    /**
     * Order matters: hide_finished must be set before buildItems because buildItems reads it, and
     * items must exist before rebuildGroupCounts walks it. The height caches start empty and are
     * filled after each task row's layout.
     */
    public TaskListAdapter(Context context, TaskList taskList, Map<Long, List<TaskStep>> stepsByTaskId, boolean hideFinished) {
        this.context = context;
        this.taskList = taskList;
        this.stepsByTask = stepsByTaskId;

        this.hide_finished = hideFinished;
        this.items = buildItems(taskList);
        rebuildGroupCounts();

        taskHeights = new HashMap<>();
        stepHeights = new HashMap<>();

        this.today = DateUtils.todayMillis();
        this.today_format = DateUtils.todayString();
    }

    /**
     * Walks items once, restarting the count at each header and writing the running total after
     * every task, so the last write for a header is its task count. E.g. [A, t1, t2, B, t3] writes
     * A=2 and B=1. The map is reused rather than cleared, so a header followed by no task keeps
     * whatever entry it had.
     */
    public void rebuildGroupCounts() {
        if (groupTaskCounts == null) {
            groupTaskCounts = new HashMap<>();
        }

        // The map is created before this return, so callers get a non-null map even for a list of
        // zero or one entries.
        if (items == null || items.size() <= 1) return;

        // Tasks that come before any header, as in the ungrouped layout, are counted under the
        // empty-string key.
        String currentHeader = "";
        int count = 0;

        for (Object obj : items) {
            if (obj instanceof String) {
                currentHeader = (String) obj;
                count = 0;     // 开启新组，从 0 开始计数
            } else if (obj instanceof Task) {
                count++;       // 当前组 +1
                groupTaskCounts.put(currentHeader, count);
            }
        }
    }

    /**
     * Nothing is released on recycle; bindTask clears the step container and resets layout heights
     * on each bind instead.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /** Applies the stored per-task step visibility in hideStates to the tasks in items. */
    public void updateHiddenSteps() {
        // Tasks with no entry in hideStates keep their own hideStep value.
        for (Object item : items) {
            if (item instanceof Task && hideStates.get(((Task) item).getTaskId()) != null) {
                ((Task) item).setHideStep(hideStates.get(((Task) item).getTaskId()));
            }
        }
    }

    /**
     * Matches groups by name and returns the first match's flag; an unknown header or an empty
     * group list counts as expanded.
     */
    public boolean isGroupHidden(String header) {
        if (taskList.getGroupInList() == null || taskList.getGroupInList().isEmpty()) return false;
        for (TaskList.TaskGroup group : taskList.getGroupInList()) {
            if (group.getGroupName().equals(header)) {
                return group.isGroupHidden();
            }
        }
        return false;
    }

    /**
     * Callbacks that take a position receive the adapter position, which is the items index plus
     * one.
     */
    public interface OnTaskClickListener {
        void onTaskClicked(int pos);

        void onStepChanged(TaskStep step);

        /**
         * Fired when the row's action container is tapped.
         */
        void onTaskStatusChanged(Task task, int pos);

        /**
         * Fired from setStepState when the last unfinished step is checked, at most once per task
         * object because of its first-finish flag.
         */
        void onTaskFinished(Task task, int status, int pos);

        /**
         * Fired after the step list of a task has been expanded or collapsed, with the task's
         * hideStep already updated.
         */
        void onStepsToggled(Task task);

        /**
         * Receives the overdue group's own task list, not a copy.
         */
        void onMoveOverdue(List<Task> overdueTasks);
    }

    /**
     * Runs after the row has been laid out, so getHeight returns real sizes. With steps shown, it
     * caches the row and step heights, but only once the step list has a height. With steps
     * hidden, the row excludes the step list, so the cached step height is added back to keep
     * taskHeights as the expanded height. E.g. a collapsed row of 120 px with 80 px cached for
     * steps stores 200. Finally the icon is sized to the row height minus offSet.
     */
    private void recordItemHeight(final TaskHolder holder, final Task task) {
        int rowHeight = holder.rowLayout.getHeight();
        ViewGroup.LayoutParams layoutParams;
        if (task.getHaveStep() && stepsByTask != null && stepsByTask.get(task.getTaskId()) != null) {
            if (!task.getHideStep()) {
                int stepHeight = TaskHolder.getStepsContainer(holder).getHeight();
                if (stepHeight > 0) {
                    stepHeights.put(task.getTaskId(), stepHeight);
                    taskHeights.put(task.getTaskId(), rowHeight);
                }
            } else {
                // Needs stepHeights to already hold this task, which bindTask's measure pass or an
                // earlier expanded layout supplies.
                taskHeights.put(task.getTaskId(), rowHeight + stepHeights.get(task.getTaskId()));
            }
        } else {
            taskHeights.put(task.getTaskId(), rowHeight);
        }
        layoutParams = TaskHolder.getIconView(holder).getLayoutParams();
        layoutParams.height = rowHeight - offSet;
        TaskHolder.getIconView(holder).setLayoutParams(layoutParams);

    }

    /**
     * Turns a date string produced by DateUtils.formatDate into relative wording and appends label
     * after a space. The equality checks compare millis exactly, so they only match when parseDate
     * and todayMillis land on the same time of day. A difference of 0 or ±1 day maps to string
     * resources, and 3 to 7 days gives a day count with a suffix, e.g. four days ago gives "4天前".
     * A date whose first four characters match today's is cut to characters 5 to 9, and any other
     * date is returned unchanged.
     */
    public final String formatTaskTime(String date, String label) {
        long now = DateUtils.todayMillis();
        long time = DateUtils.parseDate(date);
        if (time == now) {
            date = MyApplication.appContext.getString(R.string.group_today);
        } else {
            long ahead = time - now;
            int day = AppConstants.DAY_MILLIS;
            if (ahead == day) {
                date = MyApplication.appContext.getString(R.string.group_tomorrow);
            } else {
                long behind = now - time;
                if (behind == day) {
                    date = MyApplication.appContext.getString(R.string.group_yesterday);
                } else if (ahead == day * 2L) {
                    date = MyApplication.appContext.getString(2131755054);
                } else if (behind == day * 2L) {
                    date = MyApplication.appContext.getString(2131755055);
                } else if (behind >= day * 3L && behind <= day * 7L) {
                    // Integer division by DAY_MILLIS gives the whole day count, which is 3 to 7 in
                    // these branches.
                    date = behind / AppConstants.DAY_MILLIS + "天前";
                } else if (ahead >= day * 3L && ahead <= day * 7L) {
                    date = ahead / AppConstants.DAY_MILLIS + "天后";
                } else if (date.substring(0, 4).equals(DateUtils.formatDate(now).substring(0, 4))) {
                    date = date.substring(5, 10);
                }
            }
        }
        return date + " " + label;
    }

    /**
     * Must be called before rows are tapped or steps toggled, since every handler dereferences
     * listener.
     */
    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the spacer row, items start at position 1
        if (items == null || items.isEmpty() || position <= 0) return TYPE_SPACER;
        // Shifted by one to skip the spacer, e.g. position 1 reads items[0].
        Object obj = items.get(position - 1);
        if (obj instanceof String) return TYPE_GROUP;
        if (obj instanceof Task) return TYPE_TASK;
        return TYPE_SPACER;
    }

    /**
     * Only the three constants can reach this switch, because getItemViewType returns nothing
     * else; any other value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SPACER:
                return createSpacerHolder(parent);
            case TYPE_GROUP:
                return createGroupHolder(parent);
            case TYPE_TASK:
                return createTaskHolder(parent);
        }
        throw new InvalidParameterException("Invalid viewType: " + viewType);
    }

    /**
     * Never below 1, so the spacer row always exists and can act as the empty view; otherwise the
     * count is every entry of items plus the spacer.
     */
    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) return 1;
        return 1 + items.size();
    }

    public final RecyclerView.ViewHolder createSpacerHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the same
        // applies to the other two factories.
        View view = LayoutInflater.from(context).inflate(R.layout.list_iterm_spacer, parent, false);
        return new SpacerHolder(view);
    }

    public final RecyclerView.ViewHolder createGroupHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_iterm_layout, parent, false);
        return new GroupHolder(view);
    }

    public final RecyclerView.ViewHolder createTaskHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_list_iterm_layout, parent, false);
        return new TaskHolder(view);
    }

    /**
     * Moves by adjacent swaps so every item between the two positions shifts one place and keeps
     * its order. Positions are adapter positions, one ahead of items because of the spacer row;
     * e.g. moving from 2 to 5 swaps items (1,2), (2,3), (3,4).
     */
    @Override
    public void moveItem(int fromPosition,int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                // Adapter index i maps to items index i - 1, so each pass swaps that entry with
                // the next one, carrying the moved item forward.
                Collections.swap(items, i - 1, i);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                // Mirror of the forward loop: swaps items i - 1 and i - 2, carrying the item back
                // one place per pass.
                Collections.swap(items, i - 1, i - 2);
            }
        }
        // A single move notification is enough because the swaps add up to one item moving while
        // the rest shift by one.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns a new list that the caller assigns to items; with no task list or no groups it is
     * empty. For GROUP_TYPE_NONE it copies the first group's tasks with no header and no
     * hide_finished filtering. Otherwise each group adds its name and, unless the group is
     * collapsed, its tasks, skipping finished ones when hide_finished is set.
     */
    public List<Object> buildItems(TaskList taskList) {
        List<Object> newItems = new ArrayList<>();
        if (taskList == null || taskList.getGroupInList() == null || taskList.getGroupInList().isEmpty()) return newItems;
        if (taskList.getGroupType() == AppConstants.GROUP_TYPE_NONE) {
            newItems.addAll(taskList.getGroupInList().get(0).getTaskInGroup());
        } else {
            for (int j = 0; j < taskList.getGroupInList().size(); j++) {
                String group = taskList.getGroupInList().get(j).getGroupName();
                newItems.add(group);
                boolean droppedFinished = false;
                if (!taskList.getGroupInList().get(j).isGroupHidden()) {
                    for (int i = 0; taskList.getGroupInList().get(j).getTaskInGroup() != null && !taskList.getGroupInList().get(j).getTaskInGroup()
                            .isEmpty() && i < taskList.getGroupInList().get(j).getTaskInGroup().size(); i++) {
                        Task task = taskList.getGroupInList().get(j).getTaskInGroup().get(i);
                        // Completed tasks are dropped when hide_finished is set; droppedFinished
                        // records that at least one was dropped from this group.
                        if (task.getTaskStatus() == AppConstants.STATUS_DONE && hide_finished) {
                            droppedFinished = true;
                        } else {
                            newItems.add(task);
                        }
                    }
                }
                // A header left with no tasks after it is dropped only if finished tasks were
                // filtered out of that group; an empty or collapsed group keeps its header. E.g.
                // with hide_finished, a group whose two tasks are both done disappears entirely,
                // while a collapsed group still shows its header.
                if (newItems.get(newItems.size() - 1).equals(group) && droppedFinished) {
                    newItems.remove(newItems.size() - 1);
                }
            }
        }
        return newItems;
    }

    /**
     * Sets the flag on every group with that name, whereas isGroupHidden reads only the first
     * match.
     */
    public void setGroupHidden(String group, boolean hide) {
        if (taskList.getGroupInList() == null || taskList.getGroupInList().isEmpty()) return;
        for (TaskList.TaskGroup everyGroup : taskList.getGroupInList()) {
            if (everyGroup.getGroupName().equals(group)) {
                everyGroup.setGroupHidden(hide);
            }
        }
    }

    /**
     * Appends one row per step to the task's step container without clearing it, so callers remove
     * old children first. Every checkbox listener shares the same steps list, title builder and
     * spans, which lets a tick rewrite the title count in place. Does nothing when the task has no
     * entry in stepsByTask.
     */
    public void inflateSteps(final Task finalItemTask, final int position, final TaskHolder taskHolder, final ClickableSpan stepsToggleSpan, final ClickableSpan titleSpan, final SpannableStringBuilder ssbTitle, final StepCountSpan countSpan) {
        List<TaskStep> steps = stepsByTask.get(finalItemTask.getTaskId());
        if (steps == null) return;
        for (final TaskStep step : steps) {
            // Inflated with no parent, so the layout params declared on the step layout's root are
            // not applied when the row is added to the container.
            View v = LayoutInflater.from(context).inflate(R.layout.step_item_layout, null);
            final TextView stepTextView = (TextView) v.findViewById(R.id.step_item_desc);
            stepTextView.setText(step.getStepContent());
            RoundCheckBox cb = (RoundCheckBox) v.findViewById(R.id.step_item_checkBox);
            // Status 1 is treated as finished and 0 as unfinished throughout this class.
            if (step.getStepStatus() == 1) {
                cb.setChecked(true);
                stepTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                stepTextView.setTextColor(ContextCompat.getColor(context, R.color.drop));
                stepTextView.getPaint().setAntiAlias(true);
            }
            // The listener is attached after the initial checked state is set, so restoring a
            // finished step does not fire setStepState.
            cb.setOnCheckedChangeListener((button, isChecked) -> setStepState(finalItemTask, taskHolder, steps,
                    stepsToggleSpan, titleSpan, ssbTitle, countSpan, step, stepTextView, position, cb, isChecked));
            TaskHolder.getStepsContainer(taskHolder).addView(v);
            // Enlarges the checkbox's touch target beyond its drawn bounds.
            DisplayUtil.expandTouchAreaEdges(cb, 20, 12, 20, 12);
        }
    }

    /**
     * Rebuilds the title as the name, three spaces, then finished/total, where fix corrects the
     * finished count for a step whose status has not been written yet. setStepState passes +1 or
     * -1 before changing the step. E.g. with 2 of 5 done and a box being ticked, the title becomes
     * "name   3/5". The count and toggle spans are set again over the part from name length + 2 to
     * the end, and the title span over the name.
     */
    public final void updateStepText(Task finalItemTask, TaskHolder taskHolder, List<TaskStep> steps, int fix, ClickableSpan stepsToggleSpan, ClickableSpan titleSpan, SpannableStringBuilder ssbTitle, StepCountSpan countSpan) {
        int total = steps.size();
        int finished = 0;
        for (TaskStep step : steps) {
            if (step.getStepStatus() == 1) finished++;
        }
        String text = finalItemTask.getTaskName() + "   "
                + (finished + fix) + "/" + total;
        ssbTitle.replace(0, ssbTitle.length(), text);
        // Keeps the count span's own text matching the builder.
        countSpan.setText(text);
        if (finalItemTask.getTaskStatus() == AppConstants.STATUS_DONE) {
            ssbTitle.setSpan(new StrikethroughSpan(), 0,
                    finalItemTask.getTaskName().length(), 33);
        }
        ssbTitle.setSpan(countSpan, finalItemTask.getTaskName().length()
                + 2, ssbTitle.length(), 33);
        ssbTitle.setSpan(stepsToggleSpan, finalItemTask.getTaskName().length()
                + 2, ssbTitle.length(), 33);
        ssbTitle.setSpan(titleSpan, 0, finalItemTask.getTaskName()
                .length(), 33);
        TaskHolder.getTitleView(taskHolder).setText(ssbTitle);
        // LinkMovementMethod is what dispatches taps to the ClickableSpans in the title.
        TaskHolder.getTitleView(taskHolder).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The title is redrawn with the ±1 fix before the step's status changes, because
     * updateStepText counts statuses from the list. On check, after the status is set it scans
     * every step; if none is 0 and the task is not yet flagged, it flags the task and reports
     * onTaskFinished with STATUS_DONE. Unchecking does not clear that flag. Both paths mark the
     * step modified and report onStepChanged.
     */
    private void setStepState(Task finalItemTask, TaskHolder taskHolder, List<TaskStep> steps, ClickableSpan stepsToggleSpan, ClickableSpan titleSpan, SpannableStringBuilder ssbTitle, StepCountSpan countSpan, TaskStep step, TextView stepTextView,
         final int position, final RoundCheckBox cb, boolean isChecked) {
        boolean allFinished = true;
        if (isChecked) {
            updateStepText(finalItemTask, taskHolder, steps, 1, stepsToggleSpan, titleSpan, ssbTitle, countSpan);
            step.setStepStatus(1);
            stepTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            stepTextView.getPaint().setAntiAlias(true);
            stepTextView.setTextColor(ContextCompat.getColor(context, R.color.drop));
            for (TaskStep otherStep : steps) {
                // Only status 0 counts as unfinished; any other value lets the scan continue.
                if (otherStep.getStepStatus() == 0) {
                    allFinished = false;
                    break;
                }
            }
            if (allFinished && !finalItemTask.isFirstFinishStep()) {
                finalItemTask.setFirstFinishStep(true);
                listener.onTaskFinished(finalItemTask, AppConstants.STATUS_DONE, position);
            }
        } else {
            updateStepText(finalItemTask, taskHolder, steps, -1, stepsToggleSpan, titleSpan, ssbTitle, countSpan);
            step.setStepStatus(0);
            stepTextView.getPaint().setFlags(0);
            stepTextView.getPaint().setAntiAlias(true);
            stepTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
        step.setSyncState(AppConstants.SYNC_STATE_MODIFIED);
        listener.onStepChanged(step);
    }

    /**
     * Acts only when the first group is the literal overdue header, and passes that group's own
     * task list to the listener.
     */
    private void moveOverdueToToday(View v) {
        if (taskList.getGroupInList().get(0).getGroupName().equals("过期")) {
            List<Task> overdueTasks = taskList.getGroupInList().get(0).getTaskInGroup();
            listener.onMoveOverdue(overdueTasks);
        }
    }

    /**
     * Sets the header text, then overrides it with today, tomorrow or yesterday by comparing the
     * raw header to formatted dates around today. Also sets the arrow angle for the group's
     * collapsed state, shows the move-to-today label only on the overdue header, and wires the
     * header tap to toggleGroup with the position captured at bind time.
     */
    public final void bindGroup(GroupHolder groupHolder, int position) {
        String header = (String) items.get(position - 1);
        // When the first four characters match today_format's, only characters 5 to 9 are shown,
        // e.g. for date headers in the current year.
        if (header.length() > 4 && header.substring(0, 4).equals(today_format.substring(0, 4))) {
            GroupHolder.getTitleView(groupHolder).setText(header.substring(5, 10));
        } else {
            GroupHolder.getTitleView(groupHolder).setText(header);
        }
        if (header.equals(today_format)) {
            GroupHolder.getTitleView(groupHolder).setText(R.string.group_today);
        } else if (header.equals(DateUtils.formatDate(today + AppConstants.DAY_MILLIS))) {
            GroupHolder.getTitleView(groupHolder).setText(R.string.group_tomorrow);
        } else if (header.equals(DateUtils.formatDate(today - AppConstants.DAY_MILLIS))) {
            GroupHolder.getTitleView(groupHolder).setText(R.string.group_yesterday);
        }
        // A rotation with zero duration sets the arrow at once: 90 degrees for a collapsed group
        // and 0 for an expanded one, the same end angles toggleGroup animates to.
        GroupHolder.getArrowView(groupHolder).setImageResource(R.drawable.arrow_down);
        if (isGroupHidden(header)) {
            AnimUtils.rotate(GroupHolder.getArrowView(groupHolder), 0.0f, 90.0f, 0L);
        } else if (!isGroupHidden(header)) {
            AnimUtils.rotate(GroupHolder.getArrowView(groupHolder), 90.0f, 0.0f, 0L);
        }
        if (header.equals("过期")) {
            GroupHolder.getCountView(groupHolder).setVisibility(View.VISIBLE);
            GroupHolder.getCountView(groupHolder).setText("移到今天");
            GroupHolder.getCountView(groupHolder).setOnClickListener(v -> moveOverdueToToday(v));
        } else {
            // Hidden for every other header so a recycled holder does not keep the overdue label.
            GroupHolder.getCountView(groupHolder).setVisibility(View.GONE);
        }
        // The captured position stays valid because toggleGroup rebinds every row from the header
        // down after changing items.
        GroupHolder.getHeaderLayout(groupHolder).setOnClickListener(v -> toggleGroup(header, groupHolder, position, v));
    }

    /**
     * With no items the spacer is set to -1 (MATCH_PARENT) and made visible to fill the list as an
     * empty state; otherwise it shrinks to 1 px and is gone.
     */
    public final void bindSpacer(SpacerHolder spacerHolder) {
        ViewGroup.LayoutParams layoutParams = SpacerHolder.getRowLayout(spacerHolder).getLayoutParams();
        if (items == null || items.isEmpty()) {
            layoutParams.height = -1;
            SpacerHolder.getRowLayout(spacerHolder).setVisibility(View.VISIBLE);
        } else {
            layoutParams.height = 1;
            SpacerHolder.getRowLayout(spacerHolder).setVisibility(View.GONE);
        }
        SpacerHolder.getRowLayout(spacerHolder).setLayoutParams(layoutParams);
    }

    /**
     * Finds the group's index by name, falling back to 0 when none matches. Collapsing removes the
     * group's tasks from items; expanding inserts them again right after the header. The header
     * sits at items index position - 1, so inserting at items index position puts the tasks at
     * adapter positions from position + 1 on.
     */
    private void toggleGroup(String header, GroupHolder groupHolder, int position, View v) {
        int groupPos = 0;
        for (int i = 0; i < taskList.getGroupInList().size(); i++) {
            if (taskList.getGroupInList().get(i).getGroupName().equals(header)) {
                groupPos = i;
                break;
            }
        }
        if (!taskList.getGroupInList().get(groupPos).isGroupHidden()) {
            AnimUtils.rotate(GroupHolder.getArrowView(groupHolder), 0.0F,90.0F, 300L);
            TaskList.TaskGroup taskGroup = taskList.getGroupInList().get(groupPos);
            List<Task> tasks = taskGroup.getTaskInGroup();
            // The flag is set both directly and through setGroupHidden, which also reaches any
            // other group sharing the name.
            taskGroup.setGroupHidden(true);
            setGroupHidden(header, true);
            // The group's tasks are removed from the flat list, counting only those it showed, and
            // the rows from the header onward are refreshed so the positions captured by later
            // rows match again.
            int shown = items.size();
            // removeAll matches tasks by equals anywhere in items, and removes nothing for tasks
            // that were not shown.
            items.removeAll(tasks);
            // The removed count comes from the size change, e.g. 10 entries before and 7 after
            // notifies 3 rows removed starting just below the header.
            notifyItemRangeRemoved(position + 1, shown - items.size());
            // Rebinds every row from below the header to the end, so click handlers that captured
            // old positions get the new ones.
            notifyItemRangeChanged(position + 1, getItemCount() - (position + 1));
        } else if (taskList.getGroupInList().get(groupPos).isGroupHidden()) {
            AnimUtils.rotate(GroupHolder.getArrowView(groupHolder), 90.0F, 0.0F, 300L);
            TaskList.TaskGroup taskGroup = taskList.getGroupInList().get(groupPos);
            taskGroup.setGroupHidden(false);
            setGroupHidden(header, false);
            // Copied so the removeIf below does not alter the group's own task list.
            List<Task> tasks = new ArrayList<>(taskGroup.getTaskInGroup());
            // As in buildItems, finished tasks stay out while hide_finished is set.
            if (hide_finished) tasks.removeIf(task -> task.getTaskStatus() == AppConstants.STATUS_DONE);
            items.addAll(position, tasks);
            notifyItemRangeInserted(position + 1, tasks.size());
            notifyItemRangeChanged(position + 1, getItemCount() - (position + 1));
        }
    }

    private void onTaskRowClick(int position, View v) {
        listener.onTaskClicked(position);
    }

    private void onTaskStatusClick(final Task finalItemTask, int position, View v) {
        listener.onTaskStatusChanged(finalItemTask, position);
    }

    /**
     * Left empty; on titles with steps, taps on the name and the count are handled by their
     * ClickableSpans instead.
     */
    public static void onTitleClick(View v) {

    }

    private void onTaskTitleClick(int position, View v) {
        listener.onTaskClicked(position);
    }

    /**
     * The position passed on is the adapter position; each bind method subtracts one where it
     * reads items.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_SPACER:
                bindSpacer((SpacerHolder) holder);
                break;
            case TYPE_GROUP:
                bindGroup((GroupHolder) holder, position);
                break;
            case TYPE_TASK:
                bindTask((TaskHolder) holder, position);
                break;
            default:
                throw new InvalidParameterException("Invalid viewType: " + holder.getItemViewType());
        }
    }

    /**
     * Resets the row and icon to wrap content first, because the toggle animation and
     * recordItemHeight leave fixed heights on recycled holders. Then it tints the priority dot and
     * fills the status label, time badges and description according to the task's status. It
     * builds either a plain title or a spannable title with its step list, and finally posts
     * recordItemHeight so heights are captured after layout.
     */
    public final void bindTask(final TaskHolder taskHolder, final int position) {
        ViewGroup.LayoutParams topLayoutParams = taskHolder.rowLayout.getLayoutParams();
        topLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        taskHolder.rowLayout.setLayoutParams(topLayoutParams);
        taskHolder.rowLayout.setOnClickListener(v -> onTaskRowClick(position, v));
        ViewGroup.LayoutParams iconLayoutParams = TaskHolder.getIconView(taskHolder).getLayoutParams();
        iconLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        TaskHolder.getIconView(taskHolder).setLayoutParams(iconLayoutParams);
        final Task itemTask = (Task) items.get(position - 1);
        // The drawable is tinted by priority; any other priority value keeps the drawable's own
        // colour.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.circle_bg);
        if (itemTask.getPriority() == AppConstants.PRIORITY_HIGH) {
            TintHelper.setTint(drawable, ContextCompat.getColor(context, R.color.priority_height));
        } else if (itemTask.getPriority() == AppConstants.PRIORITY_MEDIUM) {
            TintHelper.setTint(drawable, ContextCompat.getColor(context, R.color.priority_medium));
        } else if (itemTask.getPriority() == AppConstants.PRIORITY_LOW) {
            TintHelper.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent));
        }
        TaskHolder.getIconView(taskHolder).setBackground(drawable);
        TaskHolder.getActionContainer(taskHolder).setOnClickListener(v -> onTaskStatusClick(itemTask, position, v));
        // Widens the action container's touch area by 20 on each side.
        DisplayUtil.expandTouchArea(TaskHolder.getActionContainer(taskHolder), 20);
        // Each case sets the divider, status label and both time badges; a status outside these
        // four cases leaves these views as the holder last had them.
        switch (itemTask.getTaskStatus()) {
            case AppConstants.STATUS_DONE:
                taskHolder.dividerView.setBackgroundResource(R.drawable.red_divider);
                TaskHolder.getStatusView(taskHolder).setText(R.string.status_abandoned);
                TaskHolder.getStatusView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.status_abandoned));
                // The start badge shows the start time when one is set, and otherwise the creation
                // time with a different colour.
                if (itemTask.getStartTime() > 0) {
                    taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getStartTime()), "进行"));
                    taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    taskHolder.startView.setBackgroundResource(R.drawable.green_text_bg);
                } else {
                    taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getCreateTime()), "创建"));
                    taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    taskHolder.startView.setBackgroundResource(R.drawable.blue_text_bg);
                }
                taskHolder.endView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getEndTime()), "完成"));
                taskHolder.endView.setTextColor(ContextCompat.getColor(context, R.color.status_abandoned));
                taskHolder.endView.setBackgroundResource(R.drawable.gray_text_bg);
                break;
            case AppConstants.STATUS_ENDED:
                taskHolder.dividerView.setBackgroundResource(R.drawable.gray_divider);
                TaskHolder.getStatusView(taskHolder).setText(R.string.status_drop);
                TaskHolder.getStatusView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.drop));
                if (itemTask.getStartTime() > 0) {
                    taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getStartTime()), "进行"));
                    taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    taskHolder.startView.setBackgroundResource(R.drawable.green_text_bg);
                } else {
                    taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getCreateTime()), "创建"));
                    taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    taskHolder.startView.setBackgroundResource(R.drawable.blue_text_bg);
                }
                taskHolder.endView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getEndTime()), "放弃"));
                taskHolder.endView.setTextColor(ContextCompat.getColor(context, R.color.drop));
                taskHolder.endView.setBackgroundResource(R.drawable.blue_text_bg);
                break;
            case 0:
                taskHolder.dividerView.setBackgroundResource(R.drawable.blue_divider);
                TaskHolder.getStatusView(taskHolder).setText(R.string.task_toggle_unfinished);
                TaskHolder.getStatusView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.blue));
                taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getCreateTime()), "创建"));
                taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                taskHolder.startView.setBackgroundResource(R.drawable.blue_text_bg);
                taskHolder.endView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getSetTime()), "截止"));
                taskHolder.endView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                taskHolder.endView.setBackgroundResource(R.drawable.blue_text_bg);
                break;
            case AppConstants.STATUS_NOT_DUE:
                taskHolder.dividerView.setBackgroundResource(R.drawable.green_divider);
                TaskHolder.getStatusView(taskHolder).setText(R.string.status_conducting);
                TaskHolder.getStatusView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.white));
                taskHolder.startView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getStartTime()), "进行"));
                taskHolder.startView.setTextColor(ContextCompat.getColor(context, R.color.white));
                taskHolder.startView.setBackgroundResource(R.drawable.green_text_bg);
                taskHolder.endView.setText(formatTaskTime(DateUtils.formatDate(itemTask.getSetTime()), "截止"));
                taskHolder.endView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                taskHolder.endView.setBackgroundResource(R.drawable.blue_text_bg);
                break;
        }
        // The alarm icon shows only when an alert time is set.
        if (itemTask.getAlertTime() > 0) {
            taskHolder.alarmIcon.setVisibility(View.VISIBLE);
        } else {
            taskHolder.alarmIcon.setVisibility(View.GONE);
        }
        // A description that is null, empty or the literal text "null" hides the description view.
        if (itemTask.getTaskDescribe() == null || itemTask.getTaskDescribe().equals("null") || itemTask.getTaskDescribe().equals("")) {
            if (itemTask.getTaskDescribe() == null || itemTask.getTaskDescribe().equals("null") || itemTask.getTaskDescribe().equals("")) {
                TaskHolder.getDescView(taskHolder).setVisibility(View.GONE);
            }
        } else {
            TaskHolder.getDescView(taskHolder).setText(itemTask.getTaskDescribe());
            TaskHolder.getDescView(taskHolder).setVisibility(View.VISIBLE);
        }
        // Same condition as in recordItemHeight, so both agree on which rows carry cached step
        // heights.
        if (itemTask.getHaveStep() && stepsByTask != null && stepsByTask.get(itemTask.getTaskId()) != null) {
            final Task finalItemTask = itemTask;
            // A stored entry in hideStates wins over the task's own collapsed flag.
            itemTask.setHideStep(hideStates.get(itemTask.getTaskId()) != null ? hideStates.get(itemTask.getTaskId()) : itemTask.getHideStep());
            final List<TaskStep> steps = stepsByTask.get(itemTask.getTaskId());
            int total = stepsByTask.get(itemTask.getTaskId()).size();
            int finished = 0;
            for (TaskStep step : steps) {
                if (step.getStepStatus() == 1) finished++;
            }
            // E.g. a task with 1 of 3 steps done reads "name   1/3"; the count span and the toggle
            // span both run to the end of this text.
            String initialTitle = itemTask.getTaskName() + "   " + finished + "/" + total;
            final SpannableStringBuilder ssbTitle = new SpannableStringBuilder(initialTitle);
            // The count span starts in the task's current collapsed state, and its toggle in the
            // click handler keeps it in step with hideStep.
            final StepCountSpan countSpan = new StepCountSpan(initialTitle, finalItemTask.getHideStep());
            ssbTitle.setSpan(countSpan, finalItemTask.getTaskName().length() + 2, ssbTitle.length(), 33);
            final ClickableSpan titleSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    listener.onTaskClicked(position);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Finished or ended tasks draw the name in the muted colour, and all others in
                    // the primary dark colour, with no underline.
                    if (itemTask.getTaskStatus() == AppConstants.STATUS_DONE || itemTask.getTaskStatus() == AppConstants.STATUS_ENDED) {
                        ds.setColor(ContextCompat.getColor(context, R.color.drop));
                    } else {
                        ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    }
                    ds.setUnderlineText(false);
                }
            };
            ssbTitle.setSpan(titleSpan, 0, itemTask.getTaskName().length(), 33);
            final ClickableSpan stepsToggleSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    countSpan.toggle();
                    TaskHolder.getTitleView(taskHolder).invalidate();
                    // Both heights come from the caches, and taskHeights holds the expanded
                    // height. Expanding animates from height - stepHeight to height, e.g. 200 and
                    // 80 move the row from 120 to 200 and the icon from 120 - offSet to 200 -
                    // offSet.
                    int height = taskHeights.get(finalItemTask.getTaskId());
                    int stepHeight = stepHeights.get(finalItemTask.getTaskId());
                    if (finalItemTask.getHideStep()) {
                        AnimUtils.animateHeight(taskHolder.rowLayout, height - stepHeight, height, 200L);
                        AnimUtils.animateHeight(TaskHolder.getIconView(taskHolder), height - stepHeight - offSet, height - offSet, 200L);
                        // Step views are re-inflated on expand because bindTask removes them when
                        // the task is bound collapsed; passing this keeps the same toggle span
                        // wired into the new checkbox callbacks.
                        if (TaskHolder.getStepsContainer(taskHolder).getChildCount() > 0) {
                            TaskHolder.getStepsContainer(taskHolder).removeAllViews();
                        }
                        inflateSteps(finalItemTask, position, taskHolder, this, titleSpan, ssbTitle, countSpan);
                        TaskHolder.getStepsContainer(taskHolder).setVisibility(View.VISIBLE);
                        finalItemTask.setHideStep(false);
                    } else {
                        // Collapsing only hides the container and keeps its step views.
                        AnimUtils.animateHeight(taskHolder.rowLayout, height, height - stepHeight, 200L);
                        AnimUtils.animateHeight(TaskHolder.getIconView(taskHolder), height - offSet, height - stepHeight - offSet, 200L);
                        TaskHolder.getStepsContainer(taskHolder).setVisibility(View.GONE);
                        finalItemTask.setHideStep(true);
                    }
                    listener.onStepsToggled(finalItemTask);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.blue));
                    ds.setUnderlineText(false);
                }
            };
            // The toggle span starts at the end of the name, two characters before the count span,
            // so taps on the gap spaces also toggle.
            ssbTitle.setSpan(stepsToggleSpan, itemTask.getTaskName().length(), ssbTitle.length(), 18);
            if (itemTask.getTaskStatus() == AppConstants.STATUS_DONE) {
                ssbTitle.setSpan(new StrikethroughSpan(), 0, itemTask.getTaskName().length(), 33);
            }
            // Clears the strikethrough paint flag that the plain-title branch may have left on a
            // recycled holder; strikethrough here comes from a span over the name instead.
            TaskHolder.getTitleView(taskHolder).getPaint().setFlags(0);
            TaskHolder.getTitleView(taskHolder).getPaint().setAntiAlias(true);
            TaskHolder.getTitleView(taskHolder).setText(ssbTitle);
            TaskHolder.getTitleView(taskHolder).setMovementMethod(LinkMovementMethod.getInstance());
            // Colour shown behind a span while it is pressed.
            TaskHolder.getTitleView(taskHolder).setHighlightColor(ContextCompat.getColor(context, R.color.colorAccent));
            TaskHolder.getTitleView(taskHolder).setOnClickListener(v -> onTitleClick(v));
            // A recycled holder may still hold another task's step rows.
            if (TaskHolder.getStepsContainer(taskHolder).getChildCount() > 0) {
                TaskHolder.getStepsContainer(taskHolder).removeAllViews();
            }
            // Steps are inflated and shown even when the task is collapsed, so the container can
            // be measured before being hidden.
            inflateSteps(itemTask, position, taskHolder, stepsToggleSpan, titleSpan, ssbTitle, countSpan);
            TaskHolder.getStepsContainer(taskHolder).setVisibility(View.VISIBLE);
            // Measured at most as wide as the screen; at width 0 the text would wrap at every
            // character.
            TaskHolder.getStepsContainer(taskHolder).measure(View.MeasureSpec.makeMeasureSpec(
                    context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Only the first measurement is stored; later binds keep the cached value, and
            // recordItemHeight may replace it with the laid-out height when steps are expanded.
            int stepsHeight = TaskHolder.getStepsContainer(taskHolder).getMeasuredHeight();
            if (stepHeights.get(itemTask.getTaskId()) == null && stepsHeight > 0) {
                stepHeights.put(itemTask.getTaskId(), stepsHeight);
            }
            // Collapsed tasks drop their step views again after measuring; expanding re-inflates
            // them.
            if (itemTask.getHideStep()) {
                if (TaskHolder.getStepsContainer(taskHolder).getChildCount() > 0) {
                    TaskHolder.getStepsContainer(taskHolder).removeAllViews();
                }
                TaskHolder.getStepsContainer(taskHolder).setVisibility(View.GONE);
            }
        } else {
            // Plain-title branch: clears step rows left by a recycled holder and shows the name
            // alone.
            if (TaskHolder.getStepsContainer(taskHolder).getChildCount() > 0) {
                TaskHolder.getStepsContainer(taskHolder).removeAllViews();
            }
            TaskHolder.getStepsContainer(taskHolder).setVisibility(View.GONE);
            TaskHolder.getTitleView(taskHolder).setText(itemTask.getTaskName());
            TaskHolder.getTitleView(taskHolder).setOnClickListener(v -> onTaskTitleClick(position, v));
            if (itemTask.getTaskStatus() == AppConstants.STATUS_DONE) {
                // Strikethrough here comes from the paint flag, which the steps branch resets on
                // the next bind.
                TaskHolder.getTitleView(taskHolder).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                TaskHolder.getTitleView(taskHolder).getPaint().setAntiAlias(true);
                TaskHolder.getTitleView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.drop));
            } else if (itemTask.getTaskStatus() == AppConstants.STATUS_ENDED) {
                TaskHolder.getTitleView(taskHolder).getPaint().setFlags(0);
                TaskHolder.getTitleView(taskHolder).getPaint().setAntiAlias(true);
                TaskHolder.getTitleView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.drop));
            } else {
                TaskHolder.getTitleView(taskHolder).getPaint().setFlags(0);
                TaskHolder.getTitleView(taskHolder).getPaint().setAntiAlias(true);
                TaskHolder.getTitleView(taskHolder).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
        // Runs on a later animation frame, after the row has been laid out, so recordItemHeight
        // reads real heights.
        taskHolder.itemView.postOnAnimation(() -> recordItemHeight(taskHolder, itemTask));
    }
}
