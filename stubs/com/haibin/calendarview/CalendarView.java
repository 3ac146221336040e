// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library's calendar: a week bar over a month grid (and a week row,
 * hidden until CalendarLayout asks for it). The layout attributes week_bar_view, month_view and
 * week_view name the classes to create with their (Context) constructors. It keeps the shown
 * month, the selected day and the marked days.
 */
public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        void onCalendarSelect(CalendarDay calendar, boolean isClick);

        void onCalendarOutOfRange(CalendarDay calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /**
     * Fixed to 1 (Sunday) in this stub, unlike the library, where the week start can be changed,
     * for example with setWeekStarWithMon().
     */
    public final int weekStart = 1;
    public WeekBar weekBar;
    public MonthView monthView;
    public WeekView weekView;
    CalendarDay selected;
    int shownYear, shownMonth;
    Map<String, CalendarDay> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        selected = new CalendarDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("week_bar_view")) {
                weekBar = (WeekBar) create(attrs.getAttributeValue(i));
            } else if (name.equals("month_view")) {
                monthView = (MonthView) create(attrs.getAttributeValue(i));
            } else if (name.equals("week_view")) {
                weekView = (WeekView) create(attrs.getAttributeValue(i));
            }
        }
        addView(weekBar);
        addView(monthView);
        addView(weekView);
        monthView.owner = weekView.owner = this;
        weekView.setVisibility(GONE);
        weekBar.onWeekStartChange(weekStart);
        weekBar.onDateSelected(selected, weekStart, false);
    }

    private View create(String className) {
        try {
            return (View) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("calendar part " + className, e);
        }
    }

    /** Marks days, keyed yyyyMMdd. */
    public void setSchemeDate(Map<String, CalendarDay> schemes) {
        this.schemes = schemes == null ? new HashMap<>() : schemes;
        update();
    }

    /** Moves to the day and selects it. */
    public void scrollToCalendar(int year, int month, int day) {
        select(new CalendarDay(year, month, day), false);
    }

    /** Redraws. */
    public void update() {
        monthView.invalidate();
        weekView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** Shows the month grid in place of the week row. */
    void showMonth() {
        monthView.setVisibility(VISIBLE);
        weekView.setVisibility(GONE);
    }

    /** Shows the selected day's week row in place of the month grid. */
    void showWeek() {
        monthView.setVisibility(GONE);
        weekView.setVisibility(VISIBLE);
    }

    void select(CalendarDay day, boolean isClick) {
        selected = day;
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            shownYear = day.getYear();
            shownMonth = day.getMonth();
            if (monthChangeListener != null) {
                monthChangeListener.onMonthChange(shownYear, shownMonth);
            }
        }
        day.setCurrentMonth(true);
        weekBar.onDateSelected(day, weekStart, isClick);
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
        update();
    }

    /** The six weeks that show the shown month. */
    List<CalendarDay> monthDays() {
        return daysFrom(shownYear, shownMonth, 1, 42);
    }

    /** The week of the selected day. */
    List<CalendarDay> weekDays() {
        return daysFrom(selected.getYear(), selected.getMonth(), selected.getDay(), 7);
    }

    private List<CalendarDay> daysFrom(int year, int month, int day, int count) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        date.add(Calendar.DAY_OF_MONTH, -((date.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
        List<CalendarDay> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CalendarDay cell = new CalendarDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
            cell.setCurrentMonth(cell.getYear() == shownYear && cell.getMonth() == shownMonth);
            days.add(cell);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
