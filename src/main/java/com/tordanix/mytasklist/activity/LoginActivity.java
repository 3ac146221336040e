/*
 * Logs in by phone, email, WeChat or QQ through the shared AccountManager, whose LoginCallback is
 * this activity. Each button checks its inputs and then starts a request. Email first asks whether
 * the address is new and logs in either way. QQ authorisation comes back through onActivityResult
 * to qqLoginListener, which stores the openid and token, fetches the nickname and logs in. On
 * success, onLoggedIn saves the session to login_info and restarts MainActivity in a fresh task.
 */
package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

import unnamed.AccountManager;
import unnamed.QqAuthHelper;
import unnamed.QqBaseListener;
import unnamed.QqError;
import unnamed.QqUserInfoCallback;
import unnamed.QqUserInfoRequest;
import unnamed.Toaster;

/**
 * Login by phone and SMS code, by email and password (a new email registers), by WeChat or by QQ.
 */
public class LoginActivity extends BaseActivity implements AccountManager.LoginCallback {
    public AccountManager accountManager;
    public EditText phoneInput, codeInput, emailInput, passwordInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        accountManager = AccountManager.getInstance();
    }

    @Override
    public void initViews() {
        phoneInput = findViewById(R.id.et_login_phone);
        codeInput = findViewById(R.id.et_login_code);
        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
    }

    @Override
    public void bindListeners() {
        // The singleton's callback is pointed at this instance before any request can be made from
        // the buttons.
        accountManager.setLoginCallback(this);
        findViewById(R.id.btn_login_send_code).setOnClickListener(this::sendCode);
        findViewById(R.id.btn_login_phone).setOnClickListener(this::loginByPhone);
        findViewById(R.id.btn_login_email).setOnClickListener(this::checkEmail);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this::loginByWeChat);
        findViewById(R.id.btn_login_qq).setOnClickListener(this::loginByQq);
    }

    private void sendCode(View view) {
        if (phoneInput.getText().toString().trim().isEmpty()) {
            showToast("请输入手机号");
        } else {
            accountManager.sendSmsCode(phoneInput.getText().toString().trim());
        }
    }

    private void loginByPhone(View view) {
        if (phoneInput.getText().toString().trim().isEmpty() || codeInput.getText().toString().trim().isEmpty()) {
            showToast("请输入手机号和验证码");
        } else {
            // Phone login passes the type "code" with the SMS code as its third argument. The
            // email and QQ paths use the same form with "password" and "qq".
            accountManager.login(phoneInput.getText().toString().trim(), "code", codeInput.getText().toString().trim());
        }
    }

    //邮箱先查询是否为新用户，结果回到onNewUser或onExistingUser
    private void checkEmail(View view) {
        // The email is trimmed but the password is not, so surrounding spaces count as part of the
        // password here and in loginByEmail.
        if (emailInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().isEmpty()) {
            showToast("请输入邮箱和密码");
        } else {
            accountManager.checkNewUser(emailInput.getText().toString().trim());
        }
    }

    private void loginByWeChat(View view) {
        IWXAPI api = MyApplication.getWxApi();
        // Stops with a toast when WeChat is not installed, so no request is built.
        if (!api.isWXAppInstalled()) {
            showToast("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The fixed state value travels with the authorisation request and comes back in its
        // response.
        req.state = "wx_login";
        api.sendReq(req);
    }

    private void loginByQq(View view) {
        if (!MyApplication.getQqAuthHelper().isQqInstalled(this)) {
            showToast("您还未安装QQ客户端");
            return;
        }
        // Checks that QQ is installed, then requests the "all" scope, with qqLoginListener
        // receiving the authorisation.
        MyApplication.getQqAuthHelper().login(this, "all", qqLoginListener);
    }

    /** After a QQ authorisation: the user's nickname, then login with type "qq". */
    public final QqBaseListener qqLoginListener = new QqBaseListener() {
        @Override
        public void onComplete(Object response) {
            // The authorisation is JSON carrying openid, access_token and expires_in. The token
            // must be set on the helper before getQqToken is used for the user info request.
            JSONObject authorisation = JSON.parseObject(response.toString());
            QqAuthHelper helper = MyApplication.getQqAuthHelper();
            helper.setOpenId(authorisation.getString("openid"));
            helper.setAccessToken(authorisation.getString("access_token"), authorisation.getString("expires_in"));
            new QqUserInfoRequest(LoginActivity.this, helper.getQqToken()).getUserInfo(new QqUserInfoCallback() {
                @Override
                public void onComplete(Object info) {
                    // The QQ openid is the account and the nickname is the third argument; nothing
                    // else from the info is used.
                    accountManager.login(helper.getOpenId(), "qq", JSON.parseObject(info.toString()).getString("nickname"));
                }

                @Override
                public void onError(QqError error) {
                    // A failed info request only shows a toast, and no login is attempted.
                    Toaster.makeText("qq信息获取失败").show();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the QQ helper with qqLoginListener, so the authorisation
        // can reach onComplete above.
        QqAuthHelper.handleActivityResult(requestCode, resultCode, data, qqLoginListener);
    }

    private void loginByEmail() {
        // Runs on the UI thread because it reads the inputs and is reached from AccountManager
        // callbacks.
        runOnUiThread(() -> accountManager.login(emailInput.getText().toString().trim(), "password", passwordInput.getText().toString()));
    }

    //新邮箱由登录请求注册
    @Override
    public void onNewUser() {
        loginByEmail();
    }

    @Override
    public void onExistingUser() {
        loginByEmail();
    }

    @Override
    public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone, String email,
                           String wxNickName, String qqNickName, String wxOpenId, String qqOpenId) {
        // Every session field is written together. commit is synchronous, so the userId is stored
        // before MainActivity reads it.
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
        // When the write fails, nothing navigates and only a toast appears.
        if (editor.commit()) {
            runOnUiThread(() -> {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the login screen and everything before
                // it, so Back cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            });
        } else {
            Toaster.makeText("保存用户token异常").show();
        }
    }
}
