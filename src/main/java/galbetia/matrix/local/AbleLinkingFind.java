/*
 * Device search used after linking, which reports a device only once it is on the cloud. Version 4
 * and older devices answer with a link response that is decoded and reported directly. Newer
 * devices answer the find request instead; each valid one is then asked for its status over UDP.
 * Such a device is reported only when the status reply shows state PCT_STATE_CONNECT_CLOUD with
 * the cloud flag set. Failed or short status replies are dropped without notice.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AbleLinkingFind extends AbleFind {
    public AbleLinkingFind(int timeout_ms, int messageIntervalMs, MatrixReceiver<LocalDevice> receiver) {
        super(timeout_ms, messageIntervalMs, receiver);
    }

    private static final int PCT_STATE_CONNECT_CLOUD = 6;
    private int statusPortOffset;

    @Override
    public void onReceive(DeviceMessage message) {
        if (message.version <= 4 && message.code == LocalDeviceManager.RESPONSE_DEVICE_LINK) {
            LocalDevice device = parseLinkDevice(message);
            if (!isValid(device)) {
                return;
            }
            if (receiver != null) {
                receiver.onReceive(device);
            }
        } else if (message.version > 4 && message.code == LocalDeviceManager.RESPONSE_FIND_DEVICE) {
            final LocalDevice localDevice = parseFindDevice(message.getContent(), message.version);
            if (!isValid(localDevice)) {
                return;
            }
            DeviceMessage deviceLinkMessage = new DeviceMessage(LocalDeviceManager.REQUEST_DEVICE_STATUS, null);
            // The offset runs 1, 2, ... 11, 0, 1, so successive status queries bind one of twelve
            // local ports starting at MOBILE__STATUS_RECEIVER.
            statusPortOffset = (statusPortOffset > 10) ? 0 : (statusPortOffset + 1);
            MatrixLocal.localDeviceManager().sendDeviceByUdp(localDevice.ipAddress, deviceLinkMessage, null, 2000, statusPortOffset + LocalDeviceManager.MOBILE__STATUS_RECEIVER, new MatrixCallback<DeviceMessage>() {
                @Override
                public void success(DeviceMessage msg) {
                    try {
                        // Status reply layout: version, process state, cloud flag, three reserved
                        // bytes, then the rest as text.
                        ByteBuffer buffer = ByteBuffer.wrap(msg.getContent());
                        buffer.get(); //version
                        int process = buffer.get() & 0xff;
                        // Any cloud byte other than 1 counts as not connected.
                        int isCloudConnected = (buffer.get() == 1) ? 1 : 0;
                        LocalUtils.iterateBytes(buffer, 3); //reserve
                        int remained = buffer.remaining();
                        byte[] ipb = LocalUtils.iterateBytes(buffer, remained);
                        String cloudRedirect = new String(ipb);

                        if (process == PCT_STATE_CONNECT_CLOUD && receiver != null) {
                            if (isCloudConnected == 1) {
                                receiver.onReceive(localDevice);
                            }
                        }
                    } catch (BufferUnderflowException e) {
                        return;
                    }
                }

                @Override
                public void error(MatrixError error) {

                }
            });
        }
    }

    /**
     * Link responses carry no IP: a 6-byte main domain, a 2-byte sub domain, then a 16-byte id for
     * version 1 or all remaining bytes otherwise.
     */
    private static LocalDevice parseLinkDevice(DeviceMessage message) {
        ByteBuffer buffer = ByteBuffer.wrap(message.getContent());
        byte[] mainDomainIdBytes = LocalUtils.iterateBytes(buffer, 48 / 8);
        byte[] subDomainIdBytes = LocalUtils.iterateBytes(buffer, 16 / 8);
        long mainDomainId = LocalUtils.parseLong(mainDomainIdBytes);
        long subDomainId = LocalUtils.parseLong(subDomainIdBytes);
        String physicalDeviceId;
        if (message.version == 1) {
            int contentLength = 16;
            physicalDeviceId = new String(LocalUtils.iterateBytes(buffer, contentLength));
        } else {
            int contentLength = buffer.remaining();
            physicalDeviceId = new String(LocalUtils.iterateBytes(buffer, contentLength));
        }
        return new LocalDevice(mainDomainId, subDomainId, physicalDeviceId);
    }
}
