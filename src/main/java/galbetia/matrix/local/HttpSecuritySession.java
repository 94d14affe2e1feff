/*
 * Frames a device message as a version byte of 1, the message code, a CRC-16 of the content and
 * then the content. The whole frame is AES-encrypted when a key was given and left plain
 * otherwise. decrypt reverses this and rejects frames whose CRC does not match.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixError;
import galbetia.matrix.util.AesUtil;
import galbetia.matrix.util.Crc16Util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class HttpSecuritySession {
    private final String aesKey;

    public HttpSecuritySession(String aesKey) {
        this.aesKey = aesKey;
    }

    public byte[] encrypt(DeviceMessage message)
            throws GeneralSecurityException {
        byte[] temp;
        byte[] contents = message.getContent();
        // The header is four bytes, so a 10-byte content gives a 14-byte frame before encryption.
        temp = ByteBuffer
                .allocate(4 + contents.length)
                .put((byte) 1)
                .put((byte) message.code)
                .putShort((short) Crc16Util.GetCrc16(contents, contents.length))
                .put(contents)
                .array();

        return aesKey != null ? AesUtil.encrypt(temp, aesKey.getBytes()) : temp;
    }

    public DeviceMessage decrypt(byte[] data)
            throws GeneralSecurityException, MatrixError {
        if (aesKey != null)
            data = AesUtil.decrypt(data, aesKey.getBytes());

        int contentLength, crc16;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.get(); // skip the version byte
        byte code = buffer.get();
        crc16 = buffer.getShort() & 0xFFFF;
        // Everything after the 4-byte header is content, and the code is masked to 0..255 when the
        // message is rebuilt.
        contentLength = data.length - 4;
        byte[] content = ByteBuffer.allocate(contentLength).put(data, 4, contentLength).array();
        if (Crc16Util.GetCrc16(content, content.length) != crc16)
            throw new MatrixError(MatrixError.CODE_LOCAL, "Local message fail CRC check");
        return new DeviceMessage(code & 0xff, content);
    }

}
