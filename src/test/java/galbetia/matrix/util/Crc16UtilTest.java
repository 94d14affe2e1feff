/*
 * Checks Crc16Util.GetCrc16 on "123456789" (0x31C3), that only the first len bytes count, and that
 * no bytes give 0.
 */
package galbetia.matrix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Crc16UtilTest {

    @Test
    public void ccittXmodemOverTheFirstLenBytesAndZeroForNone() {
        byte[] check = "123456789".getBytes();
        assertEquals(0x31C3, Crc16Util.GetCrc16(check, check.length));
        assertEquals(Crc16Util.GetCrc16("1234".getBytes(), 4), Crc16Util.GetCrc16(check, 4));
        assertEquals(0, Crc16Util.GetCrc16(new byte[0], 0));
    }
}
