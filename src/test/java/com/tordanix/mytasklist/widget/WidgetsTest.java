/*
 * Tests for the app's small widgets and its reminder path. RoundCheckBox is clicked and drawn into
 * a canvas that counts paths, and its colour blend is checked on its own.
 * TaskRecyclerView.adjustHeight is checked against the screen height. The reminder runs end to
 * end: AlarmService schedules an alarm whose pending intent opens AlarmActivity, that activity
 * posts a notification, ButtonReceiver handles the notification's first action, and a cancel
 * intent to the service removes the alarm.
 */
package com.tordanix.mytasklist.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordanix.mytasklist.activity.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import unnamed.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aClickTogglesTheRoundCheckBoxAndItsTick() {
        // The box goes into a real activity's content so it is attached and laid out before it is
        // clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundCheckBox box = new RoundCheckBox(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        // One-element arrays let the listener and the anonymous canvas change values the test
        // reads later.
        boolean[] state = {false};
        box.setOnCheckedChangeListener((view, isChecked) -> state[0] = isChecked);
        int[] paths = {0};
        Canvas canvas = new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths[0]++;
            }
        };

        box.performClick();
        // One second of looper time lets the change run to its end before the colour and the
        // drawing are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(state[0]);
        // Once checked, the current colour is checkedColor with its alpha forced to 0xFF.
        assertEquals(box.checkedColor | 0xFF000000, box.currentColor);
        box.draw(canvas);
        // Checked, the box draws 3 paths; unchecked, it draws 1.
        assertEquals(3, paths[0]);

        box.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(state[0]);
        paths[0] = 0;
        box.draw(canvas);
        assertEquals(1, paths[0]);
    }

    @Test
    public void theCheckColourBlendsAlphaInStepWithTheFraction() {
        RoundCheckBox box = new RoundCheckBox(app);
        // Halfway between alpha 0 and 255 is 127.5, which comes out as 127.
        assertEquals(127, Color.alpha(box.interpolateHsvColor(0.5f, 0x00FF0000, 0xFFFF0000)));
    }

    @Test
    public void adjustHeightFillsTheScreenBelowTheGivenTop() {
        TaskRecyclerView list = new TaskRecyclerView(app, null);
        // Putting the list in a FrameLayout gives it layout params whose height adjustHeight can
        // set.
        new FrameLayout(app).addView(list, new FrameLayout.LayoutParams(100, 100));
        // adjustHeight(top) returns this screen height minus top: with top 300 it is screen - 300,
        // and with 0 the whole screen.
        int screen = app.getResources().getDisplayMetrics().heightPixels + DisplayUtil.getStatusBarHeight(app);
        assertEquals(screen - 300, list.adjustHeight(300));
        assertEquals(screen - 300, list.getLayoutParams().height);
        assertEquals(screen, list.adjustHeight(0));
    }

    @Test
    public void anAlarmOpensTheReminderWhoseNotificationTheReceiverDismisses() {
        // One minute ahead, so the alarm is in the future.
        long time = System.currentTimeMillis() + 60_000;
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, new Intent()
                .putExtra("flag", "setAlarm").putExtra("taskId", 5).putExtra("time", time).putExtra("taskName", "开会"));
        // create() then onStartCommand with start id 1 handle the setAlarm intent.
        service.create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The service holds a wake lock while it runs; destroy releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The alarm's pending intent carries the intent that opens AlarmActivity.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), reminder.getComponent().getClassName());
        // Opening AlarmActivity with that intent posts notification 100 titled with the task name.
        Robolectric.buildActivity(AlarmActivity.class, reminder).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(100);
        assertEquals("开会", posted.extras.getString(Notification.EXTRA_TITLE));

        // The notification's first action carries the intent handed straight to ButtonReceiver,
        // which removes notification 100.
        Intent dismiss = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        new ButtonReceiver().onReceive(app, dismiss);
        assertNull(shadowOf(notifications).getNotification(100));

        // A cancelAlarm with the same taskId, start id 2, removes the alarm scheduled above.
        service.withIntent(new Intent().putExtra("flag", "cancelAlarm").putExtra("taskId", 5)).startCommand(0, 2);
        assertNull(alarms.getNextScheduledAlarm());
        // A sticky service that the system restarts gets a null intent.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 3));
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
