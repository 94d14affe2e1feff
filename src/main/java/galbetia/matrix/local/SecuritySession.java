/*
 * Frames DeviceMessages for sending and unframes received ones. A frame is a 4-byte header
 * followed by the body. The header holds a big-endian 16-bit body length, the security type byte
 * and a reserved zero byte. The body is AES-encrypted with the session key when one is given and
 * left plain when the key is null. Decoding ignores the type byte, so the caller's key alone
 * decides whether decryption runs.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixError;
import galbetia.matrix.util.AesUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class SecuritySession {
    public static final byte SECURITY_TYPE_NONE = 0;
    public static final byte SECURITY_TYPE_RSA = 1;
    public static final byte SECURITY_TYPE_AES = 2;

    private final byte reserved;
    private final byte secType;
    private String aesKey;

    public SecuritySession(String aesKey) {
        this.reserved = 0;
        // The type comes from the key alone: null gives SECURITY_TYPE_NONE, and any key gives
        // SECURITY_TYPE_AES.
        this.secType = aesKey == null ? SECURITY_TYPE_NONE : SECURITY_TYPE_AES;
        this.aesKey = aesKey;
    }

    public byte[] encrypt(DeviceMessage message) throws GeneralSecurityException {
        byte[] body = message.toBytes();
        if (aesKey != null) {
            body = AesUtil.encrypt(body, aesKey.getBytes());
        }
        // The four extra bytes hold the header; the length written is the body size after
        // encryption.
        return ByteBuffer.allocate(body.length + 4)
                .putShort((short) body.length)
                .put(secType)
                .put(reserved)
                .put(body)
                .array();
    }

    public DeviceMessage decrypt(byte[] data) throws GeneralSecurityException, MatrixError {
        return decrypt(data, aesKey);
    }

    public static DeviceMessage decrypt(byte[] data, String aesKey) throws GeneralSecurityException, MatrixError {
        if (data == null || data.length < 4) {
            throw new GeneralSecurityException("Invalid message length");
        }
        // The length is read as unsigned, so it runs from 0 to 65535, and bytes after the body are
        // ignored. For example, a 10-byte frame allows a size up to 6, and 7 is rejected.
        int size = ByteBuffer.wrap(data).getShort() & 0xFFFF;
        if (size > data.length - 4) {
            throw new GeneralSecurityException("Invalid message length");
        }
        byte[] body = ByteBuffer.allocate(size).put(data, 4, size).array();
        if (aesKey != null) {
            body = AesUtil.decrypt(body, aesKey.getBytes());
        }
        return DeviceMessage.fromBytes(body);
    }

    public DeviceMessage decrypt(InputStream input) throws IOException, GeneralSecurityException, MatrixError {
        DataInputStream dataInput = new DataInputStream(input);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // readFully blocks until all four header bytes, and then the whole body, have arrived; it
        // throws EOFException if the stream ends first.
        dataInput.readFully(buffer.array());
        int size = buffer.getShort() & 0xFFFF;
        byte[] body = new byte[size];
        dataInput.readFully(body);
        if (aesKey != null) {
            body = AesUtil.decrypt(body, aesKey.getBytes());
        }
        return DeviceMessage.fromBytes(body);
    }
}
