/*
 * Saves the hide-finished switch to setting_info on every toggle and reports result 1 only when it
 * ends up different from where it started. The account row opens AccountActivity when a user id is
 * stored, and LoginActivity otherwise.
 */
package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

/**
 * Settings: whether finished tasks are hidden (the result is 1 when it changed), the account
 * (or login when logged out) and feedback.
 */
public class SettingActivity extends BaseActivity {
    public SharedPreferences settingPrefs;
    public boolean changed;
    public Switch hideFinished;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {
        settingPrefs = getSharedPreferences("setting_info", MODE_PRIVATE);
    }

    @Override
    public void initViews() {
        hideFinished = findViewById(R.id.switch_hide_finished);
        // Starts unchecked when the setting has never been saved.
        hideFinished.setChecked(settingPrefs.getBoolean("setting_hide_finished", false));
    }

    @Override
    public void bindListeners() {
        hideFinished.setOnCheckedChangeListener(this::onHideFinishedChanged);
        findViewById(R.id.setting_account_layout).setOnClickListener(this::openAccount);
        findViewById(R.id.setting_feedback_layout).setOnClickListener(this::openFeedback);
    }

    //切换两次回到原状态时结果为0
    private void onHideFinishedChanged(CompoundButton view, boolean checked) {
        // apply saves in the background. The value is written on every toggle, not when the screen
        // closes.
        settingPrefs.edit().putBoolean("setting_hide_finished", checked).apply();
        // Flips on each toggle. For example, on then off gives false and result 0, while any odd
        // number of toggles gives 1.
        changed = !changed;
        setResult(changed ? 1 : 0);
    }

    //未登录时转到登录页
    private void openAccount(View view) {
        // Any stored id above 0 counts as logged in; a missing id reads as 0, which means logged
        // out.
        boolean loggedIn = getSharedPreferences("login_info", MODE_PRIVATE).getInt("userId", 0) > 0;
        startActivity(new Intent(this, loggedIn ? AccountActivity.class : LoginActivity.class));
    }

    private void openFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }
}
