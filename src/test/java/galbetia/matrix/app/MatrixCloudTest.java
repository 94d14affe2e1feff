/*
 * Runs the SDK as the app configures it against servers in the test. StandInServer answers the
 * cloud and region hosts, Hosts pairs hosts, and a local Gateway socket speaks the WebSocket
 * channel. Tests register and log in through AccountManager and send host commands through
 * HostCommunicationManager. They idle the main looper by hand so that posted callbacks, renewals
 * and reconnects run. Each Outcome carries one asynchronous result: get returns it or throws the
 * call's MatrixError.
 */
package galbetia.matrix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import galbetia.matrix.MatrixError;
import galbetia.matrix.model.User;
import galbetia.matrix.service.Configuration;
import galbetia.matrix.service.MatrixConfiguration;
import galbetia.matrix.service.MatrixCore;
import galbetia.matrix.service.MatrixHeader;
import galbetia.matrix.service.LoopbackServer.Outcome;
import galbetia.matrix.subscription.DeviceTopic;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.caldelio.littlebabysitter.utils.HostCommunicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.Cloud;
import stubs.host.Hosts;
import stubs.server.StandInServer;

/** The app's SDK calls reach the Matrix cloud stand-in and its hosts (the app's Matrix.init in MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class MatrixCloudTest {

    @Before
    public void start() {
        // Runs before every test.
        StandInServer.start();
    }

    /** Registers an account with the verify code the cloud wrote to the log. */
    private static long register(String phone, String password) throws Exception {
        // Asks for a verify code, waits for it to be sent, then registers with the code the cloud
        // recorded for that phone and returns the new user id.
        Outcome<Void> sent = new Outcome<>();
        Matrix.accountManager().requireVerifyCode(phone, 2, sent);
        sent.get();
        Outcome<User> user = new Outcome<>();
        Matrix.accountManager().register(phone, null, password, Cloud.verifyCode(phone), "小明", user);
        return user.get().userId;
    }

    /**
     * Returns the Outcome without waiting, so the caller can call get or catch its error.
     */
    private static Outcome<User> login(String phone, String password) {
        Outcome<User> user = new Outcome<>();
        Matrix.accountManager().login(phone, password, user);
        return user;
    }

    @Test
    public void registeredAccountLogsInAndAWrongPasswordOrCodeIsRefused() throws Exception {
        Outcome<User> noCode = new Outcome<>();
        // "123" is not a code the cloud issued for this phone, so registration fails with the
        // message checked below.
        Matrix.accountManager().register("13900000001", null, "secret", "123", "小明", noCode);
        try {
            noCode.get();
            fail();
        } catch (MatrixError e) {
            assertEquals("验证码错误", e.getMessage());
        }
        long userId = register("13900000001", "secret");
        try {
            login("13900000001", "wrong").get();
            fail();
        } catch (MatrixError e) {
            // A wrong password fails with code 3503 and leaves the account logged out.
            assertEquals(3503, e.getErrorCode());
            assertFalse(Matrix.accountManager().isLogin());
        }
        assertEquals(userId, login("13900000001", "secret").get().userId);
        assertTrue(Matrix.accountManager().isLogin());
    }

    private static String send(String command, String hostId) throws Exception {
        // The callback writes into a one-element array that the polling loop below reads.
        final Object[] result = new Object[1];
        HostCommunicationManager.sendInstruction(command, hostId, new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void OnFailure(Throwable e) {
                result[0] = e;
            }
        });
        // Idles the main looper up to 500 times with 10 ms sleeps, about five seconds, so
        // callbacks posted to it can run. If nothing arrives the result is null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0] instanceof MatrixError ? "error " + ((MatrixError) result[0]).getErrorCode() : (String) result[0];
    }

    @Test
    public void controlCommandGetsTheHostsReplyAndAMissingHostAnError() throws Exception {
        register("13900000002", "secret");
        login("13900000002", "secret").get();
        Hosts.pair("A1B2C3D4E5F6", "0005", "00A1B2C3", "STUB00011234567800");
        // ZeroFireSwitchActivity: "7401" + key code + "00FFFFFF" + state; success is the head + "0000".
        assertEquals("74010000", send("740100A1B2C300FFFFFF01", "A1B2C3D4E5F6"));
        // The same command sent to a host id that was never paired fails with error 3602.
        assertEquals("error 3602", send("740100A1B2C300FFFFFF01", "000000000000"));
    }

    @Test
    public void regionLookupHandsAnErrorPageWithoutBodyToItsCallback() throws Exception {
        // The region router answers with status 502 and an empty text/html body.
        StandInServer.handle("lbrouter.region-service.example",
                exchange -> StandInServer.reply(exchange, 502, "text/html", new byte[0]));
        Outcome<String> region = new Outcome<>();
        // The callback gets a MatrixError whose code is the HTTP status.
        Matrix.configGlobal("caldelio", 1, "CN", region);
        try {
            region.get();
            fail();
        } catch (MatrixError e) {
            assertEquals(502, e.getErrorCode());
        }
    }

    /** Enabled twice, then disabled while its request is on the way: no renewal follows. */
    @Test
    public void fastReportRenewsNoMoreOnceDisabled() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The handler holds every router request on this latch for up to five seconds, so the
        // disable below happens while the enable request is still pending.
        CountDownLatch answer = new CountDownLatch(1);
        StandInServer.handle("router.galbetia.cn", exchange -> {
            requests.incrementAndGet();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().set(MatrixHeader.KEY_MSG_NAME, MatrixHeader.MSG_ACK);
            StandInServer.reply(exchange, 200, MatrixHeader.TYPE_ZC_OBJECT, "{}".getBytes());
        });
        try {
            DeviceDataManager manager = Matrix.deviceDataManager();
            Outcome<Void> enabled = new Outcome<>();
            manager.enableDeviceFastReport("2001", 7, 2, new Outcome<Void>());
            manager.enableDeviceFastReport("2001", 7, 2, enabled);
            // Idling the main looper lets the queued enable requests start.
            shadowOf(Looper.getMainLooper()).idle();
            manager.disableDeviceFastReport("2001", 7, new Outcome<Void>());
            answer.countDown();
            enabled.get();
            // The count is taken once the enable completes. Three rounds of 61 seconds of looper
            // time, with real sleeps for the network threads, must add no request.
            int sent = requests.get();
            for (int i = 0; i < 3; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            }
            Thread.sleep(300);
            assertEquals(sent, requests.get());
        } finally {
            // Runs even when an assertion fails, after this test replaced the router host's
            // handler.
            Cloud.register();
        }
    }

    /** A gateway on a plain socket: the WebSocket handshake, and short text frames each way. */
    private static final class Gateway implements AutoCloseable {
        /**
         * Bound to a free loopback port. peer and in hold the latest accepted connection and are
         * replaced on every accept.
         */
        final ServerSocket server;
        Socket peer;
        DataInputStream in;

        Gateway() throws IOException {
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        }

        /** Waits for the next connection, running the main looper, where reconnects are posted. */
        @SuppressWarnings("deprecation")
        boolean accept() throws Exception {
            // Each accept waits 100 ms and there are 50 tries, about five seconds. Between tries
            // the main looper is idled so a reconnect posted there can run. The result is false if
            // no connection came.
            server.setSoTimeout(100);
            for (int i = 0; i < 50; i++) {
                try {
                    peer = server.accept();
                } catch (SocketTimeoutException e) {
                    shadowOf(Looper.getMainLooper()).idle();
                    continue;
                }
                peer.setSoTimeout(5000);
                in = new DataInputStream(peer.getInputStream());
                String key = null;
                // Reads request lines up to the blank line that ends the headers.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.startsWith("Sec-WebSocket-Key:")) {
                        // "Sec-WebSocket-Key:" is 18 characters long, so the key starts right
                        // after it.
                        key = line.substring(18).trim();
                    }
                }
                // The accept value is the base64 SHA-1 of the key joined with the fixed WebSocket
                // GUID.
                byte[] accept = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
                peer.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes());
                return true;
            }
            return false;
        }

        /** Reads the next frame and answers it with this error code; gives the frame's name. */
        String answer(int errCode) throws IOException {
            // The first byte (FIN and opcode) is skipped. The low seven bits of the second give
            // the length, and 126 means a 16-bit length follows.
            in.readByte();
            int length = in.readByte() & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            }
            byte[] mask = new byte[4];
            byte[] text = new byte[length];
            // Client frames are masked: four mask bytes come before the payload, and each payload
            // byte is XORed with mask[i % 4].
            in.readFully(mask);
            in.readFully(text);
            for (int i = 0; i < length; i++) {
                text[i] ^= mask[i % 4];
            }
            JsonObject frame = JsonParser.parseString(new String(text)).getAsJsonObject();
            // The reply repeats the frame's seqId and name and adds the given errCode.
            byte[] reply = ("{\"seqId\":" + frame.get("seqId") + ",\"name\":" + frame.get("name") + ",\"errCode\":" + errCode + "}").getBytes();
            OutputStream out = peer.getOutputStream();
            // 0x81 is a final text frame. The single unmasked length byte means the reply must
            // stay under 126 bytes.
            out.write(0x81);
            out.write(reply.length);
            out.write(reply);
            out.flush();
            return frame.get("name").getAsString();
        }

        @Override
        public void close() throws IOException {
            // Only the listening socket is closed here, not the accepted peer.
            server.close();
        }
    }

    /** After its login reply is handled, the main looper runs on to the socket's next heartbeat. */
    private static void heartbeatTime() throws InterruptedException {
        // The sleep lets the login reply be handled, then two minutes of looper time bring on the
        // next heartbeat.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    @Test
    public void gatewaySocketLogsInAgainWithANewTokenAndComesBackWhenItDrops() throws Exception {
        register("13900000003", "secret");
        login("13900000003", "secret").get();
        try (Gateway gateway = new Gateway()) {
            // The configuration is swapped only while SocketManager is constructed and is restored
            // right after, so the gateway address is read at construction.
            Configuration app = MatrixCore.sConfiguration;
            MatrixCore.sConfiguration = new MatrixConfiguration("caldelio", 5655, 1, 0) {
                @Override
                public String getGatewayAddress() {
                    return "http://127.0.0.1:" + gateway.server.getLocalPort();
                }
            };
            SocketManager socket = new SocketManager();
            MatrixCore.sConfiguration = app;
            // Subscribing is what opens the connection to the gateway.
            socket.subscribe(DeviceTopic.property("2001", 7), new Outcome<Void>());
            assertTrue(gateway.accept());
            // An expired token: login again with a new one, then the waiting subscribe.
            assertEquals("loginWithSign", gateway.answer(3515));
            assertEquals("loginWithSign", gateway.answer(0));
            assertEquals("subscribe", gateway.answer(0));
            // The connection ends.
            gateway.peer.close();
            // After the peer closes, the socket reconnects and logs in again.
            assertTrue(gateway.accept());
            assertEquals("loginWithSign", gateway.answer(0));
            // The heartbeat is refused.
            heartbeatTime();
            // A heartbeat answered with errCode 1 is followed by a new connection and login.
            assertEquals("heartbeat", gateway.answer(1));
            assertTrue(gateway.accept());
            assertEquals("loginWithSign", gateway.answer(0));
            // Signed out, the heartbeat closes the socket; signed in again, a subscribe connects anew.
            Matrix.accountManager().logout();
            heartbeatTime();
            login("13900000003", "secret").get();
            socket.subscribe(DeviceTopic.property("2001", 7), new Outcome<Void>());
            // Once logged in again, a subscribe opens a fresh connection.
            assertTrue(gateway.accept());
        }
    }
}
