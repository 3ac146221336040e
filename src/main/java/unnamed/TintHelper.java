/*
 * Applies a single colour tint through DrawableCompat to the drawable passed in, working on its
 * mutated form.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable in place.
 */
public class TintHelper {
    /** The drawable is mutated first, so other users of the same resource keep their colour. */
    public static void setTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable.mutate(), color);
    }
}
