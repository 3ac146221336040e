package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanix.mytasklist.R;

import unnamed.AccountManager;
import unnamed.Toaster;

/**
 * Login by phone and SMS code, or by email and password (a new email registers).
 */
public class LoginActivity extends AppCompatActivity implements AccountManager.LoginCallback {
    public AccountManager accountManager;
    public EditText phoneInput, codeInput, emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.et_login_phone);
        codeInput = findViewById(R.id.et_login_code);
        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        accountManager = AccountManager.getInstance();
        accountManager.setLoginCallback(this);
        findViewById(R.id.btn_login_send_code).setOnClickListener(v -> {
            if (phoneInput.getText().toString().trim().isEmpty()) {
                Toaster.makeText("请输入手机号").show();
            } else {
                accountManager.sendSmsCode(phoneInput.getText().toString().trim());
            }
        });
        findViewById(R.id.btn_login_phone).setOnClickListener(v -> {
            if (phoneInput.getText().toString().trim().isEmpty() || codeInput.getText().toString().trim().isEmpty()) {
                Toaster.makeText("请输入手机号和验证码").show();
            } else {
                accountManager.login(phoneInput.getText().toString().trim(), "code", codeInput.getText().toString().trim());
            }
        });
        findViewById(R.id.btn_login_email).setOnClickListener(v -> {
            if (emailInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().isEmpty()) {
                Toaster.makeText("请输入邮箱和密码").show();
            } else {
                accountManager.checkNewUser(emailInput.getText().toString().trim());
            }
        });
    }

    private void loginByEmail() {
        runOnUiThread(() -> accountManager.login(emailInput.getText().toString().trim(), "password", passwordInput.getText().toString()));
    }

    @Override
    public void onNewUser() {
        Toaster.makeText("新邮箱，将为您注册").show();
        loginByEmail();
    }

    @Override
    public void onExistingUser() {
        loginByEmail();
    }

    @Override
    public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone, String email,
                           String wxNickName, String qqNickName, String wxOpenId, String qqOpenId) {
        SharedPreferences.Editor editor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
        editor.putString("tokenName", tokenName);
        editor.putString("tokenValue", tokenValue);
        editor.putInt("userId", userId);
        editor.putBoolean("newLogin", true);
        editor.putString("telephone", telephone);
        editor.putString("wxNickName", wxNickName);
        editor.putString("qqNickName", qqNickName);
        editor.putString("email", email);
        editor.putString("wxOpenId", wxOpenId);
        editor.putString("qqOpenId", qqOpenId);
        if (editor.commit()) {
            runOnUiThread(() -> {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            });
        } else {
            Toaster.makeText("保存用户token异常").show();
        }
    }
}
