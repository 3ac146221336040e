/*
 * Shows a reminder screen for one task from the intent's taskName and time extras, and posts a
 * high-importance notification with the same text. On Android O and later the channel is created
 * before the builder is given its id. Because the notification id is fixed, a new reminder
 * replaces the previous notification instead of adding another.
 */
package com.tordanix.mytasklist.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.widget.ButtonReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The reminder that AlarmService's alarm opens: the task's name and time, also posted as
 * notification 100, whose dismiss button goes to ButtonReceiver.
 */
public class AlarmActivity extends Activity {
    public static final int NOTIFICATION_ID = 100;
    public static final String CHANNEL_ID = "task_alarm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        String taskName = getIntent().getStringExtra("taskName");
        // The time extra is epoch milliseconds; when it is missing, 0 is formatted, which gives
        // the epoch start in the device's time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(getIntent().getLongExtra("time", 0));
        ((TextView) findViewById(R.id.alarm_task_name)).setText(taskName);
        ((TextView) findViewById(R.id.alarm_time)).setText(time);
        // Closing only finishes this screen; the posted notification stays until it is dismissed
        // separately.
        findViewById(R.id.alarm_close).setOnClickListener(v -> finish());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from O on; older versions use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.alarm_channel), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Every reminder builds the same broadcast with request code 0, so all their dismiss
        // actions share one PendingIntent.
        Intent dismiss = new Intent(this, ButtonReceiver.class).setAction("notification_dismiss_click");
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(taskName)
                .setContentText(time)
                .addAction(new Notification.Action.Builder(null, getString(R.string.alarm_dismiss),
                        PendingIntent.getBroadcast(this, 0, dismiss, PendingIntent.FLAG_IMMUTABLE)).build());
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
