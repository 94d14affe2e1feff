/*
 * Configures a device through its access-point mode in two steps. getWififromDevice searches for a
 * device, keeps the first matching one in mLocalDevice and asks it over UDP for the Wi-Fi networks
 * it sees. setWifiToAP then sends that same device the chosen SSID and password, plus the cloud
 * port, public key and redirect address inherited from the superclass. Both UDP exchanges run on
 * new threads and report through the caller's callback. The search is held in ableFind, and
 * stopFind tears it down before a new one starts or once a device answers.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class APModeNetConfigManager extends NetConfigManager{
    /**
     * Device that answered the last search; set by getWififromDevice and required by setWifiToAP.
     */
    private LocalDevice mLocalDevice;
    /**
     * Running search, or null when none is active; stopFind cancels it and clears it.
     */
    private AbleFind ableFind;

    /**
     * Request codes sent to the device; a reply is accepted only if it carries the same code back.
     */
    private static final int REQUEST_GET_WIFI = 1;
    private static final int REQUEST_SET_WIFI = 2;

    APModeNetConfigManager() {
    }

    /**
     * Runs on its own thread so the blocking UDP exchange does not hold the caller. Sends an empty
     * REQUEST_GET_WIFI message and reads the reply as a count byte followed by that many entries,
     * each made of an SSID length, an encryption method and the SSID bytes. A wrong code, missing
     * content or short buffer all become the same CODE_LOCAL error, and success is reported only
     * after every entry has been read.
     */
    private void fetchWifiFromAP(String ipAddress, final int timeout_ms, final MatrixCallback<List<MatrixWifiInfo>> callback) {
        new Thread() {
            @Override
            public void run() {
                MatrixLocal.localDeviceManager().sendDeviceByUdp(ipAddress, new DeviceMessage(REQUEST_GET_WIFI, null), null, timeout_ms, LocalDeviceManager.MOBILE__UC_SECURE_RECEIVER, new MatrixCallback<DeviceMessage>() {
                    @Override
                    public void success(DeviceMessage msg) {

                        if (msg.code != REQUEST_GET_WIFI) {
                            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Unknown response from AP"));
                            return;
                        }
                        byte[] content = msg.getContent();
                        if (content == null) {
                            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Unknown response from AP"));
                            return;
                        }
                        List<MatrixWifiInfo> wifis = new ArrayList<>();
                        try {
                            ByteBuffer buffer = ByteBuffer.wrap(content);
                            // Bytes are masked to read as 0..255; for example the content {1, 4,
                            // 2, 'h', 'o', 'm', 'e'} gives one network "home" with encryption
                            // method 2.
                            int wifiCount = buffer.get() & 0xff;

                            for (int i = 0; i < wifiCount; i++) {
                                int ssidLength = buffer.get() & 0xff;
                                int encryptionMethod = buffer.get() & 0xff;
                                // A declared length longer than what is left becomes an underflow,
                                // so it takes the same error path as a truncated header.
                                if (ssidLength > buffer.remaining()) {
                                    throw new BufferUnderflowException();
                                }
                                byte[] ssidBytes = new byte[ssidLength];
                                buffer.get(ssidBytes);
                                // The trimmed text is for display; the untrimmed bytes are kept
                                // alongside it.
                                String ssidString = new String(ssidBytes).trim();
                                wifis.add(new MatrixWifiInfo(ssidString, ssidBytes, encryptionMethod));
                            }
                        } catch (BufferUnderflowException e) {
                            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Unknown response from AP"));
                            return;
                        }
                        callback.success(wifis);
                    }

                    @Override
                    public void error(MatrixError error) {
                        callback.error(error);
                    }
                });
            }
        }.start();
    }

    /**
     * Cancels any earlier search, then broadcasts a find request every 500 ms until timeout_ms
     * runs out or a device answers.
     */
    public void getWififromDevice(final int timeout_ms, final MatrixCallback<List<MatrixWifiInfo>> callback) {
        stopFind();
        ableFind = new AbleFind(timeout_ms, 500, new MatrixReceiver<LocalDevice>() {
            @Override
            public void onReceive(LocalDevice localDevice) {
                mLocalDevice = localDevice;
                // The Wi-Fi fetch gets only what is left of the overall timeout: with timeout_ms
                // 10000 and a device found after 3000 ms it gets 7000 ms; if the search was
                // already cleared, the full timeout is used.
                int newTimeout = timeout_ms;
                if (null != ableFind) {
                    newTimeout = (int) (timeout_ms - (System.currentTimeMillis() - ableFind.startFindTime));
                }
                // Stopped before fetching so further answers from the same search do not start a
                // second fetch.
                stopFind();
                fetchWifiFromAP(localDevice.ipAddress, newTimeout, callback);
            }
        });
        ableFind.execute(new MatrixCallback<Void>() {
            @Override
            public void success(Void nothing) {
                // Success here only ends the search; the caller's callback hears from a device
                // answer or an error, not from this path.
                stopFind();
            }

            @Override
            public void error(MatrixError error) {
                stopFind();
                callback.error(error);
            }
        });
    }

    public void setWifiToAP(String ssid, String password, final int timeout_ms, final MatrixCallback<LocalDevice> callback) {
        if (null == mLocalDevice) {
            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "the setWifiToAP() is called after the successful getWififromDevice"));
            return;
        }
        // Fixed 138-byte request: SSID at 0, password at 32, two port bytes at 64, public key at
        // 66 and address at 102; bytes not written stay zero, padding shorter values.
        byte[] requestData = new byte[32 + 32 +2 + 36 + 36];
        byte[] ssidBytes = ssid.getBytes();
        byte[] passwordBytes = password.getBytes();
        byte[] portBytes = int2Bytes(cloudPort, 2);
        byte[] addressBytes = mRedirectAddress.getBytes();
        // The device takes fixed fields: 32 bytes each for SSID and password, 36 for the address.
        if (ssidBytes.length > 32 || passwordBytes.length > 32 || addressBytes.length > 36) {
            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "SSID, password or address too long for the device"));
            return;
        }
        System.arraycopy(ssidBytes, 0, requestData, 0, ssidBytes.length);
        System.arraycopy(passwordBytes, 0, requestData, 32, passwordBytes.length);
        System.arraycopy(portBytes, 0, requestData, 64, portBytes.length);
        System.arraycopy(mCloudPublicKey, 0, requestData, 66, mCloudPublicKey.length);
        System.arraycopy(addressBytes, 0, requestData, 102, addressBytes.length);

        new Thread() {
            @Override
            public void run() {
                MatrixLocal.localDeviceManager().sendDeviceByUdp(mLocalDevice.ipAddress
                        , new DeviceMessage(REQUEST_SET_WIFI, requestData)
                        , null
                        , timeout_ms
                        , LocalDeviceManager.MOBILE__UC_SECURE_RECEIVER, new MatrixCallback<DeviceMessage>() {
                            @Override
                            public void success(DeviceMessage responseMessage) {
                                byte[] content = responseMessage.getContent();
                                // Accepted only when the reply echoes REQUEST_SET_WIFI, has at
                                // least four bytes and starts with a zero byte; the device found
                                // earlier is then returned.
                                if (REQUEST_SET_WIFI == responseMessage.code && content.length >= 4 && content[0] == 0) {
                                    callback.success(mLocalDevice);
                                } else {
                                    callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Fail to config device AP"));
                                }
                            }

                            @Override
                            public void error(MatrixError error) {
                                callback.error(error);
                            }
                        });
            }
        }.start();
    }

    /**
     * Clearing the field is what lets the find listener see that the search is over.
     */
    private void stopFind() {
        if (null != ableFind) {
            ableFind.cancel();
        }
        ableFind = null;
    }
}
