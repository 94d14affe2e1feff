/*
 * Listens for device broadcasts on a background thread. Each UDP datagram arriving on the fixed
 * receiver port is decoded into a DeviceMessage and handed to the listener, until timeout_ms has
 * passed or cancel() is called. The callback then fires: success if the task was cancelled, an
 * error otherwise. interval_ms is the socket's receive timeout, so the loop rechecks the clock and
 * the cancel flag at least that often.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

class ListenTask {
    private final int timeout_ms;
    private final int interval_ms;
    private final MatrixReceiver<DeviceMessage> listener;

    /**
     * Volatile so that a cancel() from another thread is seen by the listening loop.
     */
    private volatile boolean cancel;

    public ListenTask(int timeout_ms, int interval_ms, MatrixReceiver<DeviceMessage> listener) {
        this.timeout_ms = timeout_ms;
        this.interval_ms = interval_ms;
        this.listener = listener;
    }

    public void execute(final MatrixCallback<Void> callback) {
        new Thread() {
            @Override
            public void run() {
                // DatagramSocket.receive truncates any datagram longer than 84 bytes.
                byte[] resultBytes = new byte[84];
                DatagramPacket packet = new DatagramPacket(resultBytes, resultBytes.length);
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket(LocalDeviceManager.MOBILE__BC_PLAIN_RECEIVER);
                    socket.setSoTimeout(interval_ms);
                    long startTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - startTime < timeout_ms) & !cancel) {
                        try {
                            socket.receive(packet);
                            // Copies only the received length, because the packet keeps reusing
                            // the original 84-byte array, and bytes past the length may be left
                            // over from an earlier, longer datagram.
                            resultBytes = ByteBuffer.allocate(packet.getLength()).put(packet.getData(), 0, packet.getLength()).array();
                            DeviceMessage message = DeviceMessage.fromBytes(resultBytes);
                            listener.onReceive(message);
                        } catch (SocketTimeoutException ignore) {
                        } catch (MatrixError ignore) {
                        }
                    }
                } catch (IOException e) {
                    // A socket failure, such as the port being unavailable, ends listening; if
                    // cancel is unset, it is then reported as the timeout error below.
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                if (cancel) {
                    callback.success(null);
                } else {
                    callback.error(new MatrixError(1993, "Listen local message timeout"));
                }
            }
        }.start();
    }

    public void cancel() {
        cancel = true;
    }
}
