package galbetia.matrix.util;

/**
 * CRC-16/CCITT (XMODEM): polynomial 0x1021, initial value 0, no reflection, so empty input gives
 * 0, the CRC a message without content carries. "123456789" gives 0x31C3.
 */
public class Crc16Util {
    public static int GetCrc16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
