/*
 * Converts between epoch milliseconds and the date strings tasks carry, in the device's default
 * time zone, and condenses per-day task lists into calendar marks. Formatting and parsing both go
 * through SimpleDateFormat with a fixed US locale, so digits and separators do not vary. parse
 * turns any failure into 0, which the sorting and statistics code treat as no date.
 */
package unnamed;

import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dates as the tasks store them: "yyyy-MM-dd" strings and epoch milliseconds.
 */
public class DateUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(long millis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(millis);
    }

    /** Midnight at the start of today, local time. */
    public static long todayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The dates in ascending order; a string that is no date goes last. */
    public static List<String> sortDateStrings(List<String> dates) {
        List<String> sorted = new ArrayList<>(dates);
        // Example: two real dates and one unparsable string come back with the earlier date first,
        // the later second and the unparsable one last, since its key is Long.MAX_VALUE. The
        // sorted result is a copy, so the input list keeps its order.
        Collections.sort(sorted, (a, b) -> Long.compare(parseOrMax(a), parseOrMax(b)));
        return sorted;
    }

    private static long parseOrMax(String date) {
        long time = parseDate(date);
        return time == 0 ? Long.MAX_VALUE : time;
    }

    /** Today as "yyyy-MM-dd". */
    public static String todayString() {
        return formatDate(todayMillis());
    }

    /** Whether the time falls on today's date, local time. */
    public static boolean isToday(long millis) {
        // Both sides are formatted the same way, so the check is a day-string comparison in the
        // default time zone rather than a range test.
        return formatDate(millis).equals(todayString());
    }

    /** Local midnight of a "yyyy-MM-dd" date, or 0 when it is no date. */
    public static long parseDate(String date) {
        return parse(DATE_PATTERN, date);
    }

    /** The time of a "yyyy-MM-dd HH:mm:ss" string, or 0 when it is none. */
    public static long parseDateTime(String dateTime) {
        return parse(DATE_TIME_PATTERN, dateTime);
    }

    /** "yyyy-MM-dd HH:mm:ss", so characters 11 to 15 are "HH:mm". */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(millis);
    }

    private static long parse(String pattern, String text) {
        try {
            // parse(String) reads from the start of the text and the formatter is lenient by
            // default. Trailing characters are therefore ignored, and out-of-range fields roll
            // over into the next unit instead of failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            // Null text raises NullPointerException and lands here too, so null and malformed
            // input both yield 0.
            return 0;
        }
    }

    /**
     * The calendar marks, keyed yyyyMMdd, for every "yyyy-MM-dd" day that has tasks. The mark's
     * progress is the fraction of the day's tasks that are done, cancelled tasks left out; a day
     * whose tasks are all cancelled gets "" and so shows "记" without a ring.
     */
    public static Map<String, CalendarDay> buildDailyStats(Map<String, TaskList> listsByDate) {
        Map<String, CalendarDay> marks = new HashMap<>();
        if (listsByDate == null) {
            return marks;
        }
        for (Map.Entry<String, TaskList> entry : listsByDate.entrySet()) {
            long millis = parseDate(entry.getKey());
            // Keys that are no date, and days without a list or groups, get no mark.
            if (millis == 0 || entry.getValue() == null || entry.getValue().getGroupInList() == null) {
                continue;
            }
            int all = 0, counted = 0, done = 0;
            for (TaskList.TaskGroup group : entry.getValue().getGroupInList()) {
                if (group.getTaskInGroup() == null) continue;
                for (Task task : group.getTaskInGroup()) {
                    all++;
                    if (task.getTaskStatus() == AppConstants.STATUS_ENDED) continue;
                    counted++;
                    if (task.getTaskStatus() == AppConstants.STATUS_DONE) done++;
                }
            }
            // A date whose groups hold no tasks at all gets no mark.
            if (all == 0) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // Calendar.MONTH is zero-based, hence the +1 for a month from 1 to 12.
            CalendarDay day = new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Example: five tasks, one STATUS_ENDED and three STATUS_DONE, give all 5, counted 4,
            // done 3 and a progress of "0.75".
            day.setProgress(counted > 0 ? String.valueOf((float) done / counted) : "");
            marks.put(day.key(), day);
        }
        return marks;
    }
}
