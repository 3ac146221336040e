/*
 * Handles results returned by the WeChat open SDK and turns an authorization code into either a
 * login or an account binding. onCreate registers three AccountManager callbacks, then passes the
 * launching intent to the shared IWXAPI, which calls back into onResp; onNewIntent does the same
 * for later intents. onResp picks the path from the stored userId: a positive one starts a binding
 * check, otherwise a login. The callbacks share authCode and the "login_info" preferences, so
 * authCode must be set in onResp before the binding-check callback reads it.
 */
package com.tordanix.mytasklist.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.activity.AccountActivity;
import com.tordanix.mytasklist.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.AccountManager;
import unnamed.LoadingHelper;
import unnamed.Toaster;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Taken from MyApplication in onCreate; onNewIntent relies on it already being set there.
     */
    public IWXAPI wxApi;

    public AccountManager accountManager;

    public SharedPreferences loginPrefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Code from the latest successful SendAuth response, kept so the unbound branch of the
     * binding-check callback can pass it to bindThirdParty after checkThirdPartyBinding answers.
     */
    public String authCode;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry);

        loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);

        // All callbacks are registered before handleIntent runs at the end of onCreate, so they
        // are in place by the time onResp starts a request.
        accountManager = AccountManager.getInstance();

//        登录回调
        accountManager.setLoginCallback(new AccountManager.LoginCallback() {
            @Override
            public void onExistingUser() {

            }

            @Override
            public void onNewUser() {

            }

            @Override
            public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone,
                                   String email, String wxNickName,String qqNickName, String wxOpenId,
                                   String qqOpenId) {
                // All fields, with newLogin set to true, are written in one batch; the user moves
                // on to MainActivity only if commit returns true.
                prefsEditor = loginPrefs.edit();
                prefsEditor.putString("tokenName", tokenName);
                prefsEditor.putString("tokenValue", tokenValue);
                prefsEditor.putInt("userId", userId);
                prefsEditor.putBoolean("newLogin", true);
                prefsEditor.putString("telephone", telephone);
                prefsEditor.putString("wxNickName", wxNickName);
                prefsEditor.putString("qqNickName", qqNickName);
                prefsEditor.putString("email", email);
                prefsEditor.putString("wxOpenId", wxOpenId);
                prefsEditor.putString("qqOpenId", qqOpenId);

                if(prefsEditor.commit()){
                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so going back
                    // cannot return to this screen or earlier ones.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    // On a failed commit the toast is the only handling and the activity stays
                    // open.
                    Toaster.makeText("保存用户token异常").show();
                }

            }
        });

//        查询第三方绑定回调
        accountManager.setNewThirdPartyCallback(new AccountManager.NewThirdPartyCallback() {
            @Override
            public void onThirdPartyChecked(Boolean isBound) {
                if(!isBound){
//                    未绑定
                    int userId = loginPrefs.getInt("userId", 0);
                    String tokenName = loginPrefs.getString("tokenName", "");
                    String tokenValue = loginPrefs.getString("tokenValue", "");
//                    进行绑定
                    accountManager.bindThirdParty(userId, authCode, null, null,"wx",
                            tokenName, tokenValue);

                    LoadingHelper.show("绑定中，请稍后");
                }else {
//                    已绑定，转到账号设置页
                    Intent intent = new Intent(WXEntryActivity.this, AccountActivity.class);
                    Bundle bundle = new Bundle();
                    // isBound is always true in this branch.
                    bundle.putBoolean("isBind", isBound); //如果为true则表示微信已经绑定
                    intent.putExtra("wxBundle", bundle);
                    // The same bundle goes into the extras under "wxBundle" and is also passed as
                    // the start options.
                    startActivity(intent, bundle);
                    finish();
                }
            }
        });

//        微信绑定回调
        accountManager.setThirdPartyBindCallback(new AccountManager.ThirdPartyBindCallback() {
            @Override
            public void onThirdPartyBound(String nickname) {
                prefsEditor = loginPrefs.edit();
                prefsEditor.putString("wxNickName", nickname);
                // The commit result is not checked here, unlike on the login path.
                prefsEditor.commit();

                Toaster.makeText("绑定成功").show();
                Intent intent = new Intent(WXEntryActivity.this, AccountActivity.class);
                startActivity(intent);
                finish();
            }
        });

        wxApi = MyApplication.getWxApi();
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code other than ERR_OK closes the screen without a message.
        if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

                if(resp instanceof SendAuth.Resp) {
                    SendAuth.Resp res = (SendAuth.Resp) resp;
                    authCode = res.code;

                    // A null code falls through, leaving the activity open with nothing shown.
                    if (authCode != null) {
                        int userId = loginPrefs.getInt("userId", 0);
                        // userId defaults to 0, so a missing or non-positive stored id counts as
                        // not logged in; for example, with nothing stored the read gives 0 and the
                        // login path runs.
                        if(userId > 0){
//                            有userId进入绑定流程
                            accountManager.checkThirdPartyBinding(userId, authCode, null, "wx");
                            LoadingHelper.show("绑定中，请稍后");
                        }else{
//                            没有userId进入登录或注册流程
                            accountManager.login(authCode, "wx", null);
                            LoadingHelper.show("登录中，请稍后");
                        }
                    }
                }else {
                    Toaster.makeText("微信授权获取失败").show();
                }
            } else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else {
            finish();
        }
    }
}
