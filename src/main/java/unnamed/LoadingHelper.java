/*
 * Every call is posted to the main looper, so views are touched on the UI thread, and a show
 * followed by a dismiss from one thread runs in that order.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A plain progress dialog over the current activity; both calls may come from any thread.
 */
public class LoadingHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The activity created or resumed last, kept by MyApplication's lifecycle callbacks. */
    public static Activity currentActivity;
    private static ProgressDialog dialog;

    public static void show(String message) {
        MAIN.post(() -> {
            Activity activity = currentActivity;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Only one dialog exists at a time: an open one is closed before the new one replaces
            // it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            // The dialog is not cancelable, so only dismiss() closes it.
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public static void dismiss() {
        MAIN.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        });
    }
}
