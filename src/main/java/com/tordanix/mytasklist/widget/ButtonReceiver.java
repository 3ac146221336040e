/*
 * Removes the alarm notification when the broadcast's action is "notification_dismiss_click"; any
 * other action is ignored.
 */
package com.tordanix.mytasklist.widget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordanix.mytasklist.activity.AlarmActivity;

/**
 * Handles the dismiss button of the notification posted with AlarmActivity.NOTIFICATION_ID.
 */
public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction ();
        if (action.equals ("notification_dismiss_click")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
            // cancel(int) clears only a notification posted under this id with no tag.
            notificationManager.cancel (AlarmActivity.NOTIFICATION_ID);
        }
    }
}
