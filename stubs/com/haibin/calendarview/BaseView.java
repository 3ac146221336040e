// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves:
 * what the month and week views share. The field names are the ones the app's subclasses use:
 * c current-month text, d other-month text, e current-month lunar, f selected lunar, g other-month
 * lunar, h scheme lunar, j selected fill, k scheme text, l selected text, m today text, n today
 * lunar; q item height, r item width, s text baseline.
 */
public abstract class BaseView extends View {
    public Paint c = text(15, 0xFF333333), d = text(15, 0xFFE1E1E1), e = text(10, 0xFFCFCFCF),
            f = text(10, 0xFFFFFFFF), g = text(10, 0xFFE1E1E1), h = text(10, 0xFF489DFF),
            j = new Paint(Paint.ANTI_ALIAS_FLAG), k = text(15, 0xFF489DFF), l = text(15, 0xFFFFFFFF),
            m = text(15, 0xFFFF4040), n = text(10, 0xFFFF4040);
    public int q, r, s;
    CalendarView owner;

    public BaseView(Context context) {
        super(context);
        j.setStyle(Paint.Style.FILL);
        j.setColor(0xFF489DFF);
        q = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        s = (int) (q / 2 - (c.ascent() + c.descent()) / 2);
    }

    private Paint text(float sp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics()));
        paint.setColor(color);
        return paint;
    }

    abstract List<CalendarDay> days();

    abstract void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        r = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<CalendarDay> days = days();
        for (int i = 0; i < days.size(); i++) {
            CalendarDay day = days.get(i);
            CalendarDay marked = owner.schemes.get(day.key());
            if (marked != null) {
                day.setProgress(marked.getProgress());
            }
            drawCell(canvas, day, i % 7 * r, i / 7 * q, day.hasScheme(), day.equals(owner.selected));
        }
    }

    /** A tap selects the day under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && r > 0) {
            int index = (int) (event.getY() / q) * 7 + Math.min(6, (int) (event.getX() / r));
            List<CalendarDay> days = days();
            if (index >= 0 && index < days.size()) {
                owner.select(days.get(index), true);
            }
        }
        return true;
    }
}
