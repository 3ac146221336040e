// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's month grid (see BaseView): six weeks of the shown month.
 * q() runs before drawing; for each cell v draws a selected day, u a marked day (when v returns
 * true or the day isn't selected), and w always draws the texts.
 */
public abstract class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
    }

    public void q() {
    }

    public abstract void u(Canvas canvas, CalendarDay calendar, int x, int y);

    public abstract boolean v(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme);

    public abstract void w(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), q * 6);
    }

    @Override
    List<CalendarDay> days() {
        return owner.monthDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        q();
        super.onDraw(canvas);
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected) {
        if ((!selected || v(canvas, day, x, y, hasScheme)) && hasScheme) {
            u(canvas, day, x, y);
        }
        w(canvas, day, x, y, hasScheme, selected);
    }
}
