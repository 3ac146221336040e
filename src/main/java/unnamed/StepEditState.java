/*
 * Holds both a dialog and the editing state for one task. BaseViewHolder.bindView fills the public
 * view fields when the content is built, and the public value fields carry what the user chooses
 * while the dialog is open. setViewHolder must be called before onCreateContent runs, because that
 * method uses the holder without a null check. The listener, if one is set, is told when the
 * dialog is created and when it is dismissed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanix.mytasklist.bean.TaskStep;

import java.util.ArrayList;
import java.util.List;

/** The task editor: a bottom dialog holding the editor row, plus the views and values being edited. */
public class StepEditState extends BaseDialog implements EditorResult {
    // Views, filled in by the view holder when the editor is created.
    public View rootView;
    public EditText nameInput;
    public EditText descriptionInput;
    public ImageView listIcon;
    public TextView listNameText;
    public LinearLayout dateLayout;
    public TextView dateText;
    public Button priorityLow;
    public Button priorityMedium;
    public Button priorityHigh;
    public LinearLayout stepsLayout;
    public LinearLayout stepContainer;
    /** The new-step input row; it is stepContainer's last child once hasNewStepInput is set. */
    public View newStepView;
    public Button confirmButton;
    // Views of the date dialog, filled in when it is bound.
    public LinearLayout alarmLayout;
    public TextView alarmText;
    public ImageView alarmClearIcon;

    // Values being edited.
    public List<TaskStep> steps = new ArrayList<>();
    public boolean hasNewStepInput;
    public int listIndex;
    public long setTime;
    public String setDate;
    /** "HH:mm", or null for no reminder. */
    public String alarmTime;
    public boolean alarmDeleted;
    /** Passed to AlarmScheduler.addReminder; nothing clears it. */
    public boolean addReminder = true;
    public boolean saved;

    /**
     * The ? super bounds let a holder or listener written for a supertype of this class serve it
     * as well.
     */
    private BaseViewHolder<? super StepEditState> viewHolder;
    private DialogListener<? super StepEditState> dialogListener;
    /**
     * White unless setBackgroundColor is called before the content is created. A later call does
     * not recolour a panel that is already built.
     */
    private int backgroundColor = Color.WHITE;

    public StepEditState() {
        // gravity and margin are inherited fields, set here in the constructor so the dialog is
        // configured for the bottom with zero margin before any content exists.
        gravity = Gravity.BOTTOM;
        margin = 0;
    }

    public void setViewHolder(BaseViewHolder<? super StepEditState> holder) {
        viewHolder = holder;
    }

    public void setDialogListener(DialogListener<? super StepEditState> listener) {
        dialogListener = listener;
    }

    /** The editor panel's background colour. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    protected View onCreateContent(Context context) {
        // The holder binds against its existing itemView each time content is made, so it fills
        // this object's view fields before the view is returned.
        viewHolder.bindView(this, viewHolder.itemView);
        viewHolder.itemView.setBackgroundColor(backgroundColor);
        return viewHolder.itemView;
    }

    @Override
    protected void onCreated() {
        // Both callbacks are optional. With no listener set, creation and dismissal pass silently.
        if (dialogListener != null) {
            dialogListener.onCreated(this);
        }
    }

    @Override
    protected void onDismissed() {
        if (dialogListener != null) {
            dialogListener.onDismiss(this);
        }
    }
}
