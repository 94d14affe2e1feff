package galbetia.matrix.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import galbetia.matrix.MatrixError;

import android.app.Application;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric, so that the https server and HttpsURLConnection use the same TLS provider whatever
 * test ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {
    private static final MatrixService SERVICE = new MatrixService("zc-test", 1);
    private static final String ACK = MatrixHeader.MSG_ACK;
    private LoopbackServer server;

    @After
    public void stop() {
        server.stop();
    }

    private HttpHelper helper(boolean useConnection) throws Exception {
        server = new LoopbackServer(useConnection);
        final String base = server.baseUrl();
        MatrixCore.sConfiguration = new MatrixConfiguration("caldelio", 5655, 1, 0) {
            @Override
            public String getRouterAddress() {
                return base;
            }
        };
        return HttpHelper.of(useConnection, null);
    }

    private static StringRequest text() {
        return new StringRequest(new ServiceApi("echo"), null, Collections.<String, Object>singletonMap("a", 1));
    }

    private static BinaryRequest binary() {
        return new BinaryRequest(new ServiceApi("raw"), null, Collections.<String, Object>singletonMap("id", "F4"), new byte[]{1, 2});
    }

    private static void assertFails(int code, HttpHelper helper) {
        try {
            helper.commit(SERVICE, text());
            fail();
        } catch (MatrixError e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    private static void assertAsyncFails(int code, HttpHelper helper) throws Exception {
        LoopbackServer.Outcome<String> outcome = new LoopbackServer.Outcome<>();
        helper.commitAsync(SERVICE, text(), outcome);
        try {
            outcome.get();
            fail();
        } catch (MatrixError e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    private static void assertBinaryFails(int code, HttpHelper helper) throws Exception {
        LoopbackServer.Outcome<byte[]> outcome = new LoopbackServer.Outcome<>();
        helper.commitAsync(SERVICE, binary(), outcome);
        try {
            outcome.get();
            fail();
        } catch (MatrixError e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void requestHelperNeedsTheAckAndAnExactTextTypeAndReadsErrorBodies() throws Exception {
        HttpHelper helper = helper(false);
        server.reply(200, ACK, MatrixHeader.TYPE_ZC_OBJECT, "{\"b\":2}");
        assertEquals("{\"b\":2}", helper.commit(SERVICE, text()));
        LoopbackServer.Exchange sent = server.takeRequest();
        assertEquals("/zc-test/v1/echo", sent.path);
        assertEquals("{\"a\":1}", new String(sent.body));
        assertEquals(MatrixHeader.TYPE_ZC_OBJECT, sent.header("Content-Type"));

        server.reply(200, ACK, MatrixHeader.TYPE_JSON, "ok");
        assertEquals("ok", helper.commit(SERVICE, text()));
        server.reply(200, ACK, MatrixHeader.TYPE_TEXT_JSON, "ok");
        assertEquals("ok", helper.commit(SERVICE, text()));
        server.reply(200, ACK, "text/plain", "ok");
        assertFails(1999, helper);
        // Without the ack the body is the error, whatever the status.
        server.reply(200, null, MatrixHeader.TYPE_ZC_OBJECT, "{\"errorCode\":3001,\"error\":\"bad\"}");
        try {
            helper.commit(SERVICE, text());
            fail();
        } catch (MatrixError e) {
            assertEquals(3001, e.getErrorCode());
            assertEquals("bad", e.getMessage());
        }
    }

    @Test
    public void requestHelperHandsEveryBrokenReplyToTheCallbackAsAnError() throws Exception {
        HttpHelper helper = helper(false);
        server.reply(200, ACK, null, "ok");
        assertAsyncFails(1999, helper);
        // A proxy's error without a body keeps its status.
        server.reply(502, null, null, "");
        assertAsyncFails(502, helper);
        server.replyCut(200, ACK, MatrixHeader.TYPE_ZC_OBJECT, "{\"b\":2}");
        assertAsyncFails(1999, helper);
        server.replyCut(200, ACK, MatrixHeader.TYPE_STREAM, "\u0003");
        assertBinaryFails(1999, helper);
    }

    @Test
    public void requestHelperSendsBytesWithQueryParamsAndTakesOnlyStreams() throws Exception {
        HttpHelper helper = helper(false);
        server.reply(200, ACK, MatrixHeader.TYPE_STREAM, "\u0003");
        LoopbackServer.Outcome<byte[]> outcome = new LoopbackServer.Outcome<>();
        helper.commitAsync(SERVICE, binary(), outcome);
        assertArrayEquals(new byte[]{3}, outcome.get());
        LoopbackServer.Exchange sent = server.takeRequest();
        assertEquals("id=F4", sent.query);
        assertArrayEquals(new byte[]{1, 2}, sent.body);
        assertEquals(MatrixHeader.TYPE_STREAM, sent.header("Content-Type"));

        server.reply(200, ACK, MatrixHeader.TYPE_ZC_OBJECT, "x");
        assertBinaryFails(1999, helper);
    }

    @Test
    public void connectionHelperAlsoTakesTextJsonAndZcObjectBytesButFailsOnHttpErrors() throws Exception {
        HttpHelper helper = helper(true);
        server.reply(200, ACK, MatrixHeader.TYPE_TEXT_JSON, "ok");
        assertEquals("ok", helper.commit(SERVICE, text()));
        server.reply(200, ACK, MatrixHeader.TYPE_ZC_OBJECT, "\u0003");
        LoopbackServer.Outcome<byte[]> outcome = new LoopbackServer.Outcome<>();
        helper.commitAsync(SERVICE, binary(), outcome);
        assertArrayEquals(new byte[]{3}, outcome.get());

        server.reply(200, ACK, "text/plain", "ok");
        assertFails(1999, helper);
        server.reply(200, null, MatrixHeader.TYPE_ZC_OBJECT, "{\"errorCode\":3001,\"error\":\"bad\"}");
        assertFails(3001, helper);
        server.reply(502, null, MatrixHeader.TYPE_ZC_OBJECT, "{\"errorCode\":3001}");
        assertFails(502, helper);
    }
}
