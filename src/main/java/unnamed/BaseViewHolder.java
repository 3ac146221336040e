/*
 * Keeps a content view for a dialog type T and leaves it to subclasses to wire it to that dialog.
 */
package unnamed;

import android.view.View;

/** Holds a dialog's custom content view; bindView wires it up when the dialog is created. */
public abstract class BaseViewHolder<T> {
    protected final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bindView(T dialog, View rootView);
}
