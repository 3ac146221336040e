package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

public class AccountManagerTest extends ServerTest {

    /** Waits for the toast that the manager posts from its network thread. */
    String latestToast() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
            Thread.sleep(25);
        }
        return null;
    }

    CompletableFuture<String> phoneCallback() {
        CompletableFuture<String> done = new CompletableFuture<>();
        accounts.setPhoneCallback(new AccountManager.PhoneCallback() {
            @Override
            public void onPhoneChanged(String newPhone) {
                done.complete("changed " + newPhone);
            }

            @Override
            public void onPhoneBound(String newPhone) {
                done.complete("bound " + newPhone);
            }
        });
        return done;
    }

    CompletableFuture<String> accountUpdateCallback() {
        CompletableFuture<String> done = new CompletableFuture<>();
        accounts.setAccountUpdateCallback(new AccountManager.AccountUpdateCallback() {
            @Override
            public void onPasswordChanged() {
                done.complete("password");
            }

            @Override
            public void onEmailBound(String newEmail) {
                done.complete(newEmail);
            }
        });
        return done;
    }

    @Test
    public void smsLoginThenBindEmailChangePasswordAndChangePhone() throws Exception {
        Object[] user = login("13800000000", "code", smsCode("13800000000"));
        assertEquals("13800000000", user[3]);
        int userId = (int) user[2];
        String tokenName = (String) user[0], token = (String) user[1];

        CompletableFuture<String> email = accountUpdateCallback();
        accounts.bindEmail(userId, "me@b.c", "secret1", tokenName, token);
        assertEquals("me@b.c", await(email));

        CompletableFuture<String> password = accountUpdateCallback();
        accounts.changePassword(userId, "secret1", "secret2", tokenName, token);
        assertEquals("password", await(password));
        assertEquals(userId, login("me@b.c", "password", "secret2")[2]);

        String code = smsCode("13900000000");
        CompletableFuture<String> phone = phoneCallback();
        accounts.changePhone(userId, "13900000000", "13800000000", code, tokenName, token);
        assertEquals("changed 13900000000", await(phone));
        assertEquals(userId, login("13900000000", "code", smsCode("13900000000"))[2]);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersLog() throws Exception {
        login("me@b.c", "password", "secret1");
        CompletableFuture<Boolean> existing = new CompletableFuture<>();
        accounts.setLoginCallback(new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone, String email,
                                   String wxNickName, String qqNickName, String wxOpenId, String qqOpenId) {
                existing.completeExceptionally(new AssertionError("logged in"));
            }

            @Override
            public void onNewUser() {
                existing.complete(false);
            }

            @Override
            public void onExistingUser() {
                existing.complete(true);
            }
        });
        accounts.checkNewUser("me@b.c");
        assertTrue(await(existing));

        accounts.login("me@b.c", "password", "wrong");
        assertEquals("邮箱或密码错误", latestToast());
    }

    @Test
    public void bindPhoneAndThirdPartyThenUnbindAndCancel() throws Exception {
        Object[] user = login("qq-open-id", "qq", "小明");
        int userId = (int) user[2];
        String tokenName = (String) user[0], token = (String) user[1];
        assertEquals("小明", user[5]);

        accounts.unbindThirdParty(userId, "qq", tokenName, token);
        assertEquals("最后一个登录方式，请绑定其他登录方式再尝试解除绑定", latestToast());

        String code = smsCode("13700000000");
        CompletableFuture<String> phone = phoneCallback();
        accounts.bindPhone(userId, "13700000000", code, tokenName, token);
        assertEquals("bound 13700000000", await(phone));

        CompletableFuture<String> unbound = new CompletableFuture<>();
        accounts.setBindTypeCallback(unbound::complete);
        accounts.unbindThirdParty(userId, "qq", tokenName, token);
        assertEquals("qq", await(unbound));
        assertNull(server.accounts.get(userId).qqOpenId);

        CompletableFuture<String> bound = new CompletableFuture<>();
        accounts.setThirdPartyBindCallback(bound::complete);
        accounts.bindThirdParty(userId, "", "qq-open-id", "小明", "qq", tokenName, token);
        assertEquals("小明", await(bound));

        CompletableFuture<Boolean> cancelled = new CompletableFuture<>();
        accounts.setUnregisterCallback(() -> cancelled.complete(true));
        accounts.cancelAccount(userId, "telephone", "13700000000", smsCode("13700000000"), tokenName, token);
        assertTrue(await(cancelled));
        assertFalse(server.accounts.containsKey(userId));
    }

    @Test
    public void feedbackIsSentWithAndWithoutAnImage() throws Exception {
        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        accounts.setFeedbackCallback(() -> sent.complete(true));
        accounts.submitFeedback(3, "很好用", "me@b.c", "");
        assertTrue(await(sent));
        assertEquals("很好用", server.feedback.get(0).get("reportContent"));

        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        CompletableFuture<Boolean> sentWithImage = new CompletableFuture<>();
        accounts.setFeedbackCallback(() -> sentWithImage.complete(true));
        accounts.submitFeedback(3, "截图", "me@b.c", image.getPath());
        assertTrue(await(sentWithImage));
        assertEquals("截图", server.feedback.get(1).get("reportContent"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) server.feedback.get(1).get("reportedImg"));
    }
}
