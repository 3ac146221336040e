// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's weekday header: onWeekStartChange(weekStart) runs on creation
 * and onDateSelected(day, weekStart, isClick) on each selection. Week starts are 1 Sunday, 2 Monday, 7 Saturday.
 */
public class WeekBar extends LinearLayout {
    public WeekBar(Context context) {
        super(context);
    }

    /**
     * Empty in this stub, unlike the library's WeekBar, which relabels its weekday texts for the
     * new week start.
     */
    public void onWeekStartChange(int weekStart) {
    }

    public void onDateSelected(CalendarDay day, int weekStart, boolean isClick) {
    }

    /** The column of the day's weekday. */
    public int getViewIndexByCalendar(CalendarDay day, int weekStart) {
        return (day.getWeek() - (weekStart - 1) + 7) % 7;
    }
}
