package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Dates as the tasks store them: "yyyy-MM-dd" strings and epoch milliseconds.
 */
public class DateUtils {
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static String formatDate(long millis) {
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
        Collections.sort(sorted, (a, b) -> Long.compare(parseOrMax(a), parseOrMax(b)));
        return sorted;
    }

    private static long parseOrMax(String date) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return Long.MAX_VALUE;
        }
    }
}
