/*
 * Writes a BaseDialog's placement fields (gravity, host activity, margin) before it is shown. Each
 * method changes only the fields it names, so setupDefault keeps any host set earlier.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;

/** Places a dialog (centred or at the bottom) and names the activity it shows over. */
public final class DialogShower {
    private DialogShower() {
    }

    /** Centred over the activity in front. */
    public static void setupDefault(BaseDialog dialog) {
        dialog.gravity = Gravity.CENTER;
    }

    /** Centred over the given activity. */
    public static void setupWithActivity(BaseDialog dialog, Activity activity) {
        dialog.host = activity;
        dialog.gravity = Gravity.CENTER;
    }

    /** Full width at the bottom of the given activity. */
    public static void setupBottom(BaseDialog dialog, Activity activity) {
        dialog.host = activity;
        dialog.gravity = Gravity.BOTTOM;
        // Only setupBottom touches margin; the centred setups leave whatever margin the dialog
        // already has.
        dialog.margin = 0;
    }
}
