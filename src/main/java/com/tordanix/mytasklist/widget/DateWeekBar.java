/*
 * Header row of weekday labels above the calendar: the inflated layout supplies one TextView per
 * column, onWeekStartChange relabels them by rotating R.array.weekdays, and onDateSelected moves
 * the selected state to the column of the chosen date.
 */
package com.tordanix.mytasklist.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tordanix.mytasklist.R;
import com.haibin.calendarview.WeekBar;

import unnamed.CalendarDay;

public class DateWeekBar extends WeekBar {
    /**
     * Column currently marked selected; it starts at 0, so the first selection clears column 0.
     */
    public int selectedIndex;

    public DateWeekBar(Context context) {
        super (context);
        LayoutInflater.from (context).inflate (R.layout.date_week, this, true);
        setBackgroundColor (0xFFFFFFFF);
    }

    @Override
    public void onWeekStartChange(int week) {
        for (int i = 0; i < getChildCount (); i++) {
            TextView weekView = (TextView) getChildAt (i);
            weekView.setText (getDayName (i, week));
        }
    }

    @Override
    public void onDateSelected(CalendarDay calendar, int week, boolean isClick) {
        getChildAt (selectedIndex).setSelected (false);
        selectedIndex = getViewIndexByCalendar (calendar, week);
        getChildAt (selectedIndex).setSelected (true);
    }


    /**
     * Rotates the seven-entry array: week start 1 keeps its order, 2 shifts it left by one, any
     * other value right by one. With start 2, position 0 shows weeks[1] and position 6 wraps to
     * weeks[0].
     */
    private String getDayName(int position, int startWeek) {
        String[] weeks = getContext ().getResources ().getStringArray (R.array.weekdays);
        String day = "";
        switch (startWeek) {
            case 1:
                day = weeks[position];
                break;
            case 2:
                if (position == 6) {
                    day = weeks[0];
                } else {
                    day = weeks[position + 1];
                }
                break;
            default:
                if (position == 0) {
                    day = weeks[6];
                } else {
                    day = weeks[position - 1];
                }
                break;
        }
        return day;
    }
}
