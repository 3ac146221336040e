/*
 * Runs the account settings screen, where the user can bind or change a phone number, set or
 * change a password, bind or unbind WeChat and QQ, log out, or delete the account. initData loads
 * the cached login fields from the "login_info" preferences, initViews finds the views and shows
 * the bound state from those fields, and bindListeners wires the click handlers onto those views,
 * so the three must run in that order. Bind, unbind and delete requests go through the
 * AccountManager singleton, and its callbacks write the outcome back to the same preferences and
 * labels. Phone and password screens report back through onActivityResult with request codes 2 and
 * 1, and QQ login reports back through QqAuthListener.
 */
package com.tordanix.mytasklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.BaseViewHolder;
import unnamed.CacheCleaner;
import unnamed.ConfirmDialog;
import unnamed.DatabaseHelper;
import unnamed.DialogClickListener;
import unnamed.DialogShower;
import unnamed.DisplayUtil;
import unnamed.LoadingHelper;
import unnamed.QqAuthHelper;
import unnamed.QqBaseListener;
import unnamed.QqError;
import unnamed.QqToken;
import unnamed.QqUserInfoCallback;
import unnamed.QqUserInfoRequest;
import unnamed.Toaster;

/**
 * Holds per-screen copies of the login fields; these copies are refreshed from preferences only at
 * the points where a flow is known to have changed them.
 */
public class AccountActivity extends BaseActivity {
    /**
     * Extras passed in when the screen is reopened after a WeChat bind attempt; only its "isBind"
     * flag is read.
     */
    public Bundle wxBundle;
    /**
     * Read once in initData; 0 means no logged-in user, and both bind handlers offer unbinding
     * only when this is above 0.
     */
    public int userId;
    public String telephone;
    public String wxNickName;
    public String qqNickName;
    public String email;
    /**
     * Nickname fetched from QQ user info, kept between checkThirdPartyBinding and the later
     * bindThirdParty call made in onThirdPartyChecked.
     */
    public String pendingQqNickName;
    public SharedPreferences loginPrefs;
    /**
     * Reassigned by each callback through edit(); every use commits right after editing.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences settingPrefs;
    public AccountManager accountManager;
    public Toolbar toolbar;
    public View statusBarView;
    public RelativeLayout phoneLayout;                         //手机布局
    public RelativeLayout passwordLayout;                      //密码布局
    public RelativeLayout wxBindLayout;                        //微信布局
    public RelativeLayout qqBindLayout;                        //QQ布局
    public TextView phoneText;                                 //手机text
    public TextView passwordText;                              //密码text
    public TextView wxNickText;
    public TextView qqNickText;
    public RelativeLayout logoutLayout;                        //注销布局
    public LinearLayout unregisterLayout;                      //注销布局
    /**
     * App-wide QQ helper; it keeps the openId and access token set in QqAuthListener, and
     * onThirdPartyChecked reads that openId back for the bind.
     */
    public QqAuthHelper qqAuthHelper;
    public QqAuthListener qqAuthListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void initData() {
        //微信返回结果
        wxBundle = getIntent().getBundleExtra("wxBundle");

        // AccountManager is a singleton that onDestroy resets, so the callbacks registered in
        // bindListeners stay on this instance only while the screen lives.
        accountManager = AccountManager.getInstance();
        loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        settingPrefs = getSharedPreferences("setting_info", MODE_PRIVATE);

        //正常数据
        userId = loginPrefs.getInt("userId", 0);
        // Empty when no phone is stored; the rest of the class treats only a value of length 11 as
        // a bound phone.
        telephone = loginPrefs.getString("telephone", "");                              //手机号
        wxNickName = loginPrefs.getString("wxNickName", "");                            //微信昵称
        qqNickName = loginPrefs.getString("qqNickName", "");                            //QQ昵称
        email = loginPrefs.getString("email", "");                                          //邮箱号

        //事件监听
        qqAuthListener = new QqAuthListener();

        //全局QQ助手
        qqAuthHelper = MyApplication.getQqAuthHelper();
    }

