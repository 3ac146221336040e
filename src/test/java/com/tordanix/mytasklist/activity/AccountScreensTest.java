/*
 * Robolectric tests that drive the account, phone, password, settings, feedback, web and login
 * screens through their real views while a TaskServer, reached via ServerTest, answers their
 * network calls. Each test signs in with signIn, builds a screen, clicks and types, then waits
 * with until for toasts, finishing screens or server changes, since answers arrive on other
 * threads. A child screen is opened from the intent its parent asked for, and its result is handed
 * back by hand, so open must come before returnResult for the same start. Assertions check three
 * places: the views, the login_info preferences and the server's records.
 */
package com.tordanix.mytasklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.TaskServer;
import unnamed.ServerTest;

/** The account screens driven through their own views against the server replacement. */
public class AccountScreensTest extends ServerTest {
    private static final String PHONE = "13812345678";

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // All login state that the screens store and the tests check lives in this preferences
        // file. Tests seed it or clear it directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }

    private static AccountActivity accountScreen() {
        // setup() takes the activity through creation, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /** Starts the screen that `from` asked for last, with its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // peek leaves the intent queued, so a later returnResult or assertStarted can still take
        // it. The class check fails at once if a different screen was asked for.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands `screen`'s result back to `from`, which started it for a result. */
    private static void returnResult(Activity from, Activity screen) {
        // Takes the queued intent off from's queue and delivers screen's result code and data to
        // from's onActivityResult, as if screen had finished and returned.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void assertStarted(Activity from, Class<?>... types) {
        // Each check takes the next started intent off the queue, so the types must be given in
        // the order the screens were started.
        for (Class<?> type : types) {
            assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Idles the main looper until done (network answers come on other threads). */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds 25 ms apart, about 10 seconds in all. Each round runs whatever the
        // network threads have posted to the main looper, then checks the condition. The failure
        // message includes the latest toast, which usually shows why a flow stopped.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out: " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the most recent toast is compared, so a matching toast that a later toast replaced
        // will not satisfy the wait.
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The view labelled `label` in the latest dialog. */
    private static View inDialog(String label) {
        ArrayList<View> found = new ArrayList<>();
        // Exactly one match is required, so a label that occurs twice fails here instead of
        // clicking the wrong view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    private static void clickInDialog(String label) {
        inDialog(label).performClick();
    }

    /** The code the server "sent", once the app has shown that it was sent. */
    private String sentCode(String telephone) throws InterruptedException {
        // Waits until the server has recorded the code and the app has shown its sent-code toast,
        // so the code is typed only after the request has completed. The code itself is read from
        // the server's map.
        until("code for " + telephone, () -> server.smsCodes.containsKey(telephone)
                && "短信验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCodes.get(telephone);
    }

    private static Intent qqResult(String openId, String nickName) {
        // Builds the intent extra that the tests pass to onActivityResult for QQ: a JSON object
        // with the open id and nickname inserted as given.
        return new Intent().putExtra("key_response", "{\"openid\":\"" + openId
                + "\",\"access_token\":\"token\",\"expires_in\":\"7776000\",\"nickname\":\"" + nickName + "\"}");
    }

    private static SendAuth.Resp wxAuth(String code) {
        // errCode 0 together with a code makes this a successful authorisation response.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        return resp;
    }

    // ---- what the account screen shows ----

    @Test
    public void accountScreenShowsMaskedPhoneEmailAndThirdPartyState() throws Exception {
        // The number and email are seeded after signing in but before the screen is built, so the
        // screen's creation reads them. The number is shown with only its first three and last
        // four digits.
        TaskServer.Account a = signIn("wx-code", "wx", null);
        prefs().edit().putString("telephone", PHONE).putString("email", "me@b.c").commit();
        AccountActivity account = accountScreen();
        assertEquals("138****5678", text(account, R.id.phone_text));
        assertEquals("修改密码", text(account, R.id.password_text));
        assertEquals(a.wxNickName, text(account, R.id.wx_nick_name));
        assertEquals("未绑定", text(account, R.id.qq_nick_name));
    }

    // ---- phone ----

    @Test
    public void bindsAPhoneThenChangesIt() throws Exception {
        TaskServer.Account a = signIn("me@b.c", "password", "secret1");
        AccountActivity account = accountScreen();
        assertEquals("未绑定", text(account, R.id.phone_text));
        click(account, R.id.telephone_layout);
        TelephoneActivity phone = open(account, TelephoneActivity.class);

        // Tapping bind checks the input in order: an empty number, then a missing code, then a
        // number one digit short. Each case stops with its own toast.
        click(phone, R.id.phone_bind_layout);
        awaitToast("请输入要绑定的手机号");
        type(phone, R.id.phone_input, PHONE);
        click(phone, R.id.phone_bind_layout);
        awaitToast("请输入短信验证码");
        type(phone, R.id.phone_input, "1381234567");
        type(phone, R.id.phone_code_input, "123456");
        click(phone, R.id.phone_bind_layout);
        awaitToast("请输入正确的手机号码");

        type(phone, R.id.phone_input, PHONE);
        // Requesting a code starts a countdown on the button. The button reads 30 seconds and
        // cannot be clicked until 30 seconds of looper time have passed.
        click(phone, R.id.phone_get_code);
        type(phone, R.id.phone_code_input, sentCode(PHONE));
        assertEquals("30秒", text(phone, R.id.phone_get_code));
        assertFalse(phone.sendCodeButton.isClickable());
        // idleFor advances the main looper's clock, which runs the countdown's delayed steps
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取", text(phone, R.id.phone_get_code));
        click(phone, R.id.phone_bind_layout);
        // Once the screen finishes, the server's account already holds the new number. Handing the
        // result back makes the account screen show its toast and the number, masked.
        until("phone bound", phone::isFinishing);
        assertEquals(PHONE, a.telephone);
        returnResult(account, phone);
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        assertEquals("138****5678", text(account, R.id.phone_text));

        click(account, R.id.telephone_layout);
        // With a number already bound, the same screen opens in change mode, as its title shows,
        // and the code is sent to the new number.
        TelephoneActivity change = open(account, TelephoneActivity.class);
        assertEquals("更换绑定手机", text(change, R.id.phone_toolbar_title));
        type(change, R.id.phone_input, "13900001111");
        click(change, R.id.phone_get_code);
        type(change, R.id.phone_code_input, sentCode("13900001111"));
        click(change, R.id.phone_bind_layout);
        until("phone changed", change::isFinishing);
        assertEquals("13900001111", a.telephone);
        returnResult(account, change);
        assertEquals("修改绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("139****1111", text(account, R.id.phone_text));
    }

    // ---- password ----

    @Test
    public void setsAPasswordWithAnEmailThenChangesIt() throws Exception {
        // An account signed in by phone code starts with no password, so the row offers to set
        // one, and setting it also binds an email.
        TaskServer.Account a = signIn(PHONE, "code", smsCode(PHONE));
        AccountActivity account = accountScreen();
        assertEquals("设置密码", text(account, R.id.password_text));
        click(account, R.id.password_layout);
        PasswordActivity set = open(account, PasswordActivity.class);
        type(set, R.id.et_email, "me@b.c");
        type(set, R.id.et_password, "secret1");
        click(set, R.id.btn_password_confirm);
        until("email bound", set::isFinishing);
        // The password screen returns 2 after first-time setup and 1 after a change, and the
        // account screen's toast differs between the two.
        assertEquals(2, shadowOf(set).getResultCode());
        assertEquals("me@b.c", prefs().getString("email", null));
        returnResult(account, set);
        assertEquals("设置账号与密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("修改密码", text(account, R.id.password_text));

        click(account, R.id.password_layout);
        PasswordActivity change = open(account, PasswordActivity.class);
        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_new_password, "secret2");
        click(change, R.id.btn_password_confirm);
        until("password changed", change::isFinishing);
        assertEquals(1, shadowOf(change).getResultCode());
        assertEquals("secret2", a.password);
        returnResult(account, change);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- unbinding ----

    @Test
    public void unbindsQqAfterConfirmingButNotTheLastLoginMethod() throws Exception {
        TaskServer.Account a = signIn("qq-1", "qq", "小明");
        AccountActivity account = accountScreen();
        // The first unbind is refused because QQ is the account's only login method. Giving the
        // server's account a number directly lets the second attempt succeed, and the stored
        // nickname is then removed.
        click(account, R.id.qq_layout);
        clickInDialog("确定");
        awaitToast("最后一个登录方式，请绑定其他登录方式再尝试解除绑定");
        assertEquals("qq-1", a.qqOpenId);

        a.telephone = PHONE;
        click(account, R.id.qq_layout);
        clickInDialog("确定");
        awaitToast("QQ解绑成功");
        assertEquals("未绑定", text(account, R.id.qq_nick_name));
        assertNull(a.qqOpenId);
        assertFalse(prefs().contains("qqNickName"));
    }

    // ---- binding QQ ----

    @Test
    public void bindsQqAfterAnAuthorisationResult() throws Exception {
        TaskServer.Account a = signIn(PHONE, "code", smsCode(PHONE));
        AccountActivity account = accountScreen();
        // onActivityResult is called directly with request code 11101 and a response built by
        // qqResult.
        account.onActivityResult(11101, Activity.RESULT_OK, qqResult("qq-7", "小红"));
        until("QQ bound", () -> "小红".equals(text(account, R.id.qq_nick_name)));
        assertEquals("qq-7", a.qqOpenId);
        assertEquals("小红", prefs().getString("qqNickName", null));
    }

    // ---- WeChat ----

    @Test
    public void weChatNotInstalledThenWxEntryBindsAndLogsIn() throws Exception {
        TaskServer.Account a = signIn(PHONE, "code", smsCode(PHONE));
        AccountActivity account = accountScreen();
        // The test environment has no WeChat client, so the WeChat row only shows a toast.
        click(account, R.id.wx_layout);
        awaitToast("您还未安装微信客户端");

        // WXEntryActivity is driven straight through onResp. While a user is signed in, code
        // "bind" binds the open id wx-bind, stores the nickname and opens the account screen.
        // Sending the same code a second time finds it already bound, and the account screen shows
        // a dialog about that.
        WXEntryActivity bind = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        bind.onResp(wxAuth("bind"));
        until("WeChat bound", bind::isFinishing);
        assertEquals("wx-bind", a.wxOpenId);
        assertEquals(a.wxNickName, prefs().getString("wxNickName", null));
        assertStarted(bind, AccountActivity.class);
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        again.onResp(wxAuth("bind"));
        until("WeChat found bound", again::isFinishing);
        open(again, AccountActivity.class);
        assertTrue(inDialog("重复绑定").isShown());

        // With the preferences cleared nobody is signed in, so the same entry point logs in
        // instead. It creates a server account, the app stores that account's id as userId, and
        // the main screen opens.
        prefs().edit().clear().commit();
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        login.onResp(wxAuth("new"));
        until("WeChat login", login::isFinishing);
        assertEquals("wx-new", prefs().getString("wxOpenId", null));
        assertEquals("wx-new", server.accounts.get(prefs().getInt("userId", 0)).wxOpenId);
        assertStarted(login, MainActivity.class);
    }

    // ---- unregistering ----

    /** Confirms the open unregister dialog and waits for the account to go. */
    private void confirmUnregister(AccountActivity account, Dialog dialog, TaskServer.Account a) throws Exception {
        // Success needs both the server account gone and the screen finishing. Afterwards every
        // preference is removed and the main screen has been started.
        dialog.findViewById(R.id.accept_button).performClick();
        until("account removed", () -> !server.accounts.containsKey(a.userId) && account.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
        assertStarted(account, MainActivity.class);
    }

    private Dialog unregisterDialog(AccountActivity account) {
        click(account, R.id.unregister_layout);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void unregistersByPhoneCodeEmailPasswordWeChatAndQq() throws Exception {
        TaskServer.Account a = signIn(PHONE, "code", smsCode(PHONE));
        AccountActivity account = accountScreen();
        Dialog dialog = unregisterDialog(account);
        assertEquals("绑定手机号：" + PHONE, ((TextView) dialog.findViewById(R.id.hint_text)).getHint().toString());
        dialog.findViewById(R.id.code_button).performClick();
        ((EditText) dialog.findViewById(R.id.code_edit)).setText(sentCode(PHONE));
        confirmUnregister(account, dialog, a);

        a = signIn("me@b.c", "password", "secret1");
        account = accountScreen();
        dialog = unregisterDialog(account);
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("12345");
        dialog.findViewById(R.id.accept_button).performClick();
        awaitToast("密码需要6位");
        assertTrue(dialog.isShowing() && server.accounts.containsKey(a.userId));
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("secret1");
        confirmUnregister(account, dialog, a);

        for (String[] login : new String[][]{{"wx-code", "wx", null}, {"qq-1", "qq", "小明"}}) {
            a = signIn(login[0], login[1], login[2]);
            account = accountScreen();
            confirmUnregister(account, unregisterDialog(account), a);
        }
    }

    // ---- logging out ----

    @Test
    public void logOutClearsTheLoginAndOpensMainThenLogin() throws Exception {
        signIn(PHONE, "code", smsCode(PHONE));
        AccountActivity account = accountScreen();
        click(account, R.id.logout_layout);
        // Logging out clears the preferences at once, with no wait, and starts the login screen
        // followed by the main screen.
        assertTrue(prefs().getAll().isEmpty());
        assertStarted(account, LoginActivity.class, MainActivity.class);
        assertTrue(account.isFinishing());
    }

    // ---- feedback ----

    @Test
    public void sendsFeedbackFromTheSettingsScreen() throws Exception {
        // Feedback is sent from a screen opened from settings. The server keeps each submission as
        // a map with reportContent and contact keys.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_feedback_layout);
        FeedbackActivity feedback = open(setting, FeedbackActivity.class);
        type(feedback, R.id.et_feedback_content, "同步太慢");
        type(feedback, R.id.et_feedback_contact, "me@b.c");
        click(feedback, R.id.btn_feedback_submit);
        until("feedback sent", feedback::isFinishing);
        assertEquals("同步太慢", server.feedback.get(0).get("reportContent"));
        assertEquals("me@b.c", server.feedback.get(0).get("contact"));
    }

    // ---- web pages ----

    @Test
    public void webViewShowsTheGivenUrlAndTitle() {
        // The page arrives as a Bundle under the extra key "bundle", holding url and title. The
        // screen shows the title, and its web view loads the url.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://example.com/privacy.html");
        bundle.putString("title", "隐私政策");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("bundle", bundle);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", text(web, R.id.webview_toolbar_title));
        assertEquals("https://example.com/privacy.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    // ---- the login screen's third-party buttons ----

    @Test
    public void loginScreenReportsNoWeChatAndLogsInWithQq() throws Exception {
        // On the login screen the WeChat button only shows a toast. A QQ result signs in a new
        // account carrying the QQ nickname, stores the open id and opens the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login_wechat);
        awaitToast("您还未安装微信客户端");

        login.onActivityResult(11101, Activity.RESULT_OK, qqResult("qq-9", "小蓝"));
        until("QQ login", login::isFinishing);
        assertEquals("qq-9", prefs().getString("qqOpenId", null));
        assertEquals("小蓝", server.accounts.get(prefs().getInt("userId", 0)).qqNickName);
        assertStarted(login, MainActivity.class);
    }
}
