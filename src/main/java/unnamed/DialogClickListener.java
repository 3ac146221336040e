/*
 * ConfirmDialog's buttons call onClick with the dialog itself and the tapped button view.
 */
package unnamed;

import android.view.View;

/** A dialog button's click handler: return true to keep the dialog open, false to let it close. */
public interface DialogClickListener<T> {
    boolean onClick(T dialog, View clickedView);
}
