/*
 * Sends AlarmService a setAlarm or cancelAlarm intent keyed by taskId. Using the same notification
 * id therefore addresses the same alarm.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordanix.mytasklist.widget.AlarmService;

/**
 * Task reminders, handed to AlarmService: one alarm per notification id.
 */
public class AlarmScheduler {
    /**
     * Sets the alarm to ring minutesBefore minutes before startTime, when enabled. The description
     * and end time are not shown by the alarm.
     */
    public static void addReminder(Context context, int notificationId, String title, String description,
                                   long startTime, long endTime, int minutesBefore, boolean enabled) {
        // A disabled reminder returns without sending anything, so an alarm already set under this
        // id is not cancelled.
        if (!enabled) {
            return;
        }
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("flag", "setAlarm");
        intent.putExtra("taskId", notificationId);
        // For example, 10 minutes before gives startTime minus 600000 ms. The long constant keeps
        // the multiplication in long arithmetic.
        intent.putExtra("time", startTime - minutesBefore * 60000L);
        intent.putExtra("taskName", title);
        context.startService(intent);
    }

    /** Cancels the alarm under this id; activity is not needed for that. */
    public static void cancelReminder(Context context, int notificationId, Activity activity) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("flag", "cancelAlarm");
        intent.putExtra("taskId", notificationId);
        context.startService(intent);
    }
}
