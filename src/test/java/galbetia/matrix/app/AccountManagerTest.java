/*
 * Checks that a login keeps a session that signs later requests, and that logout removes that
 * signing. Each test gets a fresh LoopbackServer and a Matrix.init whose configuration returns the
 * server's base URL as the router address. Replies are queued with reply before each call, and
 * takeRequest then gives back the request the SDK sent so its path and headers can be checked.
 */
package galbetia.matrix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galbetia.matrix.model.User;
import galbetia.matrix.service.LoopbackServer;
import galbetia.matrix.service.MatrixConfiguration;
import galbetia.matrix.service.MatrixHeader;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {
    /**
     * Created fresh in init for each test and stopped in stop.
     */
    private LoopbackServer server;

    @Before
    public void init() throws Exception {
        server = new LoopbackServer(false);
        final String base = server.baseUrl();
        Matrix.init(RuntimeEnvironment.getApplication(), new MatrixConfiguration("caldelio", 5655, 1, 0) {
            @Override
            public String getRouterAddress() {
                return base;
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Queues an ack with exist true, runs checkAccountExist and returns the request it sent, so
     * the headers can be checked in either login state.
     */
    private LoopbackServer.Exchange checkAccount() throws Exception {
        server.reply(200, MatrixHeader.MSG_ACK, MatrixHeader.TYPE_ZC_OBJECT, "{\"exist\":true}");
        LoopbackServer.Outcome<Boolean> exists = new LoopbackServer.Outcome<>();
        Matrix.accountManager().checkAccountExist("13800000000", exists);
        assertTrue(exists.get());
        return server.takeRequest();
    }

    @Test
    public void loginKeepsTheSessionThatSignsLaterRequestsAndLogoutClearsIt() throws Exception {
        AccountManager accounts = Matrix.accountManager();
        server.reply(200, MatrixHeader.MSG_ACK, MatrixHeader.TYPE_ZC_OBJECT,
                "{\"userId\":7,\"nickName\":\"小明\",\"accessToken\":\"tok\",\"refreshToken\":\"ref\"}");
        LoopbackServer.Outcome<User> login = new LoopbackServer.Outcome<>();
        accounts.login("13800000000", "pw", login);
        // get waits for the login callback and gives the parsed user.
        assertEquals(7, login.get().userId);
        LoopbackServer.Exchange sent = server.takeRequest();
        assertEquals("/zc-account/v1/login", sent.path);
        assertEquals("caldelio", sent.header(MatrixHeader.KEY_MAJOR_DOMAIN));
        // The login request itself is sent without a user signature.
        assertNull(sent.header(MatrixHeader.KEY_USER_SIGNATURE));
        assertTrue(accounts.isLogin());

        sent = checkAccount();
        assertEquals("7", sent.header(MatrixHeader.KEY_USER_ID));
        String signed = sent.header(MatrixHeader.KEY_TIMEOUT) + sent.header(MatrixHeader.KEY_TIMESTAMP)
                + sent.header(MatrixHeader.KEY_NONCE);
        // The signature is worked out again here: the timeout, timestamp and nonce headers are
        // joined, the access token "tok" is appended, and the SHA-1 digest is compared as
        // lower-case hex.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((signed + "tok").getBytes(StandardCharsets.UTF_8));
        assertEquals(ByteString.of(digest).hex(), sent.header(MatrixHeader.KEY_USER_SIGNATURE));

        accounts.logout();
        assertFalse(accounts.isLogin());
        sent = checkAccount();
        // After logout neither the user id nor the signature is sent.
        assertNull(sent.header(MatrixHeader.KEY_USER_ID));
        assertNull(sent.header(MatrixHeader.KEY_USER_SIGNATURE));
    }
}
