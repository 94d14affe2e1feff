/*
 * Tests the local-network frame layer and LocalDeviceManager. A SecuritySession frame has a 4-byte
 * head: a big-endian body length, then the security type at offset 2. With a key, the body is an
 * AES body padded to 16 bytes. Without a key, the body is the plain message bytes. The UDP test
 * runs a loopback device thread that answers one request twice, and the push test sends frames to
 * port 8690, where the manager's receiver listens. Robolectric supplies the shadowed Wi-Fi state
 * that the manager checks.
 */
package galbetia.matrix.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixMessage;
import galbetia.matrix.service.LoopbackServer.Outcome;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Robolectric for LocalDeviceManager's handler threads and the Wi-Fi check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecuritySessionTest {
    /**
     * Hex-text key handed both to SecuritySession's constructor and to decrypt; the wrong key
     * tried in the first test differs only in its first four characters.
     */
    private static final String KEY = "0000F4CFA27E4CF0";

    @Test
    public void aKeyedFrameIsAesTypeWithAPaddedBodyThatOnlyTheSameKeyOpens() throws Exception {
        DeviceMessage message = new DeviceMessage(65, new byte[]{1, 2, 3});
        byte[] frame = new SecuritySession(KEY).encrypt(message);
        int size = ByteBuffer.wrap(frame).getShort();
        // The size field counts the body only, so the frame is 4 bytes longer; a 3-byte content
        // comes out as a 16-byte body when a key is set.
        assertEquals(frame.length - 4, size);
        assertEquals(16, size);
        assertEquals(SecuritySession.SECURITY_TYPE_AES, frame[2]);
        assertArrayEquals(new byte[]{1, 2, 3}, SecuritySession.decrypt(frame, KEY).getContent());
        try {
            // A key that differs only in its first four characters must make decrypt throw
            // GeneralSecurityException instead of returning content.
            SecuritySession.decrypt(frame, "1111F4CFA27E4CF0");
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void withoutAKeyTheBodyIsThePlainMessage() throws Exception {
        DeviceMessage message = new DeviceMessage(65, new byte[]{1, 2, 3});
        byte[] frame = new SecuritySession(null).encrypt(message);
        assertEquals(SecuritySession.SECURITY_TYPE_NONE, frame[2]);
        // With a null key, everything after the 4-byte head is exactly message.toBytes().
        assertArrayEquals(message.toBytes(), Arrays.copyOfRange(frame, 4, frame.length));
    }

    /** A device that answers the first request with a stale reply (message id one less), then the real one. */
    private static DatagramSocket device() throws Exception {
        // Binds the port the manager sends requests to before device() returns, so the test's
        // request cannot arrive before anyone listens.
        final DatagramSocket device = new DatagramSocket(LocalDeviceManager.DEVICE__UC_SECURE_RECEIVER, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                DatagramPacket request = new DatagramPacket(new byte[512], 512);
                device.receive(request);
                // Only the received length is decrypted, not the whole 512-byte buffer; the null
                // key matches the unkeyed request the test sends.
                byte msgId = SecuritySession.decrypt(Arrays.copyOf(request.getData(), request.getLength()), null).msgId;
                // Byte arithmetic wraps, so id 7 sends 6 then 7, and id 0 would send -1 then 0;
                // each reply's content is its own id, which shows which reply the caller kept.
                for (byte id : new byte[]{(byte) (msgId - 1), msgId}) {
                    byte[] reply = new SecuritySession(null).encrypt(new DeviceMessage((byte) 0, 66, id, null, new byte[]{id}));
                    device.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }).start();
        return device;
    }

    @Test
    public void aLocalRequestGetsOneOutcomeAndTheReplyWithItsOwnMessageId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // LocalDeviceManager reads this static context; the shadowed active network is a connected
        // Wi-Fi one so the Wi-Fi check passes.
        MatrixLocal.appContext = context;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocalDeviceManager manager = new LocalDeviceManager();
        // Secure mode without a stored token: one error, and nothing is sent.
        final AtomicInteger outcomes = new AtomicInteger();
        // SECURITY_DYNAMIC with no token stored for this device is what makes the send fail before
        // any packet goes out.
        LocalDevice secure = new LocalDevice("127.0.0.1", 1, 2, "F4CFA27E4CF0", LocalDevice.PROTOCOL_UDP, LocalDevice.SECURITY_DYNAMIC, 0);
        // Only error is overridden; counting calls catches the error being reported more than
        // once.
        manager.sendDevice(secure, new MatrixMessage(65, new byte[]{1}), 300, new Outcome<MatrixMessage>() {
            @Override
            public void error(MatrixError e) {
                outcomes.incrementAndGet();
            }
        });
        // Waits well past the 300 timeout so that a late second callback would also be counted.
        Thread.sleep(1000);
        assertEquals(1, outcomes.get());

        try (DatagramSocket device = device()) {
            Outcome<DeviceMessage> reply = new Outcome<>();
            // Message id 7 with no key, a 2000 timeout and the mobile receiver port; the device
            // thread answers first with id 6, then with id 7.
            manager.sendDeviceByUdp("127.0.0.1", new DeviceMessage((byte) 0, 65, (byte) 7, null, new byte[]{1}), null, 2000,
                    LocalDeviceManager.MOBILE__UC_SECURE_RECEIVER, reply);
            // Content {7} means the stale id-6 reply was passed over and the reply matching the
            // request's id was delivered.
            assertArrayEquals(new byte[]{7}, reply.get().getContent());
        }
    }

    @Test
    public void aPushAfterABrokenOneStillReachesTheReceiver() throws Exception {
        final List<String> pushes = new CopyOnWriteArrayList<>();
        LocalDeviceManager manager = new LocalDeviceManager();
        // String.trim drops characters at or below a space, such as a zero byte after the name;
        // each entry is the name, a colon and the first content byte.
        LocalDeviceManager.DataReceiver receiver = (subDomainId, deviceId, content) -> pushes.add(deviceId.trim() + ":" + content.getContent()[0]);
        manager.registerLocalDataReceiver(receiver);
        // The device head (16 bytes: address, ids, the name "F4C" and its length byte), then the pushed byte.
        byte[] head = {127, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 'F', '4', 'C', 0};
        // A 17-byte content: the 16-byte head followed by the pushed byte 5, expected to be
        // recorded as "F4C:5".
        byte[] push = new SecuritySession(null).encrypt(new DeviceMessage(200, ByteBuffer.allocate(17).put(head).put((byte) 5).array()));
        // A push whose content is one byte, too short for a device head; the manager has to
        // survive it and keep listening.
        byte[] broken = new SecuritySession(null).encrypt(new DeviceMessage(200, new byte[]{1}));
        int afterBroken = 0;
        try (DatagramSocket device = new DatagramSocket()) {
            // The first push is sent until the manager listens; the last one must still arrive.
            for (byte[] frame : new byte[][]{push, broken, push}) {
                // Holds the count from before each frame, so after the loop it is the count from
                // before the final push.
                afterBroken = pushes.size();
                // A push is resent every 100 ms, up to 30 times, until the receiver records it,
                // since the manager may not be listening yet; the broken frame is sent once, as it
                // records nothing.
                for (int i = 0; i < (frame == push ? 30 : 1) && pushes.size() == afterBroken; i++) {
                    device.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 8690));
                    Thread.sleep(100);
                }
            }
        } finally {
            // Unregistering in finally keeps this receiver from outliving the test even when
            // sending fails.
            manager.unregisterLocalDataReceiver(receiver);
        }
        assertTrue(pushes.size() > afterBroken);
        // The entry at afterBroken is the first one recorded after the broken frame, so it must
        // come from the final push.
        assertEquals("F4C:5", pushes.get(afterBroken));
    }
}
