// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's week row (see BaseView): the week of the selected day,
 * drawn like MonthView with p() as the hook and no y.
 */
public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    public void p() {
    }

    public abstract void u(Canvas canvas, CalendarDay calendar, int x);

    public abstract boolean v(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme);

    public abstract void w(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), q);
    }

    @Override
    List<CalendarDay> days() {
        return owner.weekDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        p();
        super.onDraw(canvas);
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected) {
        if ((!selected || v(canvas, day, x, hasScheme)) && hasScheme) {
            u(canvas, day, x);
        }
        w(canvas, day, x, hasScheme, selected);
    }
}
