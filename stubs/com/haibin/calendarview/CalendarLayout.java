// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the calendar library's layout: a vertical LinearLayout holding a CalendarView over
 * the content mContentView. showCalendarView() shows the calendar, hideCalendarView() hides it so
 * the content takes the height, expand() shows the whole month. With the calendar shown and the
 * content at its top, dragging the content up shows the selected day's week row in place of the
 * month, and dragging it down shows the month again.
 */
public class CalendarLayout extends LinearLayout {
    public ViewGroup mContentView;
    private CalendarView calendarView;
    private float downY;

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

    public void showCalendarView() {
        calendarView.setVisibility(VISIBLE);
    }

    public void hideCalendarView() {
        calendarView.setVisibility(GONE);
    }

    /**
     * Switches to the month grid at once, unlike the library's expand(), which animates the
     * expansion.
     */
    public void expand() {
        calendarView.showMonth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        float dy = event.getY() - downY;
        if (event.getAction() != MotionEvent.ACTION_MOVE || calendarView.getVisibility() != VISIBLE || downY < mContentView.getTop()
                || mContentView.canScrollVertically(-1) || Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return false;
        }
        boolean monthShown = calendarView.monthView.getVisibility() == VISIBLE;
        if (dy < 0 && monthShown) {
            calendarView.showWeek();
        } else if (dy > 0 && !monthShown) {
            calendarView.showMonth();
        } else {
            return false;
        }
        return true;
    }
}
