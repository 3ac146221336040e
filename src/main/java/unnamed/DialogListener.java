/*
 * Both hooks do nothing by default, so a subclass overrides only the event it needs.
 */
package unnamed;

/** A dialog's life events: onCreated once its views exist (just before it first shows), onDismiss when it closes. */
public class DialogListener<T> {
    public void onCreated(T dialog) {
    }

    public void onDismiss(T dialog) {
    }
}
