package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * Broadcasts a plain request to the devices' port 7689 every interval until the timeout or
 * cancel(), on its own thread. The end is reported by the ListenTask that shares its callback, so
 * this task never calls it.
 */
class BroadcastTask {
    private final int timeoutMs;
    private final int intervalMs;
    private final DeviceMessage request;
    private volatile boolean cancel;

    BroadcastTask(int timeoutMs, int intervalMs, DeviceMessage request) {
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
        this.request = request;
    }

    void execute(MatrixCallback<Void> callback) {
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    byte[] bytes = request.toBytes();
                    while (!cancel && System.currentTimeMillis() - start < timeoutMs) {
                        socket.send(LocalUtils.formatBroadcast(bytes, LocalDeviceManager.DEVICE__BC_PLAIN_RECEIVER));
                        Thread.sleep(intervalMs);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    void cancel() {
        cancel = true;
    }
}
