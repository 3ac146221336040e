/*
 * A ReplacementSpan that draws its covered characters itself and appends an arrow chosen by the
 * hidden flag. getSize reserves room for the text plus the wider arrow, and draw paints both on
 * the baseline y. toggle only flips the flag, so nothing changes on screen until the text is drawn
 * again.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a task title's step count ("done/total") followed by an arrow that shows whether the
 * steps are folded (▸) or open (▾); toggle flips it, the view then needs an invalidate.
 */
public class StepCountSpan extends ReplacementSpan {
    private static final String FOLDED = " ▸";
    private static final String OPEN = " ▾";
    private String text;
    private boolean hidden;

    /** text is the whole title the span sits in; hidden says whether the steps start folded. */
    public StepCountSpan(String text, boolean hidden) {
        this.text = text;
        this.hidden = hidden;
    }

    /** Takes the rebuilt title after the count changed. */
    public void setText(String text) {
        this.text = text;
    }

    public void toggle() {
        hidden = !hidden;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm with the paint's own metrics gives the span the same line height as the
            // text around it.
            paint.getFontMetricsInt(fm);
        }
        // Sized for the wider arrow so that toggling never needs a new layout.
        return Math.round(paint.measureText(text, start, end)
                + Math.max(paint.measureText(FOLDED), paint.measureText(OPEN)));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        // Only the span's own characters, start to end, are drawn, followed by the arrow for the
        // current state, at the baseline y passed in.
        canvas.drawText(text.subSequence(start, end) + (hidden ? FOLDED : OPEN), x, y, paint);
    }
}
