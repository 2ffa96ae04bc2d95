/*
 * Checks sign-in and HttpRequest failures against the stub backend. The login test loads device
 * data through AppDataLoader before signing in, then compares the account the backend stored. The
 * failure test uses Replies, which records answers in arrival order and waits for the n-th.
 */
package com.welsalin.jbp.net;

import com.qmsw.stub.BackendEndpoint;
import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.AppDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameApiTest {

    /** Collects what each call answers: the body on success, "code message" on failure. */
    static class Replies implements ResultCallback<String> {
        final List<String> got = new ArrayList<>();

        public void onSuccess(String result, String message) {
            got.add(result);
        }

        public void onFailure(int errCode, String message) {
            got.add(errCode + " " + message);
        }

        String await(int count) throws InterruptedException {
            Backend.await(() -> got.size() >= count);
            // count is 1-based: await(2) waits until two answers have arrived, then returns
            // got.get(1).
            return got.get(count - 1);
        }
    }

    @Test
    public void loginSendsDeviceAndAppsAndTheAnsweredAccountIsStored() throws Exception {
        StubServer server = Backend.server();
        // Loaded before sign-in, so the device info sent can be compared with the stored account.
        AppDataLoader.getInstance().load(MainApplication.getContext());
        String userId = Backend.signIn("wx-login");

        BackendEndpoint.Account account = server.backend().account(userId);
        // The backend names a new account with a fixed prefix plus its user id.
        assertEquals("用户" + userId, account.name);
        assertEquals(AppDataLoader.getInstance().getDeviceInfo(), account.deviceInfo);
        assertTrue(account.deviceInfo.contains("\"packageName\":\"com.qmsw.app\""));
        // Nothing is installed under Robolectric, so the first listed schemes read no.
        assertTrue(account.installedApps.startsWith("weixin=no;mqq=no;alipays=no;"));
        // The same WeChat user signs in to the same account.
        assertEquals(userId, Backend.signIn("wx-login"));
    }

    @Test
    public void failuresReportTheHttpStatusOr1003() throws Exception {
        StubServer server = Backend.server();
        Replies replies = new Replies();
        new HttpRequest(server.baseUrl() + "/api/99").post(replies);
        // An unknown API path fails with the HTTP status code and reason phrase.
        assertEquals("404 Not Found", replies.await(1));
        // Nothing answers on port 1, so there is no HTTP status and the failure comes back as 1003
        // plus a message.
        new HttpRequest("http://127.0.0.1:1/api/1").get(replies);
        assertTrue(replies.await(2).startsWith("1003 "));
    }
}
