package galbetia.matrix.local;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

class LocalUtils {
    /**
     * Where the LAN broadcasts go: the system property galbetia.matrix.broadcast when set (runs and
     * tests set 127.0.0.1, this machine), else every device on the local network.
     */
    static final String BROADCAST_ADDRESS = System.getProperty("galbetia.matrix.broadcast", "255.255.255.255");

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
