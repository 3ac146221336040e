/*
 * Changes the password or binds an email and password, depending on the havePassword flag in the
 * launching intent's "bundle" extra, which must be present. Only that mode's inputs are shown.
 * Confirm checks them and calls AccountManager with the stored user id and token. The update
 * callback then sets the result and finishes the screen.
 */
package com.tordanix.mytasklist.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

import unnamed.AccountManager;

/**
 * Changes the password (result 1), or, for an account without one, binds an email with a
 * password (result 2). The bundle's havePassword tells which.
 */
public class PasswordActivity extends BaseActivity {
    public boolean havePassword;
    public SharedPreferences loginPrefs;
    public AccountManager accountManager;
    public EditText oldPasswordInput, newPasswordInput, emailInput, passwordInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    public void initData() {
        havePassword = getIntent().getBundleExtra("bundle").getBoolean("havePassword");
        loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        accountManager = AccountManager.getInstance();
    }

    @Override
    public void initViews() {
        oldPasswordInput = findViewById(R.id.et_old_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        emailInput = findViewById(R.id.et_email);
        passwordInput = findViewById(R.id.et_password);
        // The two pairs of inputs are never visible together: the old and new password inputs when
        // changing, the email and password inputs when binding.
        int changing = havePassword ? View.VISIBLE : View.GONE;
        int setting = havePassword ? View.GONE : View.VISIBLE;
        oldPasswordInput.setVisibility(changing);
        newPasswordInput.setVisibility(changing);
        emailInput.setVisibility(setting);
        passwordInput.setVisibility(setting);
    }

    @Override
    public void bindListeners() {
        accountManager.setAccountUpdateCallback(new AccountManager.AccountUpdateCallback() {
            @Override
            public void onPasswordChanged() {
                runOnUiThread(() -> {
                    setResult(1);
                    finish();
                });
            }

            @Override
            public void onEmailBound(String newEmail) {
                // The new email is committed before the screen finishes, so the caller sees it
                // when it handles result 2.
                loginPrefs.edit().putString("email", newEmail).commit();
                runOnUiThread(() -> {
                    setResult(2);
                    finish();
                });
            }
        });
        findViewById(R.id.btn_password_confirm).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // When no login is stored, these fall back to user 0 and empty token strings, which are
        // passed on as they are.
        int userId = loginPrefs.getInt("userId", 0);
        String tokenName = loginPrefs.getString("tokenName", "");
        String tokenValue = loginPrefs.getString("tokenValue", "");
        if (havePassword) {
            // Passwords are taken untrimmed, unlike the email.
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            if (oldPassword.isEmpty() || newPassword.isEmpty()) {
                showToast("请输入原密码和新密码");
                return;
            }
            accountManager.changePassword(userId, oldPassword, newPassword, tokenName, tokenValue);
        } else {
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (email.isEmpty() || password.isEmpty()) {
                showToast("请输入邮箱和密码");
                return;
            }
            accountManager.bindEmail(userId, email, password, tokenName, tokenValue);
        }
    }
}
