/*
 * Searches the local network for devices. It broadcasts a find request carrying the app's domain
 * at a fixed interval, while a listener that was given this object as its receiver passes replies
 * to onReceive. onReceive keeps only find responses, decodes them with parseFindDevice, filters
 * them by domain with isValid and hands each remaining device to the receiver. cancel stops both
 * the broadcaster and the listener, and startFindTime lets callers work out how much of the
 * timeout is left.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixReceiver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class AbleFind implements MatrixReceiver<DeviceMessage> {

    public final long startFindTime;
    private final ListenTask listenTask;
    private final BroadcastTask broadcastTask;
    protected final MatrixReceiver<LocalDevice> receiver;

    public AbleFind(int timeout_ms, int messageIntervalMs, MatrixReceiver<LocalDevice> receiver) {
        listenTask = new ListenTask(timeout_ms, messageIntervalMs, this);
        // Eight-byte request body: the low 48 bits of domainId fill the first six bytes and the
        // last two are zero, the same 6 + 2 split that parseFindDevice reads back.
        byte[] findRequestContent = ByteBuffer.allocate(64 / 8).putLong(MatrixLocal.domainId << 16).array();
        startFindTime = System.currentTimeMillis();
        DeviceMessage findRequest = new DeviceMessage(LocalDeviceManager.REQUEST_FIND_DEVICE, findRequestContent);
        broadcastTask = new BroadcastTask(timeout_ms, messageIntervalMs, findRequest);
        this.receiver = receiver;
    }

    public void execute(MatrixCallback<Void> onTimeout) {
        listenTask.execute(onTimeout);
        broadcastTask.execute(onTimeout);
    }

    @Override
    public void onReceive(DeviceMessage message) {
        if (message.code != LocalDeviceManager.RESPONSE_FIND_DEVICE) {
            return;
        }
        LocalDevice device = parseFindDevice(message.getContent(), message.version);
        if (!isValid(device)) {
            return;
        }
        if (receiver != null) {
            receiver.onReceive(device);
        }
    }

    /**
     * Reads a 4-byte IP address first. For version 1 it then reads a 16-byte id, a 6-byte main
     * domain and a 2-byte sub domain; for later versions the two domain fields come first and the
     * id takes every remaining byte. Versions above 4 add four bytes before the id: LAN mode,
     * security mode, cloud config status (read only from version 7, skipped before that) and an
     * unused status byte.
     */
    static LocalDevice parseFindDevice(byte[] content, byte version) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        byte[] ipBytes = LocalUtils.iterateBytes(buffer, 4);
        String ipAddress = "";
        try {
            // If the address cannot be built, the IP stays an empty string.
            ipAddress = InetAddress.getByAddress(ipBytes).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        long mainDomainId, subDomainId;
        String physicalDeviceId;
        // Defaults kept for versions that do not send these fields.
        byte lanMode = 0;
        byte securityMode = -1;
        byte cloudConfigStatus = 0;
        if (version == 1) {
            physicalDeviceId = new String(LocalUtils.iterateBytes(buffer, 16));
            byte[] mainDomainIdBytes = LocalUtils.iterateBytes(buffer, 48 / 8);
            byte[] subDomainIdBytes = LocalUtils.iterateBytes(buffer, 16 / 8);
            mainDomainId = LocalUtils.parseLong(mainDomainIdBytes);
            subDomainId = LocalUtils.parseLong(subDomainIdBytes);
        } else {
            byte[] mainDomainIdBytes = LocalUtils.iterateBytes(buffer, 48 / 8);
            byte[] subDomainIdBytes = LocalUtils.iterateBytes(buffer, 16 / 8);
            if (version > 4) {
                lanMode = buffer.get();
                securityMode = buffer.get();
                if (version >= 7) {
                    cloudConfigStatus = buffer.get();
                } else {
                    buffer.get();
                }
                buffer.get(); // status util not used yet
            }
            int contentLength = buffer.remaining();
            byte[] idBytes = LocalUtils.iterateBytes(buffer, contentLength);
            physicalDeviceId = new String(idBytes);

            mainDomainId = LocalUtils.parseLong(mainDomainIdBytes);
            subDomainId = LocalUtils.parseLong(subDomainIdBytes);
        }
        return new LocalDevice(ipAddress, mainDomainId, subDomainId, physicalDeviceId, lanMode, securityMode, cloudConfigStatus);
    }

    /**
     * A device reporting main domain 0 is accepted, as is one in this app's domain.
     */
    static boolean isValid(LocalDevice d) {
        return d.mainDomainId == 0 || d.mainDomainId == MatrixLocal.domainId;
    }

    public void cancel() {
        listenTask.cancel();
        broadcastTask.cancel();
    }
}
