/*
 * Tests for the app's calendar views, plugged into the library CalendarView through an attribute
 * set that names DateWeekBar, DateMonthView and DateWeekView. The view is laid out 700 px wide, so
 * each of the seven day columns is 100 px and a cell centre sits at column·100 + 50. The week and
 * month views are drawn into a RecordingCanvas that keeps arcs, circles and texts as strings, and
 * the tests look for those strings. Schemes keyed by CalendarDay.key() carry a progress string
 * that decides what is painted for a marked day.
 */
package com.tordanix.mytasklist.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.tordanix.mytasklist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CalendarDay;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {
    /** Keeps what the views draw: arcs as "arc start sweep", circles as "circle x y", and texts. */
    static class RecordingCanvas extends Canvas {
        /**
         * The drawing calls in the order they were made; fractions are cut to ints, so matches are
         * exact strings.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // centerX tells which column the arc belongs to; the paint and the vertical position
            // are not recorded.
            calls.add("arc " + (int) oval.centerX() + " " + (int) startAngle + " " + (int) sweepAngle);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Only the centre is kept, not the radius.
            calls.add("circle " + (int) cx + " " + (int) cy);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            calls.add(text);
        }
    }

    CalendarView calendar;
    CalendarDay today;

    @Before
    public void create() {
        calendar = new CalendarView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.week_bar_view, DateWeekBar.class.getName())
                .addAttribute(R.attr.month_view, DateMonthView.class.getName())
                .addAttribute(R.attr.week_view, DateWeekView.class.getName())
                .build());
        // The height is left open so the view picks its own; layout then uses the measured height.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0 while CalendarDay takes 1 to 12, as in (2024, 2, 4) for 4
        // February, hence the + 1.
        today = new CalendarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Copies the date into a new CalendarDay and sets its progress, for use as a scheme value.
     */
    static CalendarDay marked(CalendarDay day, String progress) {
        CalendarDay mark = new CalendarDay(day.getYear(), day.getMonth(), day.getDay());
        mark.setProgress(progress);
        return mark;
    }

    /** The x of a day's cell centre in the week row, Sunday first. */
    int cellCentre(CalendarDay day) {
        // With 100 px columns a Wednesday, getWeek 3, is centred at x = 350.
        return day.getWeek() * 100 + 50;
    }

    @Test
    public void markedDaysGetTheirRingAndTodayReadsJin() {
        Calendar other = Calendar.getInstance();
        // The neighbour is tomorrow unless today is Saturday (getWeek 6), then yesterday, so both
        // days share one Sunday-first week row.
        other.add(Calendar.DAY_OF_MONTH, today.getWeek() < 6 ? 1 : -1);
        CalendarDay neighbour = new CalendarDay(other.get(Calendar.YEAR), other.get(Calendar.MONTH) + 1, other.get(Calendar.DAY_OF_MONTH));
        Map<String, CalendarDay> schemes = new HashMap<>();
        // Progress 0.25 is checked below as two arcs: a 90-degree sweep starting at -90 and a
        // 270-degree sweep starting at 0.
        schemes.put(today.key(), marked(today, "0.25"));
        // Empty progress is checked below as a circle at the neighbour's cell centre and no arc.
        schemes.put(neighbour.key(), marked(neighbour, ""));
        calendar.setSchemeDate(schemes);
        calendar.scrollToCalendar(neighbour.getYear(), neighbour.getMonth(), neighbour.getDay());

        RecordingCanvas canvas = new RecordingCanvas();
        // The week view is given the full width and one item height, so cell centres fall on
        // cellCentre's 100 px columns.
        calendar.weekView.layout(0, 0, 700, calendar.weekView.mItemHeight);
        calendar.weekView.draw(canvas);

        assertTrue(canvas.calls.contains("arc " + cellCentre(today) + " -90 90"));
        assertTrue(canvas.calls.contains("arc " + cellCentre(today) + " 0 270"));
        // Only today's mark has a progress value, so exactly its two arcs are drawn.
        assertEquals(2, canvas.calls.stream().filter(c -> c.startsWith("arc")).count());
        assertTrue(canvas.calls.contains("circle " + cellCentre(neighbour) + " " + calendar.weekView.mItemHeight / 2));
        assertTrue(canvas.calls.contains("今"));
        assertTrue(canvas.calls.contains(today.getLunar()));
    }

    @Test
    public void theMonthGridShowsTheSelectedDay() {
        calendar.scrollToCalendar(2024, 2, 4);

        RecordingCanvas canvas = new RecordingCanvas();
        calendar.monthView.draw(canvas);

        // The grid starts on Sunday 28 January, so 4 February opens its second row.
        int itemHeight = calendar.monthView.mItemHeight;
        // The call list is the failure message; the circle sits in column 0 (x = 50), half an item
        // below the top of row 1.
        assertTrue(canvas.calls.toString(), canvas.calls.contains("circle 50 " + (itemHeight + itemHeight / 2)));
        assertTrue(canvas.calls.contains(new CalendarDay(2024, 2, 4).getLunar()));
        assertFalse(canvas.calls.contains("今"));
        // No schemes are set in this test, so no arcs are drawn.
        assertEquals(0, canvas.calls.stream().filter(c -> c.startsWith("arc")).count());
    }

    @Test
    public void theWeekBarRotatesWithTheWeekStartAndHighlightsTheSelectedColumn() {
        DateWeekBar bar = (DateWeekBar) calendar.weekBar;
        assertEquals("日", ((TextView) bar.getChildAt(0)).getText());
        // 2 puts Monday first and Sunday last; 7 puts Saturday first, so the titles rotate with
        // the chosen start day.
        bar.onWeekStartChange(2);
        assertEquals("一", ((TextView) bar.getChildAt(0)).getText());
        assertEquals("日", ((TextView) bar.getChildAt(6)).getText());
        bar.onWeekStartChange(7);
        assertEquals("六", ((TextView) bar.getChildAt(0)).getText());

        calendar.scrollToCalendar(2024, 2, 7);
        assertTrue(bar.getChildAt(3).isSelected());
        calendar.scrollToCalendar(2024, 2, 4);
        assertFalse(bar.getChildAt(3).isSelected());
        assertTrue(bar.getChildAt(0).isSelected());
    }
}
