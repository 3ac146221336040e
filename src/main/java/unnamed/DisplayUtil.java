/*
 * Gathers stateless helpers that activities and other components call directly: status bar height,
 * a tagged partial wake lock, soft keyboard control and detection, larger touch targets, a
 * once-a-day tip gate kept in SharedPreferences, and permission checks. The caller owns the wake
 * lock, keeping what acquireWakeLock returns and handing it to releaseWakeLock later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Screen and device helpers.
 */
public class DisplayUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier answers 0 when the resource does not exist, so the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Acquires the given partial wake lock, or a new one when it is null, and answers it. */
    public static PowerManager.WakeLock acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off; its tag is
            // the package name plus ":alarm".
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":alarm");
        }
        // The isHeld check keeps repeated calls from acquiring the same reference-counted lock
        // twice, so one releaseWakeLock frees it. acquire() has no timeout, so the lock stays
        // until released.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken first so the keyboard has a target; SHOW_IMPLICIT makes this an implicit
        // rather than a forced request.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the soft keyboard of the activity's window. */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window token that
        // hideSoftInputFromWindow needs.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether the soft keyboard is up over the activity's window. */
    public static boolean isKeyboardVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        if (insets != null) {
            return insets.isVisible(WindowInsetsCompat.Type.ime());
        }
        // Without insets: the keyboard covers more than a quarter of the window.
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Example: a window 2000 pixels high whose visible frame ends at 1200 has 800 pixels
        // hidden, more than 500, so the keyboard counts as open.
        return decor.getHeight() - frame.bottom > decor.getHeight() / 4;
    }

    /** Grows the view's touch area by dp on every side. */
    public static void expandTouchArea(View view, int dp) {
        expandTouchAreaEdges(view, dp, dp, dp, dp);
    }

    /**
     * Grows the view's touch area by the given dp per side, through a TouchDelegate on its parent
     * (one per parent) once laid out; the area stays within the parent.
     */
    public static void expandTouchAreaEdges(View view, int left, int top, int right, int bottom) {
        if (!(view.getParent() instanceof View)) {
            return;
        }
        View parent = (View) view.getParent();
        // Posted to the parent's queue so the hit rect is read after layout; setTouchDelegate
        // replaces any delegate the parent already had.
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            // Example: left 10 at density 3 moves the left edge 30 pixels further out.
            area.left -= DimenUtils.dp(left);
            area.top -= DimenUtils.dp(top);
            area.right += DimenUtils.dp(right);
            area.bottom += DimenUtils.dp(bottom);
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }

    /** The postpone tip shows at most once a day: true the first time it is asked on a day. */
    public static boolean shouldShowTip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
        String today = DateUtils.todayString();
        // Compares today's yyyy-MM-dd string with the last date stored under setting_last_tip_date
        // in the setting_info preferences.
        if (today.equals(prefs.getString("setting_last_tip_date", ""))) {
            return false;
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // date, so a second call on the same day answers false.
        prefs.edit().putString("setting_last_tip_date", today).apply();
        return true;
    }

    /** Whether every permission is granted; requestCode is not used here. */
    public static boolean hasPermissions(int requestCode, Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions; the answer reaches the activity's onRequestPermissionsResult. */
    public static void requestPermissions(int requestCode, Activity activity, String... permissions) {
        // Nothing is returned here; the activity's callback receives the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
