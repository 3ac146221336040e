/*
 * Picks a drawable from a fixed table by the list's icon number and sets it on the view.
 */
package unnamed;

import android.widget.ImageView;

import com.tordanix.mytasklist.R;

/**
 * Shows a list's icon: drawableResId 1 to 8 are the icons of the list dialog's picker, anything
 * else (0, the default list) gets write04.
 */
public class IconBinder {
    private static final int[] ICONS = {R.drawable.write04, R.drawable.ob1, R.drawable.obpink, R.drawable.ob2,
            R.drawable.obgreen, R.drawable.ob0, R.drawable.obpurple, R.drawable.ob3, R.drawable.ob5};

    public static void bindIcon(int iconIndex, ImageView view) {
        // Out-of-range numbers fall back to slot 0, so 9 and -1 both show write04.
        view.setImageResource(ICONS[iconIndex > 0 && iconIndex < ICONS.length ? iconIndex : 0]);
    }
}
