/*
 * Subclasses supply the content view. The first show builds a Dialog on the host activity, or on
 * the current one, holding a full-window FrameLayout with the mask and the content. Later shows
 * reuse that Dialog on the same activity. Every show fades the mask in and slides and fades the
 * content in. Any dismissal, including Back, runs onDismissed through the dismiss listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** A plain android.app.Dialog filling the activity's window: a dimming mask with the content on top. */
public abstract class BaseDialog {

    /** The views of a shown dialog that callers may adjust. */
    public static class DialogHolder {
        public View maskView;
    }

    /**
     * The main-thread handler that show reposts itself to when it is called from another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Set by DialogShower; when null the dialog shows over LoadingHelper.currentActivity. */
    Activity host;
    /**
     * Gravity and margin are read only in create, so changing them after the first show has no
     * effect. Gravity.BOTTOM also makes the slide-in longer.
     */
    int gravity = Gravity.CENTER;
    int margin = DimenUtils.dp(30);
    private long animDuration = 200L;
    private boolean outsideCancelable = true;
    private Dialog dialog;
    private DialogHolder holder;
    private View contentView;

    /** Builds (and binds) the content; called once, on the first show. */
    protected abstract View onCreateContent(Context context);

    protected void onCreated() {
    }

    protected void onDismissed() {
    }

    /** Null until the dialog is first shown; ready by the time onCreated runs. */
    public DialogHolder getDialogHolder() {
        return holder;
    }

    /** Whether a tap outside the content closes the dialog; the back key always does. */
    public void setOutsideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
    }

    public void setAnimDuration(long duration) {
        animDuration = duration;
    }

    /** The content's left and right margin, in pixels. */
    public void setMargin(int px) {
        margin = px;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** May be called from any thread; does nothing when there is no activity to show over. */
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(this::show);
            return;
        }
        // Built only once. Later shows reuse this dialog even if host or the current activity has
        // changed since.
        if (dialog == null) {
            Activity activity = host != null ? host : LoadingHelper.currentActivity;
            // A finishing activity cannot host a new window, so show does nothing then.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            create(activity);
        }
        // A show while the dialog is already visible neither reshows it nor restarts the
        // animation.
        if (!dialog.isShowing()) {
            dialog.show();
            animateIn();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void create(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        // The root fills the whole window, so any tap the content does not consume counts as
        // outside.
        root.setOnClickListener(v -> {
            if (outsideCancelable) {
                dismiss();
            }
        });
        holder = new DialogHolder();
        holder.maskView = new View(activity);
        // Half-transparent black drawn by the dialog itself, in place of the system dim.
        holder.maskView.setBackgroundColor(0x80000000);
        root.addView(holder.maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = onCreateContent(activity);
        // Taps on the content must not reach the root, which treats them as outside taps.
        contentView.setClickable(true);
        // Full width minus the side margins, wrapped height, placed by gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = margin;
        params.rightMargin = margin;
        root.addView(contentView, params);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> onDismissed());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The system dim and window animations are turned off, so the mask and animateIn are the
        // only visible effects.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(0);
        // The window resizes for the soft keyboard, so bottom-placed content moves above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        onCreated();
    }

    private void animateIn() {
        holder.maskView.setAlpha(0f);
        holder.maskView.animate().alpha(1f).setDuration(animDuration).start();
        contentView.setAlpha(0f);
        // The content starts 48dp lower for bottom gravity and 16dp lower otherwise, then rises to
        // 0 while fading in.
        contentView.setTranslationY(DimenUtils.dp(gravity == Gravity.BOTTOM ? 48 : 16));
        contentView.animate().alpha(1f).translationY(0f).setDuration(animDuration).start();
    }
}
