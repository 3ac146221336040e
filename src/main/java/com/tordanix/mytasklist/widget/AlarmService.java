/*
 * Schedules and cancels per-task alarms that open AlarmActivity, driven by start intents whose
 * "flag" extra is "setAlarm" or "cancelAlarm". A wake lock is held from onCreate until onDestroy,
 * and the AlarmManager fetched in onCreate serves every later start command. Each task's alarm is
 * a PendingIntent keyed by its taskId, so a cancel request with the same taskId finds the alarm a
 * set request registered.
 */
package com.tordanix.mytasklist.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.tordanix.mytasklist.activity.AlarmActivity;

import unnamed.DisplayUtil;

public class AlarmService extends Service {
    public PowerManager.WakeLock wakeLock;
    public AlarmManager alarmManager;

    @Override
    public void onCreate() {
        getPackageName ();
        super.onCreate();
        wakeLock = DisplayUtil.acquireWakeLock (this, wakeLock); //用于在服务后台一直保持运行状态
        alarmManager = (AlarmManager) getSystemService (Context.ALARM_SERVICE);
    }

    @Override
    public void onDestroy() {
        getPackageName ();
        DisplayUtil.releaseWakeLock (wakeLock);
        super.onDestroy ();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getPackageName ();
        // A restart of this sticky service brings no intent, so there is nothing to set or cancel.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        int taskId=intent.getIntExtra ("taskId",0);
        Intent alarmIntent = new Intent(AlarmService.this, AlarmActivity.class);
        if(intent.getStringExtra ("flag").equals ("setAlarm")){
            // A missing time defaults to 0, a moment already past, which AlarmManager delivers
            // right away.
            long time=intent.getLongExtra ("time",0);
            alarmIntent.putExtra ("time",time);
            alarmIntent.putExtra ("taskName",intent.getStringExtra ("taskName"));

            // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
            // taskId, so setting a task again moves its alarm and updates the task name it
            // carries.
            PendingIntent p = PendingIntent.getActivity (AlarmService.this, taskId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //Android4.4及以上操作
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android6.0及以上操作
                    // On Android 6.0 and up this exact alarm still fires while the device is
                    // dozing.
                    alarmManager.setExactAndAllowWhileIdle (AlarmManager.RTC_WAKEUP, time, p);
                } else {
                    // A window of length 0 starting at time keeps the alarm exact on 4.4 and 5.x,
                    // where plain set may be deferred.
                    alarmManager.setWindow (AlarmManager.RTC_WAKEUP, time, 0, p);
                }
            } else {
                alarmManager.set (AlarmManager.RTC_WAKEUP, time, p);
            }
        }else if(intent.getStringExtra ("flag").equals ("cancelAlarm")){
            // PendingIntent matching ignores extras, so this bare alarmIntent with the same
            // request code equals the one used when setting, and cancel removes that alarm.
            PendingIntent p = PendingIntent.getActivity (AlarmService.this, taskId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(p);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
