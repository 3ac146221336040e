/*
 * Supplies no views of its own: onCreateContent binds the holder to this dialog and returns the
 * holder's itemView.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** The prompt offering to move pending tasks to today: a centred dialog showing its view holder's view. */
public class PostponeDialog extends BaseDialog {
    private BaseViewHolder<? super PostponeDialog> viewHolder;

    public static PostponeDialog newInstance() {
        return new PostponeDialog();
    }

    public void setViewHolder(BaseViewHolder<? super PostponeDialog> holder) {
        viewHolder = holder;
    }

    @Override
    protected View onCreateContent(Context context) {
        // The holder is used without a null check, so setViewHolder must run before the content is
        // created.
        viewHolder.bindView(this, viewHolder.itemView);
        return viewHolder.itemView;
    }
}
