package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes in pixels.
 */
public class DimenUtils {
    /** dp to whole pixels at the system density, truncated. */
    public static int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
