/*
 * Stand-in for the hosts on the local network, on loopback only: each host registered in Hosts answers
 * the SDK's find request (a DeviceMessage of code 30 to UDP 7689, which the setting
 * galbetia.matrix.broadcast=127.0.0.1 sends to this machine) with a find reply of code 31 to UDP 8689
 * on 127.0.0.1: its address, the main and sub domain the request names, and its physical id
 * (AbleFind.parseFindDevice, protocol version 0). It sends nothing anywhere else.
 */
package stubs.host;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixError;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public final class Lan {
    private static final int FIND_PORT = 7689;
    private static final int REPLY_PORT = 8689;
    /**
     * The hosts of the class loader that last started it, kept in the system properties: Robolectric
     * loads this class once per sandbox, and all of them share the port.
     */
    private static final String HOSTS = "stubs.host.lan";

    private Lan() {
    }

    /** Brings the registered hosts onto the loopback network; the listener starts once per JVM. */
    public static synchronized void start() {
        Supplier<List<String>> ids = Hosts::ids;
        if (System.getProperties().put(HOSTS, ids) != null) {
            return;
        }
        Thread thread = new Thread(Lan::listen, "stand-in LAN hosts");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private static void listen() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket socket = new DatagramSocket(FIND_PORT, loopback)) {
            byte[] buffer = new byte[512];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                DeviceMessage find;
                try {
                    find = DeviceMessage.fromBytes(Arrays.copyOf(buffer, packet.getLength()));
                } catch (MatrixError | RuntimeException e) {
                    continue;
                }
                if (find.code != 30 || find.getContent().length != 8) {
                    continue;
                }
                for (String id : ((Supplier<List<String>>) System.getProperties().get(HOSTS)).get()) {
                    byte[] name = id.getBytes(StandardCharsets.UTF_8);
                    byte[] content = ByteBuffer.allocate(4 + 8 + name.length).put(loopback.getAddress())
                            .put(find.getContent()).put(name).array();
                    byte[] reply = new DeviceMessage(31, content).toBytes();
                    socket.send(new DatagramPacket(reply, reply.length, loopback, REPLY_PORT));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in LAN hosts: " + e, e);
        }
    }
}
