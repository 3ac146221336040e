/*
 * The start screen builds a CalendarTaskFragment for the stored userId and rebuilds it when a
 * started screen returns result 1 for request 1. A denied result for permission request 0 is
 * recorded in setting_info as setting_deny_first_calendar.
 */
package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanix.mytasklist.R;

import unnamed.CalendarTaskFragment;

/**
 * The start screen: hosts CalendarTaskFragment for the logged-in user (or user 0 when offline).
 */
public class MainActivity extends AppCompatActivity {
    public CalendarTaskFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        showFragment();
    }

    /** Builds a new fragment for the stored user and puts it on screen. */
    public void showFragment() {
        fragment = new CalendarTaskFragment();
        // The stored userId is read, or 0 when nobody has logged in.
        fragment.setUserId(getSharedPreferences("login_info", MODE_PRIVATE).getInt("userId", 0));
        // replace drops any earlier fragment. commitNow attaches the new one before this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result must be 1, such as SettingActivity's result after
        // hide-finished changes; any other pair keeps the current fragment.
        if (requestCode == 1 && resultCode == 1) {
            showFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 0) {
            return;
        }
        // A single denial sets the flag and stops. When everything is granted, or grantResults is
        // empty, the flag is left unchanged.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                getSharedPreferences("setting_info", MODE_PRIVATE).edit().putBoolean("setting_deny_first_calendar", true).apply();
                return;
            }
        }
    }
}
