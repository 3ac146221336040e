package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanix.mytasklist.R;

/**
 * Settings: whether finished tasks are hidden (the result is 1 when it changed), the account
 * (or login when logged out) and feedback.
 */
public class SettingActivity extends AppCompatActivity {
    public SharedPreferences settingPrefs;
    public boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingPrefs = getSharedPreferences("setting_info", MODE_PRIVATE);
        Switch hideFinished = findViewById(R.id.switch_hide_finished);
        hideFinished.setChecked(settingPrefs.getBoolean("setting_hide_finished", false));
        hideFinished.setOnCheckedChangeListener((view, checked) -> {
            settingPrefs.edit().putBoolean("setting_hide_finished", checked).apply();
            changed = !changed;
            setResult(changed ? 1 : 0);
        });
        findViewById(R.id.setting_account_layout).setOnClickListener(v -> startActivity(new Intent(this,
                getSharedPreferences("login_info", MODE_PRIVATE).getInt("userId", 0) > 0 ? AccountActivity.class : LoginActivity.class)));
        findViewById(R.id.setting_feedback_layout).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
    }
}
