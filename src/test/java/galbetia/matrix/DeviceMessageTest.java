/*
 * Checks DeviceMessage's byte layout and its CRC check. A message is written with toBytes and read
 * back with fromBytes, and a changed content byte must make fromBytes throw a MatrixError.
 */
package galbetia.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import galbetia.matrix.util.Crc16Util;

import org.junit.Test;

public class DeviceMessageTest {

    @Test
    public void headerOptionsAndContentAreWrittenBigEndianAndReadBack() throws MatrixError {
        byte[] content = {10, 20, 30};
        DeviceMessage.Option option = new DeviceMessage.Option((short) 0x0102, new byte[]{9});
        byte[] bytes = new DeviceMessage((byte) 1, 200, (byte) 5, new DeviceMessage.Option[]{option}, content).toBytes();
        int crc = Crc16Util.GetCrc16(content, 3);
        // Layout traced from this array: the first constructor byte, msgId 5, code 200, option
        // count 1, then two big-endian bytes giving the 8 bytes of options plus content, and the
        // content's CRC16 with its high byte first. Next comes the option as type 0x0102, length 1
        // and the byte 9, and finally the content.
        assertArrayEquals(new byte[]{1, 5, (byte) 200, 1, 0, 8, (byte) (crc >> 8), (byte) crc, 1, 2, 0, 1, 9, 10, 20, 30}, bytes);

        DeviceMessage read = DeviceMessage.fromBytes(bytes);
        assertEquals(200, read.code);
        assertEquals(5, read.msgId);
        assertArrayEquals(new byte[]{9}, read.options[0].bytes);
        assertArrayEquals(content, read.getContent());
    }

    @Test
    public void noContentCarriesCrcZeroAndAChangedContentFailsTheCheck() throws MatrixError {
        byte[] empty = new DeviceMessage(30, null).toBytes();
        // With no content, the length and the CRC are both 0, and reading it back gives an empty
        // array, not null.
        assertArrayEquals(new byte[]{0, 0, 30, 0, 0, 0, 0, 0}, empty);
        assertEquals(0, DeviceMessage.fromBytes(empty).getContent().length);

        byte[] bytes = new DeviceMessage(31, new byte[]{1, 2}).toBytes();
        // With no options the content starts at index 8, so this changes the second content byte
        // from 2 to 3 and the stored CRC no longer matches.
        bytes[9] = 3;
        try {
            DeviceMessage.fromBytes(bytes);
            fail();
        } catch (MatrixError e) {
            assertEquals(1999, e.getErrorCode());
        }
    }
}
