/*
 * Base for tests that need the server: before each test it starts a TaskServer on the port of
 * TaskStatus.BASE_URL and resets the AccountManager singleton, and after each test it stops the
 * server. The helpers turn AccountManager's callbacks into blocking calls that wait at most 10 s.
 * signIn also stores the login in shared preferences.
 */
package unnamed;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import server.TaskServer;

/** Starts the server replacement for each test and logs in through AccountManager. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected TaskServer server;
    protected AccountManager accounts;

    @Before
    public void startServer() throws Exception {
        // The port comes from the base URL the client uses, so its requests reach this server.
        server = new TaskServer().start(URI.create(TaskStatus.BASE_URL).getPort());
        // The singleton is reset before getInstance, so no callback or login state carries over
        // from an earlier test.
        AccountManager.resetInstance();
        accounts = AccountManager.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T> T await(CompletableFuture<T> future) throws Exception {
        // A callback that never arrives makes get throw a TimeoutException after 10 s, which fails
        // the test.
        return future.get(10, TimeUnit.SECONDS);
    }

    /** Logs in and answers {tokenName, tokenValue, userId}. */
    protected Object[] login(String first, String type, String second) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // This replaces any earlier login callback; the new-user and existing-user answers are
        // ignored here.
        accounts.setLoginCallback(new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn(String tokenName, String tokenValue, int userId, String telephone, String email,
                                   String wxNickName, String qqNickName, String wxOpenId, String qqOpenId) {
                done.complete(new Object[]{tokenName, tokenValue, userId});
            }

            @Override
            public void onNewUser() {
            }

            @Override
            public void onExistingUser() {
            }
        });
        accounts.login(first, type, second);
        return await(done);
    }

    /** Logs in at the server and keeps the login in login_info as the login screen does. */
    protected TaskServer.Account signIn(String first, String type, String second) throws Exception {
        Object[] user = login(first, type, second);
        // The server's record for the returned user id fills the stored fields.
        TaskServer.Account a = server.accounts.get((Integer) user[2]);
        // clear() first drops keys from an earlier sign-in; commit() writes at once, before the
        // test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().clear()
                .putString("tokenName", (String) user[0]).putString("tokenValue", (String) user[1])
                .putInt("userId", a.userId).putString("telephone", a.telephone).putString("email", a.email)
                .putString("wxNickName", a.wxNickName).putString("qqNickName", a.qqNickName)
                .putString("wxOpenId", a.wxOpenId).putString("qqOpenId", a.qqOpenId).commit();
        return a;
    }

    /** Asks for an SMS code and reads what the server "sent". */
    protected String smsCode(String telephone) throws Exception {
        // The old code is removed so the loop waits for a new one.
        server.smsCodes.remove(telephone);
        accounts.sendSmsCode(telephone);
        // Up to 100 rounds of 50 ms, about 5 s; null is returned if no code arrives.
        for (int i = 0; i < 100 && !server.smsCodes.containsKey(telephone); i++) {
            Thread.sleep(50);
        }
        return server.smsCodes.get(telephone);
    }
}
