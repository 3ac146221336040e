/*
 * Builds a centred card dialog either from its own title, message and button fields or, when a
 * view holder is set, from that holder's view alone. Callers fill the fields through create or the
 * setters and then show it, and onCreateContent turns the fields into views. Each button's click
 * runs its DialogClickListener and dismisses the dialog unless the listener answers true. The
 * optional DialogListener hears the created and dismissed events that the base dialog reports.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A centred dialog: a title, a message and two buttons, or a view holder's custom view instead. */
public class ConfirmDialog extends BaseDialog {
    /**
     * A null title or message leaves that text view out of the card.
     */
    private String title;
    private String message;
    /**
     * A null button text leaves that button out, because addButton returns early for it.
     */
    private String positiveText;
    private String negativeText;
    /**
     * Each listener is handed this dialog on click; a null listener means the click only closes
     * the dialog.
     */
    private DialogClickListener<ConfirmDialog> positiveListener;
    private DialogClickListener<ConfirmDialog> negativeListener;
    private BaseViewHolder<? super ConfirmDialog> viewHolder;
    /**
     * The lower-bounded wildcard lets a listener written for a supertype, such as a DialogListener
     * of BaseDialog, be used here.
     */
    private DialogListener<? super ConfirmDialog> dialogListener;

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    /** A message dialog with both buttons; setOnConfirmListener shows it. */
    public static ConfirmDialog create(String title, String message, String ok, String cancel) {
        // No listeners are set, so both buttons only close the dialog until a positive or negative
        // listener is given.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.positiveText = ok;
        dialog.negativeText = cancel;
        return dialog;
    }

    /** Sets the positive button's handler and shows the dialog. */
    public void setOnConfirmListener(DialogClickListener<ConfirmDialog> listener) {
        positiveListener = listener;
        show();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, DialogClickListener<ConfirmDialog> listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, DialogClickListener<ConfirmDialog> listener) {
        negativeText = text;
        negativeListener = listener;
    }

    /** Replaces the title, message and buttons with the holder's view. */
    public void setViewHolder(BaseViewHolder<? super ConfirmDialog> holder) {
        viewHolder = holder;
    }

    public void setDialogListener(DialogListener<? super ConfirmDialog> listener) {
        dialogListener = listener;
    }

    @Override
    protected View onCreateContent(Context context) {
        // With a holder, the holder binds itself to this dialog and its itemView becomes the whole
        // content; the title, message and buttons are not built.
        if (viewHolder != null) {
            viewHolder.bindView(this, viewHolder.itemView);
            return viewHolder.itemView;
        }
        int pad = DimenUtils.dp(20);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is smaller than the sides because the button row and each button
        // bring 12dp of their own padding.
        card.setPadding(pad, pad, pad, DimenUtils.dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DimenUtils.dp(8));
        card.setBackground(background);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(0xFF333333);
            titleView.setPadding(0, 0, 0, DimenUtils.dp(12));
            card.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(15);
            messageView.setTextColor(0xFF666666);
            card.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, DimenUtils.dp(12), 0, 0);
        // The negative button is added first, so with END gravity the positive button sits last,
        // at the row's end.
        addButton(buttons, negativeText, negativeListener);
        addButton(buttons, positiveText, positiveListener);
        // The row is added even when both button texts are null, leaving an empty padded strip
        // under the message.
        card.addView(buttons);
        return card;
    }

    private void addButton(LinearLayout buttons, String text, DialogClickListener<ConfirmDialog> listener) {
        if (text == null) {
            return;
        }
        TextView button = new TextView(buttons.getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setTextColor(0xFF3F88F7);
        int pad = DimenUtils.dp(12);
        button.setPadding(pad, pad, pad, pad);
        // The lambda captures the listener passed in, so changing positiveListener or
        // negativeListener after the content is built does not reach this button.
        button.setOnClickListener(v -> {
            // The dialog closes unless the handler answers true.
            if (listener == null || !listener.onClick(this, v)) {
                dismiss();
            }
        });
        buttons.addView(button);
    }

    @Override
    protected void onCreated() {
        // Both base hooks are forwarded only when a DialogListener was set.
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
