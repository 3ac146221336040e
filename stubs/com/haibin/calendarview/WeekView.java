// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's week row (see BaseView): the week of the selected day,
 * drawn like MonthView, with no y.
 */
public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    public void onPreviewHook() {
    }

    public abstract void onDrawScheme(Canvas canvas, CalendarDay calendar, int x);

    public abstract boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme);

    public abstract void onDrawText(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight);
    }

    @Override
    List<CalendarDay> days() {
        return owner.weekDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        super.onDraw(canvas);
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected) {
        if ((!selected || onDrawSelected(canvas, day, x, hasScheme)) && hasScheme) {
            onDrawScheme(canvas, day, x);
        }
        onDrawText(canvas, day, x, hasScheme, selected);
    }
}
