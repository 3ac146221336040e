// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the calendar library's layout: a vertical LinearLayout holding a CalendarView over
 * the content j. u() shows the calendar, m() hides it so the content takes the height, p() shows
 * the whole month.
 */
public class CalendarLayout extends LinearLayout {
    public ViewGroup j;
    private CalendarView calendarView;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                calendarView = (CalendarView) getChildAt(i);
            }
        }
    }

    public void u() {
        calendarView.setVisibility(VISIBLE);
    }

    public void m() {
        calendarView.setVisibility(GONE);
    }

    public void p() {
        calendarView.showMonth();
    }
}
