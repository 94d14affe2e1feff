/*
 * Device search for network configuration that can also push cloud settings to a device. It keeps
 * the search timeout, the network mode, and the cloud port, public key and redirect address it was
 * given. Link responses from version 4 and older devices are reported directly. Find responses
 * from newer devices take one of three paths in onReceive. A version 7 or later device whose cloud
 * config is not OK is sent the cloud information and is not reported yet. On a LOCAL network the
 * device is reported at once. Otherwise it is reported only when a status query shows it connected
 * to the cloud.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public class I18NAbleFind extends AbleFind {

    private int statusPortOffset;
    private static final int PCT_STATE_CONNECT_CLOUD = 6;
    private int mTimeout_ms;
    private String mRedirectAddress;
    private byte[] mCloudPublicKey;
    private int mCloudPort;
    private SmartModeNetConfigManager.NET mNetConfig;

    public I18NAbleFind(SmartModeNetConfigManager.NET net, int timeout_ms, int messageIntervalMs, String redirectAddress, byte[] cloudPublicKey, int cloudPort, MatrixReceiver<LocalDevice> receiver) {
        super(timeout_ms, messageIntervalMs, receiver);
        mNetConfig = net;
        mTimeout_ms = timeout_ms;
        mRedirectAddress = redirectAddress;
        mCloudPublicKey = cloudPublicKey;
        mCloudPort = cloudPort;
    }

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
            // Time left in the search: with mTimeout_ms 20000 and 5000 ms since it began, the
            // status query gets 15000 ms. Late in the search this can be zero or negative.
            int timeout = (int) (mTimeout_ms - (System.currentTimeMillis() - this.startFindTime));

            // Returning leaves the device unreported for this response; it is reported only from a
            // later find response that no longer meets this condition.
            if (message.version >= 7 && localDevice.cloudConfigStatus != LocalDevice.ZC_CLOUD_CONFIG_OK) {
                // send cloud information to device
                sendCloudInformationToDevice(localDevice, timeout);
                return;
            }
            // 外网时是local模式时，不发linking查询包
            if (mNetConfig.equals(SmartModeNetConfigManager.NET.LOCAL)) {
                // The receiver must be non-null on this path, because this call is not guarded.
                receiver.onReceive(localDevice);
                return;
            }
            DeviceMessage deviceLinkMessage = new DeviceMessage(LocalDeviceManager.REQUEST_DEVICE_STATUS, null);
            // The offset runs 1..11 and then 0, giving twelve local ports from
            // MOBILE__STATUS_RECEIVER; the counter is shared with sendCloudInformationToDevice.
            statusPortOffset = (statusPortOffset > 10) ? 0 : (statusPortOffset + 1);
            MatrixLocal.localDeviceManager().sendDeviceByUdp(localDevice.ipAddress, deviceLinkMessage, null, timeout, statusPortOffset + LocalDeviceManager.MOBILE__STATUS_RECEIVER, new MatrixCallback<DeviceMessage>() {
                @Override
                public void success(DeviceMessage msg) {
                    try {
                        ByteBuffer buffer = ByteBuffer.wrap(msg.getContent());
                        buffer.get(); //version
                        int process = buffer.get() & 0xff;
                        int isCloudConnected = (buffer.get() == 1) ? 1 : 0;
                        LocalUtils.iterateBytes(buffer, 3); //reserve
                        int remained = buffer.remaining();
                        byte[] ipb = LocalUtils.iterateBytes(buffer, remained);
                        String cloudRedirect = new String(ipb);
                        // Reported only at state PCT_STATE_CONNECT_CLOUD with the cloud flag equal
                        // to 1; short replies and errors are dropped.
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
     * Builds a 74-byte payload and sends it as REQUEST_SET_CLOUD_INFO through this class's own UDP
     * sender, waiting a fixed 2000 ms. The reply and any error are both ignored.
     */
    private void sendCloudInformationToDevice(LocalDevice localDevice, int timeout) {
        // port (2) + public key (36) + redirect address (36)
        byte[] requestData = new byte[2 + 36 + 36];
        int offset = 0;
        byte[] portBytes = int2Bytes(mCloudPort, 2);
        byte[] redirectAddress = mRedirectAddress.getBytes();
        // Payload layout: port at 0-1, public key from 2, redirect address from 38; bytes not
        // written stay zero.
        System.arraycopy(portBytes, 0, requestData, offset, portBytes.length);

        offset = offset + portBytes.length;
        byte[] publicKey = mCloudPublicKey;
        System.arraycopy(publicKey, 0, requestData, offset, publicKey.length);

        System.arraycopy(redirectAddress, 0, requestData, 38, redirectAddress.length);

        DeviceMessage deviceLinkMessage = new DeviceMessage(SmartModeNetConfigManager.REQUEST_SET_CLOUD_INFO, requestData);
        statusPortOffset = (statusPortOffset > 10) ? 0 : (statusPortOffset + 1);
        sendDeviceByUdp(localDevice, deviceLinkMessage, null, 2000, statusPortOffset + LocalDeviceManager.MOBILE__STATUS_RECEIVER, new MatrixCallback<DeviceMessage>() {
            @Override
            public void success(DeviceMessage msg) {
            }

            @Override
            public void error(MatrixError error) {
            }
        });
    }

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

    /**
     * Big-endian, keeping only the low bytesSize bytes: 8080 (0x1F90) with size 2 gives {0x1F,
     * 0x90}, and 70000 (0x11170) gives {0x11, 0x70}.
     */
    private byte[] int2Bytes(int number, int bytesSize) {
        byte[] result = new byte[bytesSize];
        for (int i = 0; i < bytesSize; i++) {
            result[bytesSize - i - 1] = (byte) ((number >> (i * 8)) & 0xff);
        }
        return result;
    }

    /**
     * Binds a reusable socket on localPort and sends the encrypted message to the device's
     * DEVICE__UC_SECURE_RECEIVER port. It then reads replies until one from that device carries
     * the same msgId or the overall timeout passes. Setup failures from I/O or security go to
     * callback.error. Any other exception is only printed, and the callback is not called.
     */
    private void sendDeviceByUdp(final LocalDevice device, final DeviceMessage message, String aesKey, int timeout, int localPort, final MatrixCallback<DeviceMessage> callback) {
        DatagramSocket client = null;
        try {
            SecuritySession session = new SecuritySession(aesKey);
            client = new DatagramSocket(null);
            client.setReuseAddress(true);
            client.bind(new InetSocketAddress(localPort));
            int reTimeout = 1000;
            // Each receive waits at most one second, so the deadline at the top of the loop is
            // checked at least that often. A zero timeout still sends once and then reports a
            // timeout straight away. A negative one makes setSoTimeout throw before sending, which
            // lands in the generic catch.
            client.setSoTimeout(Math.min(reTimeout, timeout));

            // sending a message
            byte[] requestBuffer = session.encrypt(message);
            DatagramPacket sendPacket = new DatagramPacket(requestBuffer, requestBuffer.length, InetAddress.getByName(device.ipAddress), LocalDeviceManager.DEVICE__UC_SECURE_RECEIVER);
            client.send(sendPacket);

            // Holds up to 30720 bytes for a single reply.
            byte[] receiveByte = new byte[15 * 2 * 1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveByte, receiveByte.length);
            long start = System.currentTimeMillis();
            while (true) {
                if ((System.currentTimeMillis() - start) >= timeout) {
                    callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Local response timeout"));
                    break;
                }
                // Receive timeouts and packets that fail decryption fall through to the next pass.
                // A MatrixError from decoding is printed, and the loop carries on.
                try {
                    client.receive(receivePacket);
                    // Copies just the received bytes, since the buffer is reused across packets.
                    byte[] data = ByteBuffer.allocate(receivePacket.getLength()).put(receivePacket.getData(), 0, receivePacket.getLength()).array();
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    // When the raw packet's byte at index 2 is 2, the device's AES key is fetched
                    // from the manager; that key is then used for this packet and every later one
                    // in the loop.
                    if (buffer.get(2) == 2) {
                        aesKey = MatrixLocal.localDeviceManager().getAESKey(device);
                    }
                    DeviceMessage receiveMessage = SecuritySession.decrypt(data, aesKey);
                    String ipAddress = receivePacket.getAddress().getHostAddress();
                    // Replies from other hosts are skipped unless the target is the broadcast
                    // address 255.255.255.255.
                    if (!device.ipAddress.equals("255.255.255.255") && !device.ipAddress.equals(ipAddress)) continue;
                    if (receiveMessage.msgId == message.msgId) {
                        callback.success(receiveMessage);
                        break;
                    }
                } catch (SocketTimeoutException | GeneralSecurityException e) {
                    // Retry
                } catch (MatrixError error) {
                    error.printStackTrace();
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new MatrixError(e));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) client.close();
        }
    }
}
