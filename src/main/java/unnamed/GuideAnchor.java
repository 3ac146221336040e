/*
 * Maps each anchor to the gravity that GuideBuilder puts on the guide's layout params; START means
 * left in left-to-right layouts.
 */
package unnamed;

import android.view.Gravity;

/**
 * Where GuideBuilder places its guide on the screen.
 */
public class GuideAnchor {
    public enum AnchorPosition {
        TOP_LEFT(Gravity.TOP | Gravity.START);

        final int gravity;

        AnchorPosition(int gravity) {
            this.gravity = gravity;
        }
    }
}
