/*
 * Robolectric tests of three view helpers. The first is GammaColorEvaluator's colour blending. The
 * second is TextContentReceiver's handling of content that is pasted, dropped or typed into an
 * EditText. The third is ActionBarContainer's child measuring and its animated visibility changes,
 * reached through the small Bar subclass. field() builds an EditText with a given text and
 * selection, and the selection start may come after its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.os.Looper;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
    /** Made here only to reach ActionBarContainer's own calls. */
    static class Bar extends ActionBarContainer {
        Bar(Activity activity) {
            super(activity, null);
        }

        /**
         * Empty so that no layout pass positions children. The test only measures.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }

    @Test
    public void gammaBlendsInLinearLight() {
        GammaColorEvaluator evaluator = GammaColorEvaluator.getInstance();
        // Black to white at 0.5 gives 0xBA per channel rather than about 0x80, because the
        // channels are blended in linear light and then converted back.
        assertEquals(0xFFBABABA, evaluator.evaluate(0.5f, 0xFF000000, 0xFFFFFFFF));
        // Alpha blends linearly, from 0x00 to 0xFF at half giving 0x80. Red stays 0xFF because
        // both ends share it.
        assertEquals(0x80FF0000, evaluator.evaluate(0.5f, 0x00FF0000, 0xFFFF0000));
    }

    EditText field(String text, int start, int end) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        Selection.setSelection(field.getText(), start, end);
        return field;
    }

    @Test
    public void pastedAndDroppedTextReplacesTheSelection() {
        ClipData clip = ClipData.newPlainText("", "one");
        clip.addItem(new ClipData.Item("two"));
        TextContentReceiver receiver = new TextContentReceiver();

        // The selection runs from 3 back to 1 and covers "bc". The two clip items are joined with
        // a newline and replace it, giving "a" + "one\ntwo" + "d". A null result means all content
        // was consumed.
        EditText pasted = field("abcd", 3, 1);
        assertNull(receiver.onReceiveContent(pasted, new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD).build()));
        assertEquals("aone\ntwod", pasted.getText().toString());

        // A drop at the end of the text, with no selection, appends the items with no separator
        // between them.
        EditText dropped = field("abcd", 4, 4);
        assertNull(receiver.onReceiveContent(dropped, new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_DRAG_AND_DROP).build()));
        assertEquals("abcdonetwo", dropped.getText().toString());

        ContentInfoCompat typed = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD).build();
        // Input-method content isn't handled here and comes back as the same object for the caller
        // to deal with.
        assertSame(typed, receiver.onReceiveContent(dropped, typed));
    }

    @Test
    public void theBarMeasuresChildrenAndFadesItsVisibility() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bar bar = new Bar(activity);
        activity.setContentView(bar);
        View child = new View(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The child takes at most 150 of the width it is offered and is always 40 high.
                setMeasuredDimension(Math.min(150, MeasureSpec.getSize(widthMeasureSpec)), 40);
            }
        };
        int spec = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        // Of 200, the child takes 150, and taking the further 60 leaves -10, which is returned as
        // 0. With 30 it leaves 20.
        assertEquals(0, bar.measureAndSubtractWidth(child, 200, spec, 60));
        assertEquals(20, bar.measureAndSubtractWidth(child, 200, spec, 30));

        // The target visibility is reported at once, while the real visibility stays VISIBLE until
        // the main looper runs the animation to its end.
        bar.animateVisibility(View.GONE, 100).start();
        assertEquals(View.GONE, bar.getAnimatedVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());

        bar.animateVisibility(View.VISIBLE, 100).start();
        // A visibility set directly during a running animation is not overridden when that
        // animation ends.
        bar.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
