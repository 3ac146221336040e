/*
 * Static helpers that animate a view's layout height or its rotation.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height and rotation animations.
 */
public class AnimUtils {
    /** Animates the view's layout height from one pixel value to another. */
    public static void animateHeight(View view, int from, int to, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // Each frame writes the value into the view's layout params and sets them back to trigger
        // a relayout, so the view must already have layout params.
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /** Rotates the view between two angles in degrees; a duration of 0 sets the end angle at once. */
    public static void rotate(View view, float from, float to, long duration) {
        // Negative durations are treated like 0.
        if (duration <= 0) {
            view.setRotation(to);
            return;
        }
        ObjectAnimator.ofFloat(view, View.ROTATION, from, to).setDuration(duration).start();
    }
}
