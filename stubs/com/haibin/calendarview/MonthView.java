// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's month grid (see BaseView): six weeks of the shown month.
 * onPreviewHook() runs before drawing; for each cell onDrawSelected draws a selected day,
 * onDrawScheme a marked day (when onDrawSelected returns true or the day isn't selected), and
 * onDrawText always draws the texts.
 */
public abstract class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
    }

    public void onPreviewHook() {
    }

    public abstract void onDrawScheme(Canvas canvas, CalendarDay calendar, int x, int y);

    public abstract boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme);

    public abstract void onDrawText(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight * 6);
    }

    @Override
    List<CalendarDay> days() {
        return owner.monthDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        super.onDraw(canvas);
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected) {
        if ((!selected || onDrawSelected(canvas, day, x, y, hasScheme)) && hasScheme) {
            onDrawScheme(canvas, day, x, y);
        }
        onDrawText(canvas, day, x, y, hasScheme, selected);
    }
}
