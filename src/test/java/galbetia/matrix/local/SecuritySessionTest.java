package galbetia.matrix.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import galbetia.matrix.DeviceMessage;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class SecuritySessionTest {
    private static final String KEY = "0000F4CFA27E4CF0";

    @Test
    public void aKeyedFrameIsAesTypeWithAPaddedBodyThatOnlyTheSameKeyOpens() throws Exception {
        DeviceMessage message = new DeviceMessage(65, new byte[]{1, 2, 3});
        byte[] frame = new SecuritySession(KEY).encrypt(message);
        int size = ByteBuffer.wrap(frame).getShort();
        assertEquals(frame.length - 4, size);
        assertEquals(16, size);
        assertEquals(SecuritySession.SECURITY_TYPE_AES, frame[2]);
        assertArrayEquals(new byte[]{1, 2, 3}, SecuritySession.decrypt(frame, KEY).getContent());
        try {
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
        assertArrayEquals(message.toBytes(), Arrays.copyOfRange(frame, 4, frame.length));
    }
}
