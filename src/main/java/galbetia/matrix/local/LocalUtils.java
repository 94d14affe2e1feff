package galbetia.matrix.local;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

class LocalUtils {
    static final String BROADCAST_ADDRESS = "255.255.255.255";

    /**
     * Reads the next n bytes.
     */
    static byte[] iterateBytes(ByteBuffer buffer, int n) {
        byte[] bytes = new byte[n];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Reads the bytes as a big-endian unsigned number (up to 8 bytes).
     */
    static long parseLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * A datagram to every device on the local network at the given port.
     */
    static DatagramPacket formatBroadcast(byte[] data, int port) throws IOException {
        return new DatagramPacket(data, data.length, InetAddress.getByName(BROADCAST_ADDRESS), port);
    }
}
