/*
 * An OnReceiveContentListener that writes pasted or dropped clip data into a TextView's editable
 * text. onReceiveContent chooses by source: content from the input method is handed back
 * unhandled, a drop is joined into one block, and other sources insert each item on its own line.
 * Every item is turned into text by coerceItemToText, which keeps styling on API 16 and later
 * unless the plain-text flag is set. Text goes in through replaceSelection, which replaces the
 * current selection and moves the cursor past the new text.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class TextContentReceiver implements OnReceiveContentListener {
    @Override
    public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            new StringBuilder().append("onReceive: ").append(payload);
        }
        int source = payload.getSource();
        // Input-method content is returned unhandled. A drop inserts all items joined with no
        // separator. Any other source inserts items separated by newlines.
        if (source == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            return payload;
        } else if (source == ContentInfoCompat.SOURCE_DRAG_AND_DROP) {
            // The view must be a TextView whose text is an Editable; otherwise the casts throw.
            insertClipIntoView((TextView) view, payload);
            return null;
        } else {
            ClipData clip = payload.getClip();
            int flags = payload.getFlags();
            TextView tv = (TextView) view;
            Editable editable = (Editable) tv.getText();
            Context context = tv.getContext();
            boolean didFirst = false;
            // Items that yield no text are skipped. The first item with text replaces the
            // selection and each later one goes at the cursor after a newline, so items a and b
            // over a selection give "a\nb" in its place.
            for (int i = 0; i < clip.getItemCount(); i++) {
                CharSequence itemText = coerceItemToText(context, clip.getItemAt(i), flags);
                if (itemText == null) {
                    continue;
                }
                if (!didFirst) {
                    replaceSelection(editable, itemText);
                    didFirst = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), itemText);
                }
            }
            // Returning null tells the caller the whole payload was consumed.
            return null;
        }
    }

    public static void insertClipIntoView(TextView tv, ContentInfoCompat payload) {
        ClipData clip = payload.getClip();
        CharSequence text = coerceClipToText(clip, tv.getContext(), payload.getFlags());
        Editable editable = (Editable) tv.getText();
        replaceSelection(editable, text);
    }
    /**
     * Min and max allow a selection made backwards, and the clamp turns a missing selection (-1)
     * into 0, the start of the text.
     */
    public static void replaceSelection(Editable editable, CharSequence replacement) {
        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        int suffixStart = Math.max(0, Math.min(selStart, selEnd));
        int suffixEnd = Math.max(0, Math.max(selStart, selEnd));
        // With the cursor at the end of the replaced range, the cursor sits after the inserted
        // text, which is where the next item is appended.
        Selection.setSelection(editable, suffixEnd);
        editable.replace(suffixStart, suffixEnd, replacement);
    }
    /**
     * Joins the items' text with no separator and skips items that yield null, so an empty clip
     * gives an empty builder.
     */
    public static CharSequence coerceClipToText(ClipData clip, Context context, int flags) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence itemText = coerceItemToText(context, clip.getItemAt(i), flags);
            if (itemText != null) {
                result.append(itemText);
            }
        }
        return result;
    }
    /**
     * API 16 and later go through the styled path; older versions can only get plain text.
     */
    public static CharSequence coerceItemToText(Context context, ClipData.Item item, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return StyledTextCoercer.coerceToStyledText(context, item, flags);
        }
        return PlainTextCoercer.coerceToPlainText(context, item, flags);
    }
    public static final class StyledTextCoercer {
        public static CharSequence coerceToStyledText(Context context, ClipData.Item item, int flags) {
            CharSequence text;
            // FLAG_CONVERT_TO_PLAIN_TEXT asks for plain text, so spans are dropped through toString().
            if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                text = item.coerceToText(context);
                return ((text) instanceof Spanned) ? text.toString() : text;
            } else {
                // Keeps the item's styling as spans.
                return item.coerceToStyledText(context);
            }
        }
    }
    public static final class PlainTextCoercer {
        public static CharSequence coerceToPlainText(Context context, ClipData.Item item, int flags) {
            // Spans are stripped only when the plain-text flag is set; otherwise the text is
            // returned as coerceToText produced it.
            CharSequence text = item.coerceToText(context);
            return (((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0)
                    && (text instanceof Spanned)) ? text.toString() : text;
        }
    }
}
