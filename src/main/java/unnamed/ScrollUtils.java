/*
 * Two stateless static helpers that act on a view directly: shake starts a one-off horizontal
 * translate animation, and scrollToView defers a request-rectangle call until the container's
 * message queue reaches it.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view motions: a sideways shake, and scrolling a view into sight.
 */
public class ScrollUtils {
    /** Shakes the view sideways by 8dp, cycles times within duration ms. */
    public static void shake(View view, float cycles, long duration) {
        // The interpolator feeds sin(2π·cycles·t) into a 0→8dp move, so the view swings between
        // −8dp and +8dp. With cycles 2 and duration 400 it makes two full swings of 200 ms each,
        // and for any whole number of cycles it ends back where it started.
        TranslateAnimation animation = new TranslateAnimation(0, DimenUtils.dp(8), 0, 0);
        animation.setInterpolator(new CycleInterpolator(cycles));
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * After the next layout under container, asks the scrolling ancestors to show target, offset
     * px further down.
     */
    public static void scrollToView(View container, View target, int offset) {
        // Posting puts the request behind work already queued on the UI thread, so the target's
        // size is read after a pending layout rather than before it.
        container.post(() -> {
            // The rectangle is in target's own coordinates. For a 40px-tall target and offset 20
            // it spans 0..60, so the 20px below the target also come into view.
            Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight() + offset);
            // false allows animated scrolling instead of an instant jump.
            target.requestRectangleOnScreen(rect, false);
        });
    }
}