    /**
     * Needs the views found in initViews, because it calls setOnClickListener on them.
     */
    @Override
    public void bindListeners() {
        //微信返回处理
        if (wxBundle != null) {
            // getBoolean returns false when the key is absent, so the duplicate-bind dialog
            // appears only when the extra explicitly says true.
            boolean isBind = wxBundle.getBoolean("isBind");
            if (isBind) {
                //重复绑定提示
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                confirmDialog.setNegativeButton("关闭", new DialogClickListener<ConfirmDialog>() {
                    @Override
                    public boolean onClick(ConfirmDialog dialog, View clickedView) {
                        dialog.dismiss();
                        // Also hides any loading indicator that is still showing when the user
                        // closes the dialog.
                        LoadingHelper.dismiss();
                        return false;
                    }
                });
                confirmDialog.setTitle("重复绑定");
                confirmDialog.setMessage("如您曾使用过微信登录，那么可能已自动注册生成了一个账号。\n如何解决?\n您可以退出当前账号，使用微信登录对应账号进行解绑或注销操作，再登录回本账号继续进行微信绑定。");
                confirmDialog.show();
            }
        }

        // Called after checkThirdPartyBinding, which QqAuthListener starts; false means the QQ
        // account is free and the bind goes ahead, true shows the duplicate-bind dialog.
        accountManager.setNewThirdPartyCallback(new AccountManager.NewThirdPartyCallback() {
            @Override
            public void onThirdPartyChecked(Boolean isExist) {
                if (!isExist) {
                    //QQ未被绑定,继续执行绑定操作
                    int userId = loginPrefs.getInt("userId", 0);
                    String tokenName = loginPrefs.getString("tokenName", "");
                    String tokenValue = loginPrefs.getString("tokenValue", "");
                    // Uses the openId that QqAuthListener stored on the helper and the nickname
                    // held in pendingQqNickName; its success arrives in onThirdPartyBound.
                    accountManager.bindThirdParty(userId, null, qqAuthHelper.getOpenId(), pendingQqNickName, "qq", tokenName, tokenValue);
                    LoadingHelper.show("绑定中，请稍后");
                } else {
                    //QQ被绑定,提示错误信息
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                    confirmDialog.setNegativeButton("关闭", new DialogClickListener<ConfirmDialog>() {
                        @Override
                        public boolean onClick(ConfirmDialog dialog, View clickedView) {
                            dialog.dismiss();
                            // Hides the "binding" indicator that QqAuthListener showed before the
                            // check started.
                            LoadingHelper.dismiss();
                            return false;
                        }
                    });
                    confirmDialog.setTitle("重复绑定");
                    confirmDialog.setMessage("如您曾使用过QQ登录，那么可能已自动注册生成了一个账号。\n如何解决?\n您可以退出当前账号，使用QQ登录对应账号进行解绑或注销操作，再登录回本账号继续进行QQ绑定。");
                    confirmDialog.show();
                }
            }
        });
        // Removes the nickname key for the unbound service; the click handlers read that key with
        // a null default, so the next click takes the bind branch.
        accountManager.setBindTypeCallback(new AccountManager.BindTypeCallback() {
            @Override
            public void onThirdPartyUnbound(String bindType) {
                prefsEditor = loginPrefs.edit();
                if (bindType.equals("wx")) {
                    prefsEditor.remove("wxNickName");

                    // Label and toast changes go through runOnUiThread, so they run on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.makeText("微信解绑成功").show();
                            wxNickText.setText("未绑定");
                        }
                    });
                } else if (bindType.equals("qq")) {
                    prefsEditor.remove("qqNickName");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.makeText("QQ解绑成功").show();
                            qqNickText.setText("未绑定");
                        }
                    });
                }
                // A single commit covers either branch; a bindType other than "wx" or "qq" commits
                // an editor with no changes.
                prefsEditor.commit();
            }
        });
        // Stores the bound nickname under "qqNickName", so the next QQ click finds a non-null name
        // and offers to unbind.
        accountManager.setThirdPartyBindCallback(new AccountManager.ThirdPartyBindCallback() {
            @Override
            public void onThirdPartyBound(final String nickName) {
                prefsEditor = loginPrefs.edit();
                prefsEditor.putString("qqNickName", nickName);
                prefsEditor.commit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qqNickText.setText(nickName);
                        Toaster.makeText("绑定成功").show();
                    }
                });
            }
        });

        //微信绑定/解绑点击事件
        wxBindLayout.setOnClickListener(this::onWxBindClick);
        //QQ绑定/解绑点击事件
        qqBindLayout.setOnClickListener(this::onQqBindClick);
        //手机/手机修改点击事件
        phoneLayout.setOnClickListener(this::onPhoneClick);
        //密码/密码修改点击事件
        passwordLayout.setOnClickListener(this::onPasswordClick);
        //退出登录点击事件
        logoutLayout.setOnClickListener(this::onLogoutClick);
        //注销点击事件
        unregisterLayout.setOnClickListener(this::onUnregisterClick);
        //注销回调
        accountManager.setUnregisterCallback(new AccountManager.UnregisterCallback() {
            // Account deletion succeeded: wipe every login preference and restart at MainActivity
            // as a logged-out user.
            @Override
            public void onUnregistered() {
                prefsEditor = loginPrefs.edit();
                prefsEditor.clear();
                prefsEditor.commit();
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return
                // to screens of the deleted account.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Depends on the fields from initData; the empty-string defaults there keep the isEmpty and
     * length checks from meeting null.
     */
    @Override
    public void initViews() {
        //头部
        statusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // The layout draws under the status bar (see the flags below), so this spacer is sized to
        // the status bar height to keep the toolbar below it.
        layoutParams.height = DisplayUtil.getStatusBarHeight(context);
        statusBarView.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Asks for dark status bar icons and full-screen layout behind the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        phoneLayout = findViewById(R.id.telephone_layout);
        passwordLayout = findViewById(R.id.password_layout);
        qqBindLayout = findViewById(R.id.qq_layout);
        wxBindLayout = findViewById(R.id.wx_layout);
        phoneText = findViewById(R.id.phone_text);
        qqNickText = findViewById(R.id.qq_nick_name);
        wxNickText = findViewById(R.id.wx_nick_name);
        //绑定状态显示
        if (!wxNickName.isEmpty()) {
            wxNickText.setText(wxNickName);
        } else {
            wxNickText.setText("未绑定");
        }
        if (!qqNickName.isEmpty()) {
            qqNickText.setText(qqNickName);
        } else {
            qqNickText.setText("未绑定");
        }

        // Only an 11-character number counts as bound and gets masked; any other length, including
        // empty, shows the unbound text.
        if (telephone.length() == 11) {
            String hiddenTelephone = maskPhone(telephone);
            phoneText.setText(hiddenTelephone);
        } else {
            phoneText.setText("未绑定");
        }
        passwordText = findViewById(R.id.password_text);
        // A stored email is the sign that a password exists, so the label switches to "change
        // password"; otherwise the layout's own text stays.
        if (!email.isEmpty()) {
            passwordText.setText("修改密码");
        }
        logoutLayout = findViewById(R.id.logout_layout);
        unregisterLayout = findViewById(R.id.unregister_layout);
    }

    /**
     * Keeps the first 3 and the last characters from index 7 on, and puts four asterisks between
     * them; for example, "12345678901" becomes "123****8901". The input must have at least 7
     * characters, or substring throws.
     */
    public final String maskPhone(String phone) {
        String prefix = phone.substring(0, 3);
        String suffix = phone.substring(7);

        return prefix + "****" + suffix;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ返回处理
        if (requestCode == 11101 || requestCode == 10102) {
            QqAuthHelper.handleActivityResult(requestCode, resultCode, data, qqAuthListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onPasswordClick (PasswordActivity); result 1 means the
        // password was changed.
        if (requestCode == 1 && resultCode == 1) {
            // The toast is created with empty text and then given its message.
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            toast.setText("修改密码成功");
            toast.show();
        }
        if (requestCode == 1 && resultCode == 2) {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            toast.setText("设置账号与密码成功");
            toast.show();

            // Reloads email, so later password clicks send havePassword true and the unregister
            // dialog can offer the password path.
            email = loginPrefs.getString("email", "");
            passwordText.setText("修改密码");
        }
        // Request code 2 comes from onPhoneClick (TelephoneActivity); results 1 and 2 are a new
        // binding and a changed binding.
        if (requestCode == 2 && resultCode == 1) {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            toast.setText("绑定手机成功");
            toast.show();

            // Reloads the stored number before masking, so later phone clicks and the unregister
            // dialog use the new value.
            telephone = loginPrefs.getString("telephone", "");
            phoneText.setText(maskPhone(telephone));
        }
        if (requestCode == 2 && resultCode == 2) {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            toast.setText("修改绑定成功");
            toast.show();

            telephone = loginPrefs.getString("telephone", "");
            phoneText.setText(maskPhone(telephone));
        }
    }

    /**
     * Resets the singletons, so a later getInstance returns fresh objects without the callbacks
     * this screen registered.
     */
    @Override
    public void onDestroy() {
        AccountManager.resetInstance();
        DatabaseHelper.resetInstance();
        CacheCleaner.resetInstance();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * 微信绑定/解绑
     */
    private void onWxBindClick(View view) {
        String tokenName = loginPrefs.getString("tokenName", "");
        String tokenValue = loginPrefs.getString("tokenValue", "");

        // The null default separates a missing key, meaning never bound or already unbound, from a
        // stored value.
        String bindNickName = loginPrefs.getString("wxNickName", null);
        //微信绑定信息
        if (bindNickName != null && userId > 0) {
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setPositiveButton("确定", new DialogClickListener<ConfirmDialog>() {
                @Override
                public boolean onClick(ConfirmDialog dialog, View clickedView) {
                    //微信取消绑定
                    accountManager.unbindThirdParty(userId, "wx", tokenName, tokenValue);
                    return false;
                }
            });
            dialog.setNegativeButton("取消", new DialogClickListener<ConfirmDialog>() {
                @Override
                public boolean onClick(ConfirmDialog dialog, View clickedView) {
                    dialog.dismiss();
                    LoadingHelper.dismiss();
                    return false;
                }
            });
            dialog.setTitle("已绑定微信:" + bindNickName);
            dialog.setMessage("是否要注销？");
            dialog.show();
        } else {
            // Uses the app-wide API object and creates and registers one here only if none exists.
            IWXAPI api = MyApplication.getWxApi();
            if (api == null) {
                api = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, false);
                api.registerApp(AppConstants.WX_APP_ID);
            }
            if (!api.isWXAppInstalled()) {
                Toaster.makeText("您还未安装微信客户端").show();
                return;
            }
            // Sends a WeChat authorization request with user-info scope and a fixed state value
            // that comes back with the response.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "example_wx_bind";
            api.sendReq(req);
            // The screen closes right after sending; initData reads a bind outcome from the
            // "wxBundle" extra when the screen is started again.
            finish();
        }
    }


    /**
     * QQ绑定/解绑
     */
    private void onQqBindClick(View view) {
        String tokenName = loginPrefs.getString("tokenName", "");
        String tokenValue = loginPrefs.getString("tokenValue", "");

        // Same shape as the WeChat handler, keyed on "qqNickName"; a present key with userId above
        // 0 leads to unbinding.
        String bindNickName = loginPrefs.getString("qqNickName", null);
        //QQ绑定信息
        if (bindNickName != null && userId > 0) {
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setPositiveButton("确定", new DialogClickListener<ConfirmDialog>() {
                @Override
                public boolean onClick(ConfirmDialog dialog, View clickedView) {
                    //QQ取消绑定
                    accountManager.unbindThirdParty(userId, "qq", tokenName, tokenValue);
                    return false;
                }
            });
            dialog.setNegativeButton("取消", new DialogClickListener<ConfirmDialog>() {
                @Override
                public boolean onClick(ConfirmDialog dialog, View clickedView) {
                    dialog.dismiss();
                    LoadingHelper.dismiss();
                    return false;
                }
            });
            dialog.setTitle("已绑定QQ:" + bindNickName);
            dialog.setMessage("是否要注销？");
            dialog.show();
        } else {
            if (!qqAuthHelper.isQqInstalled(this)) {
                Toaster.makeText("您还未安装QQ客户端").show();
                return;
            }
            // Starts QQ login with "all" scope; the result comes back through onActivityResult to
            // qqAuthListener.
            qqAuthHelper.login(this, "all", qqAuthListener);
        }
    }

    /**
     * 绑定手机/修改绑定
     */
    private void onPhoneClick(View view) {
        // Request code 2 routes the result to the phone branches of onActivityResult.
        Intent intent = new Intent(this, TelephoneActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same 11-character rule as initViews to tell the next screen whether a number is
        // already bound.
        if (telephone.length() == 11) {
            bundle.putBoolean("haveTelephone", true);
        } else {
            bundle.putBoolean("haveTelephone", false);
        }
        bundle.putString("oldPhone", telephone);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 2);
    }


    /**
     * 设置/修改密码
     */
    private void onPasswordClick(View view) {
        // Request code 1 routes the result to the password branches of onActivityResult; a
        // non-empty email means a password already exists.
        Intent intent = new Intent(this, PasswordActivity.class);
        Bundle bundle = new Bundle();
        if (!email.isEmpty()) {
            bundle.putBoolean("havePassword", true);
        } else {
            bundle.putBoolean("havePassword", false);
        }
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * 退出登录
     */
    private void onLogoutClick(View view) {
        // Clears all login preferences, starts MainActivity in a fresh task, and then opens
        // LoginActivity on top of it.
        prefsEditor = loginPrefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Builds the delete-account dialog. The verification asked for follows a fixed priority: SMS
     * code for a bound phone, then password for an email account, then none for a WeChat or QQ
     * account.
     */
    private void onUnregisterClick(View view) {
        //将布局转化为view方便点击事件的处理
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_unregister, null);
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
        confirmDialog.setViewHolder(new BaseViewHolder<ConfirmDialog>(dialogView) {
            @Override
            public void bindView(ConfirmDialog dialog, View rootView) {
                TextView hintText = dialogView.findViewById(R.id.hint_text);
                EditText codeEdit = dialogView.findViewById(R.id.code_edit);
                TextView codeButton = dialogView.findViewById(R.id.code_button);
                EditText passwordEdit = dialogView.findViewById(R.id.password_edit);

                // 30-second countdown that ticks every second; a new timer is made each time the
                // dialog binds its view.
                CodeCountDownTimer timer = new CodeCountDownTimer(30000, 1000, codeButton);

                // Reloads both nicknames, since bind and unbind callbacks may have changed them
                // after initData ran.
                wxNickName = loginPrefs.getString("wxNickName", "");
                qqNickName = loginPrefs.getString("qqNickName", "");

                // INVISIBLE keeps the hidden fields' space in the layout, while the third-party
                // branches use GONE and leave only the hint text.
                if (telephone.length() == 11) {
                    hintText.setHint("绑定手机号：" + telephone);
                    codeEdit.setVisibility(View.VISIBLE);
                    codeButton.setVisibility(View.VISIBLE);
                    passwordEdit.setVisibility(View.INVISIBLE);
                } else if (!email.isEmpty()) {
                    hintText.setHint("账号：" + email);
                    codeEdit.setVisibility(View.INVISIBLE);
                    codeButton.setVisibility(View.INVISIBLE);
                    passwordEdit.setVisibility(View.VISIBLE);
                } else if (!wxNickName.isEmpty()) {
                    hintText.setHint("微信：" + wxNickName);
                    codeEdit.setVisibility(View.GONE);
                    codeButton.setVisibility(View.GONE);
                    passwordEdit.setVisibility(View.GONE);
                } else if (!qqNickName.isEmpty()) {
                    hintText.setHint("QQ：" + qqNickName);
                    codeEdit.setVisibility(View.GONE);
                    codeButton.setVisibility(View.GONE);
                    passwordEdit.setVisibility(View.GONE);
                }
                dialogView.findViewById(R.id.code_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the code to the bound phone, then starts the countdown that
                        // disables the button until it finishes.
                        accountManager.sendSmsCode(telephone);
                        timer.start();
                    }
                });
                dialogView.findViewById(R.id.accept_button).setOnClickListener(view -> onUnregisterConfirm(codeEdit, confirmDialog, passwordEdit, view));
                dialogView.findViewById(R.id.cancel_button).setOnClickListener(view -> onUnregisterCancel(confirmDialog, view));
            }

            // Uses the same priority as bindView, but the WeChat and QQ branches test the stored
            // openIds instead of nicknames; if no branch matches, nothing is sent and the dialog
            // stays open.
            private void onUnregisterConfirm(EditText codeEdit, ConfirmDialog dialog, EditText passwordEdit, View view) {
                String tokenName = loginPrefs.getString("tokenName", "");
                String tokenValue = loginPrefs.getString("tokenValue", "");
                String wxOpenId = loginPrefs.getString("wxOpenId", "");
                String qqOpenId = loginPrefs.getString("qqOpenId","");
                // The code is sent as typed, including empty; success arrives in onUnregistered.
                if (telephone.length() == 11) {
                    String code = String.valueOf(codeEdit.getText());
                    LoadingHelper.show("正在注销，请稍后");
                    accountManager.cancelAccount(userId, "telephone", telephone, code, tokenName, tokenValue);
                    dialog.dismiss();
                } else if (!email.isEmpty()) {
                    String password = String.valueOf(passwordEdit.getText());
                    // For example, a 5-character password only shows the toast and keeps the
                    // dialog open for another try.
                    if (password.length() < 6) {
                        Toaster.makeText("密码需要6位").show();
                    } else {
                        LoadingHelper.show("正在注销，请稍后");
                        accountManager.cancelAccount(userId, "email", email, password, tokenName, tokenValue);
                        dialog.dismiss();
                    }
                } else if (!wxOpenId.isEmpty()) {
                    LoadingHelper.show("正在注销，请稍后");
                    // Third-party accounts send their openId as the credential and null in the
                    // code or password position.
                    accountManager.cancelAccount(userId, "wx", wxOpenId, null, tokenName, tokenValue);
                    dialog.dismiss();
                }else if (!qqOpenId.isEmpty()){
                    LoadingHelper.show("正在注销，请稍后");
                    accountManager.cancelAccount(userId, "qq", qqOpenId, null, tokenName, tokenValue);
                    dialog.dismiss();
                }
            }

            private void onUnregisterCancel(ConfirmDialog dialog, View view) {
                dialog.dismiss();
            }
        });
        // Attaches the dialog to this activity before it is shown.
        DialogShower.setupWithActivity(confirmDialog, this);
        confirmDialog.show();
    }

    /**
     * 计时器
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public TextView codeButton;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView codeButton) {
            super(millisInFuture, countDownInterval);
            this.codeButton = codeButton;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays disabled for the whole countdown.
            codeButton.setClickable(false);
            // Integer division drops the remainder; for example, 29500 ms left shows "29秒".
            String text = millisUntilFinished / 1000 + "秒";
            codeButton.setText(text);
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again and restores its label so a new code can be
            // requested.
            codeButton.setClickable(true);
            codeButton.setText("获取");
        }
    }

    /**
     * 腾讯QQ登录鉴权回调
     */
    public class QqAuthListener extends QqBaseListener {
        @Override
        public void onComplete(Object response) {
            Toaster.makeText("授权成功").show();
            // getString can throw JSONException, which is caught below; the bind flow then stops
            // without a message.
            JSONObject jsonResponse = JSON.parseObject(response.toString());
            try {
                String openId = jsonResponse.getString("openid");
                String accessToken = jsonResponse.getString("access_token");
                String expiresIn = jsonResponse.getString("expires_in");
                qqAuthHelper.setOpenId(openId);
                // The token and its expiry are stored on the helper first, because getQqToken
                // below builds the token used for the user-info request.
                qqAuthHelper.setAccessToken(accessToken, expiresIn);
                QqToken qqToken = qqAuthHelper.getQqToken();
                QqUserInfoRequest qqUserInfoRequest = new QqUserInfoRequest(AccountActivity.this, qqToken);
                //请求用户信息
                qqUserInfoRequest.getUserInfo(new QqUserInfoCallback() {
                    @Override
                    public void onComplete(Object result) {
                        JSONObject userInfo = JSON.parseObject(result.toString());
                        // A null parse result stops the flow with a message, before any loading
                        // indicator is shown.
                        if (null == userInfo) {
                            Toaster.makeText("qq信息获取失败").show();
                            return;
                        }
                        pendingQqNickName = userInfo.getString("nickname");
                        int userId = loginPrefs.getInt("userId", 0);
                        // Checks the openId from this login response; onThirdPartyChecked later
                        // reads the same id back from qqAuthHelper.
                        accountManager.checkThirdPartyBinding(userId, null, openId, "qq");
                        LoadingHelper.show("绑定中，请稍后");
                    }

                    // An error or cancel in the user-info request ends the flow with no message;
                    // no loading indicator has been shown at this point.
                    @Override
                    public void onError(QqError qqError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed or cancelled QQ login produces no message, and no bind request is made.
         */
        @Override
        public void onError(QqError qqError) {

        }

        @Override
        public void onCancel() {

        }
    }
}
