/*
 * Takes the feedback text and an optional contact, and hands them to AccountManager together with
 * the stored user id. The screen closes only when AccountManager reports success through the
 * feedback callback, which goes through runOnUiThread because it may arrive off the main thread.
 */
package com.tordanix.mytasklist.activity;

import android.view.View;
import android.widget.EditText;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

import unnamed.AccountManager;

/**
 * Sends feedback (content and contact) through AccountManager.submitFeedback; closes once sent.
 */
public class FeedbackActivity extends BaseActivity {
    public AccountManager accountManager;
    public EditText contentInput, contactInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {
        accountManager = AccountManager.getInstance();
    }

    @Override
    public void initViews() {
        contentInput = findViewById(R.id.et_feedback_content);
        contactInput = findViewById(R.id.et_feedback_contact);
    }

    @Override
    public void bindListeners() {
        accountManager.setFeedbackCallback(() -> runOnUiThread(this::finish));
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        String content = contentInput.getText().toString().trim();
        // Only the content is required; the contact may be empty after trimming.
        if (content.isEmpty()) {
            showToast("请输入反馈内容");
            return;
        }
        // Falls back to user id 0 when no login is stored, and that 0 is sent as it is.
        int userId = getSharedPreferences("login_info", MODE_PRIVATE).getInt("userId", 0);
        accountManager.submitFeedback(userId, content, contactInput.getText().toString().trim(), "");
    }
}
