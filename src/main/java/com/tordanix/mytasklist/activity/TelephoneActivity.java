/*
 * Lets the signed-in user bind a phone number or, when the launching bundle says one is already
 * bound, replace it. initData reads the user id and the mode before BaseActivity calls initViews
 * and bindListeners, so the title and the later request both depend on it. The send-code button
 * asks AccountManager for an SMS code and then locks itself through a 30-second countdown. The
 * bind button validates the input and sends a bind or change request with the stored login token.
 * AccountManager reports success through a callback that saves the number and closes the screen
 * with result 1 or 2.
 */
package com.tordanix.mytasklist.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

import unnamed.AccountManager;
import unnamed.CacheCleaner;
import unnamed.DatabaseHelper;
import unnamed.DisplayUtil;

public class TelephoneActivity extends BaseActivity {

    public View statusBarView;

    public Toolbar toolbar;

    public TextView sendCodeButton;
    public EditText phoneInput, codeInput;
    public RelativeLayout bindLayout;

    /**
     * Created once in initData and reused, so each tap on the send-code button restarts the same
     * 30-second countdown.
     */
    public SendCodeTimer countDownTimer;

    public AccountManager accountManager;
    public SharedPreferences loginPrefs;
    /**
     * Chooses change mode over first-time binding; it stays false when no bundle is passed.
     */
    public boolean haveTelephone;
    public String oldPhone;//更换绑定手机时的旧手机号
    public int userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone;
    }

    @Override
    public void initData() {
        accountManager = AccountManager.getInstance();
        loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        // Falls back to 0 when login_info holds no user id.
        userId = loginPrefs.getInt("userId", 0);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            haveTelephone = bundle.getBoolean("haveTelephone");
            oldPhone = bundle.getString("oldPhone");
        }
        // Runs for 30000 ms with a tick every 1000 ms, which gives the 30-second lock on the
        // send-code button.
        countDownTimer = new SendCodeTimer(30000, 1000);
    }

    @Override
    public void bindListeners() {
        // Registered before any request can be sent, so success from either request path reaches
        // this callback. The result codes 1 for a new binding and 2 for a change let the caller
        // tell the two cases apart.
        accountManager.setPhoneCallback(new AccountManager.PhoneCallback() {
            @Override
            public void onPhoneBound(String phone) {
                // The number is saved under the telephone key before finish, so the stored login
                // info matches the new binding.
                savePhoneToPrefs(phone);
                setResult(1);
                finish();
            }
            @Override
            public void onPhoneChanged(String phone) {
                savePhoneToPrefs(phone);
                setResult(2);
                finish();
            }
        });

        bindLayout.setOnClickListener(this::bindPhone);
        sendCodeButton.setOnClickListener(this::requestCode);
    }

    private void bindPhone(View view) {
        DisplayUtil.hideSoftInput(this);
        String phone = String.valueOf(phoneInput.getText());
        String code = String.valueOf(codeInput.getText());
        // Empty fields are reported before the format check, so only one message shows per tap.
        if (phone.isEmpty()) {
            showToast("请输入要绑定的手机号");
        } else if (code.isEmpty()) {
            showToast("请输入短信验证码");
        } else if (!phone.matches("^1[3-9]\\d{9}$")) {
            showToast("请输入正确的手机号码");
        } else {
            // A missing token name or value is sent as an empty string rather than null.
            String tokenName = loginPrefs.getString("tokenName", "");
            String tokenValue = loginPrefs.getString("tokenValue", "");
            // In change mode the old number from the launching bundle is sent as well; it is null
            // if the bundle lacked it.
            if (haveTelephone) {
                accountManager.changePhone(userId, phone, oldPhone, code, tokenName, tokenValue);
            } else {
                accountManager.bindPhone(userId, phone, code, tokenName, tokenValue);
            }
        }
    }

    private void requestCode(View view) {
        DisplayUtil.hideSoftInput(this);
        String phone = phoneInput.getText().toString();
        // Only emptiness is checked here; the 11-digit format is checked only when binding.
        if (phone.isEmpty()) {
            showToast("请输入手机号");
        } else {
            accountManager.sendSmsCode(phone);
            // The countdown starts right after the request is made, whatever its outcome, which is
            // not reported here.
            countDownTimer.start();
        }
    }

    @Override
    public void initViews() {
        statusBarView = findViewById(R.id.phone_status_bar);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // The fullscreen layout flag makes the window draw behind the status bar, so this spacer
        // is sized to the status bar height to keep the toolbar below it.
        params.height = DisplayUtil.getStatusBarHeight(context);
        statusBarView.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        toolbar = findViewById(R.id.phone_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.phone_toolbar_title);
        // haveTelephone was already set by initData, which BaseActivity runs before initViews.
        if (haveTelephone) {
            title.setText("更换绑定手机");
        } else {
            title.setText("绑定手机");
        }

        phoneInput = findViewById(R.id.phone_input);
        sendCodeButton = findViewById(R.id.phone_get_code);
        codeInput = findViewById(R.id.phone_code_input);
        bindLayout = findViewById(R.id.phone_bind_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further ticks from touching the button after the activity is
        // gone; resetInstance is then called on three shared helpers before the framework
        // teardown.
        countDownTimer.cancel();
        AccountManager.resetInstance();
        DatabaseHelper.resetInstance();
        CacheCleaner.resetInstance();
        super.onDestroy();
    }

    /**
     * 计时器，用户点击获取验证码之后，此按钮进行倒计时，期间无法重复获取验证码
     * 30秒后，重新允许获取
     */
    public class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label once the 30 seconds run out.
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows the whole seconds left; integer
            // division drops the remainder, so 29400 ms shows as 29秒.
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    public final void savePhoneToPrefs(String phone) {
        // apply queues the write and returns at once, so finish can follow without waiting for the
        // disk.
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("telephone",phone);
        editor.apply();
    }
}
