/*
 * Binds one editable task row: it finds the title, note, list picker, date picker, three priority
 * buttons and step editor in rowView and stores each view in a StepEditState. The StepEditState
 * object is shared with the fragment, which reads the user's edits back through those references.
 * The holder also writes fragment state: focusNewTask follows the keyboard on every focus change,
 * and editTextIds gets the id of each input that gains focus. Steps are kept in two parallel
 * forms, the views in the steps container and the TaskStep list in stepState.steps, and they are
 * added and removed together. When the task has a list in fragment.stepsByTaskId, stepState.steps
 * is that very list, so step edits change the fragment's map directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TaskItemHolder extends BaseViewHolder<EditorResult> {

    /**
     * Supplies context, toasts, dialogs and shared lists, and receives focus bookkeeping.
     */
    private final CalendarTaskFragment fragment;

    private final StepEditState stepState;//传递的是对象引用

    /**
     * All views are found in this row, not in the rootView passed to bindView.
     */
    private final View rowView;

    /**
     * May be null; bindView then starts with an empty step list.
     */
    private final Task task;

    public TaskItemHolder(CalendarTaskFragment fragment, View itemView, StepEditState stepState, View rowView, Task task) {
        super(itemView);
        this.fragment = fragment;
        this.stepState = stepState;
        this.rowView = rowView;
        this.task = task;
    }

    /**
     * Uses the row's position among the container's children as the index into steps, so the list
     * entry and the view are removed together.
     */
    private static void removeStepView(LinearLayout stepsContainer, View stepRow, StepEditState stepState, View v) {
        int index = stepsContainer.indexOfChild(stepRow);
        stepState.steps.remove(index);

        stepsContainer.removeView(stepRow);
    }

    // 点击"添加步骤"按钮
    private void onAddStepClicked(View newStepView, StepEditState stepState, LinearLayout stepsContainer, LinearLayout scrollContainer, View v) {
        EditText stepsEdit = newStepView.findViewById(R.id.steps_edit);
        stepsEdit.requestFocus();

        List<TaskStep> steps = stepState.steps;

        // hasNewStepInput keeps the template from being added twice, since a view can have only
        // one parent.
        if (!stepState.hasNewStepInput) {
            stepsContainer.addView(stepState.newStepView);
            stepState.hasNewStepInput = true;
            //滚动到指定View
            ScrollUtils.scrollToView(scrollContainer, newStepView, 0);
        } else {
            if (stepsContainer.getChildCount() > 0) {
                String stepValue = String.valueOf(stepsEdit.getText());
                // Returns before the height reset below, leaving the container as it was.
                if (stepValue.isEmpty()) {
                    fragment.showToast("请输入步骤内容");
                    return;
                }
                //清空输入框的文本
                stepsEdit.setText("");
                View addedStepView = (View) LayoutInflater.from(fragment.context).inflate(R.layout.custom_step_item, null);
                EditText stepText = addedStepView.findViewById(R.id.et_custom_step_name);
                stepText.setText(stepValue);
                // 添加到列表尾部的前一个位置
                stepsContainer.addView(addedStepView, stepsContainer.getChildCount() - 1);

                TaskStep newStep = new TaskStep();
                // The TaskStep is appended blank; the step text lives only in the row's EditText.
                steps.add(newStep);

                ScrollUtils.scrollToView(scrollContainer, addedStepView, 0);

                ImageView imageRemove = addedStepView.findViewById(R.id.iv_delete);
                imageRemove.setVisibility(View.VISIBLE);
                // Each row's delete handler captures its own view, so it removes that row wherever
                // it has moved to.
                imageRemove.setOnClickListener(clickedView -> removeStepView(stepsContainer, addedStepView, stepState, clickedView));
            }
        }

        //调整添加步骤栏的高度到自适应
        ViewGroup.LayoutParams layoutParams = stepsContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        stepsContainer.setLayoutParams(layoutParams);
    }

    //标题编辑框的焦点改变监听
    private void onTitleFocusChanged(EditText titleEdit, View v, boolean hasFocus) {
        if (hasFocus) {
            new StringBuilder().append("========== ").append(titleEdit.getId()).append("===").append(fragment.focusNewTask);
            fragment.focusNewTask = DisplayUtil.isKeyboardVisible(fragment.requireActivity());
            fragment.editTextIds.add(titleEdit.getId());

        } else {
            fragment.focusNewTask = DisplayUtil.isKeyboardVisible(fragment.requireActivity());

        }
    }

    //备注编辑框的焦点改变监听
    private void onNoteFocusChanged(StepEditState stepState, View v, boolean hasFocus) {
        if (hasFocus) {
            new StringBuilder().append("========== ").append(stepState.descriptionInput.getId()).append("===").append(fragment.focusNewTask);
            fragment.focusNewTask = DisplayUtil.isKeyboardVisible(fragment.requireActivity());
            fragment.editTextIds.add(stepState.descriptionInput.getId());
        } else {

            fragment.focusNewTask = DisplayUtil.isKeyboardVisible(fragment.requireActivity());
        }
    }

    //显示弹出列表
    private void showListMenu(StepEditState stepState, ImageView iconView, View v) {
        // Builds the menu on each click, so lists added since the last click appear.
        PopupMenu popupMenu = new PopupMenu(fragment.context, v);
        Menu menu = popupMenu.getMenu();
        //注入数据
        for (int i = 0; i < fragment.userLists.size(); i++) {
            String title = fragment.userLists.get(i).getListName();
            //列表id的前9位作为菜单项id
            int itemId = Integer.parseInt(Long.toString(fragment.userLists.get(i).getListId()).substring(0, 9));
            menu.add(0, itemId, i, title);
            MenuItem menuItem = menu.getItem(i);
            //设定图标
            switch (fragment.userLists.get(i).getDrawableResId()) {
                case 0:
                    menuItem.setIcon(R.drawable.write04);
                    break;
                case 1:
                    menuItem.setIcon(R.drawable.list_default);
                    break;
                case 2:
                    menuItem.setIcon(R.drawable.fly);
                    break;
                case 3:
                    menuItem.setIcon(R.drawable.swim);
                    break;
                case 4:
                    menuItem.setIcon(R.drawable.shopping);
                    break;
                case 5:
                    menuItem.setIcon(R.drawable.bike);
                    break;
                case 6:
                    menuItem.setIcon(R.drawable.social05);
                    break;
                case 7:
                    menuItem.setIcon(R.drawable.book);
                    break;
                case 8:
                    menuItem.setIcon(R.drawable.run);
                    break;
                default:
                    break;
            }
        }
        //新建列表
        menu.add(0, 999999999, fragment.userLists.size(), R.string.action_settings);
        menu.getItem(fragment.userLists.size()).setIcon(R.drawable.add);


        //通过反射强制显示菜单图标
        try {
            // Reads PopupMenu's private mPopup field to turn on icons; if the field is absent, the
            // stack trace is printed and the menu is shown without forced icons.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popupMenu);
            mPopup.setForceShowIcon(true);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        //通过打气筒添加菜单
        MenuInflater inflater = popupMenu.getMenuInflater();
        // Items from the menu resource are added after the list items and the new-list entry.
        inflater.inflate(R.menu.popupmenu, menu);
        //点击菜单项
        popupMenu.setOnMenuItemClickListener(item -> {
            int menuId = item.getItemId();
            if (menuId == 999999999) {
                //新建列表————弹出对话框
                fragment.showAddListDialog();
            } else {
                // The order doubles as the userLists index, which selects the list, its icon and
                // its name.
                stepState.listIndex = item.getOrder();
                IconBinder.bindIcon(fragment.userLists.get(item.getOrder()).getDrawableResId(), iconView);
                stepState.listNameText.setText(fragment.userLists.get(stepState.listIndex).getListName());
            }
            // Returning false reports the click as not consumed.
            return false;
        });
        popupMenu.show();
    }

    //点击选择日期______显示“选择日期”弹窗
    private void onSelectDateClicked(StepEditState stepState, View v) {
        fragment.showDatePicker(stepState);
    }

    /**
     * The three tab helpers set exactly one of the three buttons selected, so they work as a
     * single choice.
     */
    private static void selectFirstTab(Button firstTab, Button secondTab, Button thirdTab, View v) {
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);

    }

    private static void selectSecondTab(Button firstTab, Button secondTab, Button thirdTab, View v) {
        firstTab.setSelected(false);
        secondTab.setSelected(true);
        thirdTab.setSelected(false);
    }

    private static void selectThirdTab(Button firstTab, Button secondTab, Button thirdTab, View v) {
        firstTab.setSelected(false);
        secondTab.setSelected(false);
        thirdTab.setSelected(true);
    }

    /**
     * The title is focused through the keyboard call after a 100 ms delay; the other inputs only
     * get references and listeners here.
     */
    @Override
    public void bindView(EditorResult data, View rootView) {
        //标题编辑框
        stepState.rootView = rowView;
        EditText titleEdit = rowView.findViewById(R.id.thing_name);
        stepState.nameInput = titleEdit;
        //延迟弹出键盘
        titleEdit.postDelayed(() -> {
            DisplayUtil.showKeyboard(fragment.context, titleEdit);
        }, 100);

        //列表图标
        ImageView iconView = rowView.findViewById(R.id.action_icon);
        stepState.listIcon = iconView;
        //列表名称
        stepState.listNameText = rowView.findViewById(R.id.amtText);
        //列表选择按钮
        LinearLayout listButton = rowView.findViewById(R.id.tap_list);
        // Expands the touch target of the list button by 20, so small taps around it still open
        // the menu.
        DisplayUtil.expandTouchArea(listButton, 20);
        //图标点击响应————菜单列表选择不同列表
        listButton.setOnClickListener(v -> showListMenu(stepState, iconView, v));

        EditText noteEdit = rowView.findViewById(R.id.note_edit);
        stepState.descriptionInput = noteEdit;
        //选择日期按钮
        LinearLayout dateCircle = rowView.findViewById(R.id.amtImage);
        stepState.dateLayout = dateCircle;
        TextView dateView = rowView.findViewById(R.id.dateText);
        stepState.dateText = dateView;
        dateCircle.setOnClickListener(v -> onSelectDateClicked(stepState, v));
        Button firstTab = rowView.findViewById(R.id.today_task);
        Button secondTab = rowView.findViewById(R.id.pre_task);
        Button thirdTab = rowView.findViewById(R.id.next_task);
        stepState.priorityLow = firstTab;
        stepState.priorityMedium = secondTab;
        stepState.priorityHigh = thirdTab;

        firstTab.setOnClickListener(v -> selectFirstTab(firstTab, secondTab, thirdTab, v));
        secondTab.setOnClickListener(v -> selectSecondTab(firstTab, secondTab, thirdTab, v));
        thirdTab.setOnClickListener(v -> selectThirdTab(firstTab, secondTab, thirdTab, v));

        //添加步骤栏按钮
        LinearLayout addSteps = rowView.findViewById(R.id.add_steps);
        LinearLayout stepsContainer = rowView.findViewById(R.id.steps_main_layout);
        View newStepView = LayoutInflater.from(fragment.context).inflate(R.layout.new_step_template, null);
        stepState.newStepView = newStepView;
        stepState.stepsLayout = addSteps;
        stepState.stepContainer = stepsContainer;
        // Falls back to a fresh list when there is no task, no map, or no entry for this task id.
        if (task==null||fragment.stepsByTaskId==null
                ||fragment.stepsByTaskId.get(task.getTaskId())==null){
            stepState.steps = new ArrayList<>();
        } else {
            stepState.steps = fragment.stepsByTaskId.get(task.getTaskId());
        }
        LinearLayout rowButtonLayout = rowView.findViewById(R.id.task_manager_layout);
        // The task manager layout is passed as the view to scroll in when a step is added.
        addSteps.setOnClickListener(v -> onAddStepClicked(newStepView, stepState, stepsContainer, rowButtonLayout, v));
        Button stepsButton = rowView.findViewById(R.id.steps_button);
        DisplayUtil.expandTouchArea(stepsButton, 20);
        stepState.confirmButton = stepsButton;

        titleEdit.setOnFocusChangeListener((v, hasFocus) -> this.onTitleFocusChanged(titleEdit, v, hasFocus));

        noteEdit.setOnFocusChangeListener((v, hasFocus) -> this.onNoteFocusChanged(stepState, v, hasFocus));

    }
}
