// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package unnamed;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * Stand-in for the calendar library's day (com.haibin.calendarview), which no registry here
 * serves: one date with its flags, its lunar text and solar term (from cn.6tail:lunar), and its
 * scheme, which the app uses as the day's progress.
 */
public class CalendarDay {
    private int year, month, day, week;
    private boolean currentMonth, currentDay, weekend;
    private String lunar = "", solarTerm = "", scheme;

    /** The date (month 1-based) with its weekday, today and lunar fields filled in. */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        week = date.get(Calendar.DAY_OF_WEEK) - 1;
        weekend = week == 0 || week == 6;
        Calendar today = Calendar.getInstance();
        currentDay = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1
                && today.get(Calendar.DAY_OF_MONTH) == day;
        Lunar lunarDate = Solar.fromYmd(year, month, day).getLunar();
        solarTerm = lunarDate.getJieQi();
        lunar = !solarTerm.isEmpty() ? solarTerm
                : lunarDate.getDay() == 1 ? lunarDate.getMonthInChinese() + "月" : lunarDate.getDayInChinese();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** 0 = Sunday. */
    public int getWeek() {
        return week;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isToday() {
        return currentDay;
    }

    public boolean isWeekend() {
        return weekend;
    }

    /** The lunar day, the lunar month on its first day, or the solar term; never null. */
    public String getLunar() {
        return lunar;
    }

    /** The solar term of the day, or "". */
    public String getSchemeText() {
        return solarTerm;
    }

    /** The scheme set on a marked day; an empty one reads "记". */
    public String getProgress() {
        return scheme == null || scheme.isEmpty() ? "记" : scheme;
    }

    public void setProgress(String scheme) {
        this.scheme = scheme;
    }

    /**
     * An empty scheme still counts as one here, unlike the library's Calendar, whose hasScheme
     * needs a non-empty scheme or scheme list.
     */
    public boolean hasScheme() {
        return scheme != null;
    }

    public long getTimeInMillis() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date.getTimeInMillis();
    }

    /** The scheme map's key, yyyyMMdd. */
    public String key() {
        return String.format("%04d%02d%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month
                && ((CalendarDay) o).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
