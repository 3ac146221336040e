/*
 * Runs AccountManager against the local server that ServerTest starts. One test logs in, checks
 * that the address now counts as an existing user, and then expects a wrong password to be
 * reported as a toast. The other sends feedback with an image file and reads the text and bytes
 * the server received. AccountManager answers through callbacks on its own thread, so each
 * callback completes a CompletableFuture that await waits for.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        // Up to 200 rounds of 25 ms, about 5 s: each round runs the main looper so a toast posted
        // from the network thread is shown; null if none comes.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersLog() throws Exception {
        // The login first creates the account, so checkNewUser below is asked about a known
        // address.
        login("me@b.c", "password", "secret1");
        CompletableFuture<Boolean> existing = new CompletableFuture<>();
        accounts.setLoginCallback(new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone, String email,
                                   String wxNickName, String qqNickName, String wxOpenId, String qqOpenId) {
                // A login reported here fails the wait instead of completing it.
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
        // The failed login is checked only through the toast text.
        assertEquals("邮箱或密码错误", latestToast());
    }

    @Test
    /** No screen attaches an image (the feedback screen sends the text only); the manager can. */
    public void feedbackIsSentWithAnImage() throws Exception {
        File image = File.createTempFile("shot", ".png");
        // The three bytes are compared byte for byte with what the server stored.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        CompletableFuture<Boolean> sentWithImage = new CompletableFuture<>();
        accounts.setFeedbackCallback(() -> sentWithImage.complete(true));
        accounts.submitFeedback(3, "截图", "me@b.c", image.getPath());
        assertTrue(await(sentWithImage));
        // The server keeps each feedback submission as a map of its fields.
        assertEquals("截图", server.feedback.get(0).get("reportContent"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) server.feedback.get(0).get("reportedImg"));
    }
}
