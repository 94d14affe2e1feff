/*
 * Finds devices on the local network, provisions device Wi-Fi, exchanges encrypted
 * request/response messages with a device over TCP, UDP or HTTP, and receives status data that
 * devices push. Each find replaces the shared localDevices list, which the id-based sendDevice
 * searches and pushed data keeps current. Registering the first DataReceiver sets the subscribed
 * flag and starts three self-rescheduling tasks: a UDP listener on its own thread, a subscribe
 * broadcast and a watch task that expires quiet devices and asks for renewal. Removing the last
 * receiver clears the flag, and each task stops when it next checks it. Keys come from getAESKey,
 * which reads tokens stored by updateDeviceToken or derives them from the device id.
 */
package galbetia.matrix.local;

import galbetia.matrix.DeviceMessage;
import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixMessage;
import galbetia.matrix.MatrixReceiver;
import galbetia.matrix.activator.DeviceActivator;
import galbetia.matrix.activator.DeviceType;
import galbetia.matrix.util.NetworkUtils;
import galbetia.matrix.util.PreferencesUtils;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

public class LocalDeviceManager {
    /**
     * Used by the short findDevice overload; 2000 meets the rule that the timeout be at least
     * twice the interval (2 * 500 = 1000).
     */
    public static final int DEFAULT_TIMEOUT_MS = 2000;
    public static final int DEFAULT_INTERVAL_MS = 500;

    static final int REQUEST_FIND_DEVICE = 0x1e;
    static final int RESPONSE_FIND_DEVICE = 0x1f;
    static final int REQUEST_DEVICE_STATUS = 0x3;
    @Deprecated
    static final int RESPONSE_DEVICE_LINK = 0x1b;

    /**
     * Message code of the subscription broadcast built by subscribeTask.
     */
    private static final int REQUEST_SUBSCRIBE_DEVICE = 41;

    /**
     * 广播 明文
     */
    static final int DEVICE__BC_PLAIN_RECEIVER = 7689;
    /**
     * 单播 安全
     */
    static final int DEVICE__UC_SECURE_RECEIVER = 6689;
    /**
     * 广播 明文
     */
    static final int MOBILE__BC_PLAIN_RECEIVER = 8689;
    /**
     * Port that receiveDataTask binds to hear pushed device data.
     */
    private static final int MOBILE__BC_SECURE_RECEIVER = 8690;
    /**
     * 单播 安全
     */
    public static final int MOBILE__UC_SECURE_RECEIVER = 6690;
    /**
     * 状态接收端口
     */
    static final int MOBILE__STATUS_RECEIVER = 6691;

    private static final String TAG = "LocalDeviceManager";
    /**
     * Key prefix for per-device tokens in preferences; updateDeviceToken deletes every key with it
     * before writing new ones.
     */
    private static final String TOKEN_KEY_PREFIX = "physical_";

    /**
     * 设备状态上报间隔，毫秒
     */
    static final long DEVICE_PUSH_INTERVAL_MS = 2000;
    /**
     * 订阅时请求设备上报状态的持续时长
     */
    static final int DEVICE_REPORT_DURATION_MS = (int) TimeUnit.SECONDS.toMillis(60);
    /**
     * Resend period of subscribeTask and the base of watchTask's limits: silent over 5 s triggers
     * a renewal, over 10 s removes the device.
     */
    private static final long SUBSCRIBE_INTERVAL_MS = 5000;

    /**
     * Copy-on-write because the find callbacks, the receive thread and the handler thread all read
     * or change it while others may iterate; replaced wholesale by findDevice and changed in place
     * by updateDevices and removeDevices.
     */
    List<LocalDevice> localDevices = new CopyOnWriteArrayList<>();

    @Deprecated
    private static final int REQUEST_GET_WIFI = 0x01;
    @Deprecated
    private static final int REQUEST_SET_WIFI = 0x02;

    /**
     * Runs subscribeTask and watchTask one after another on a single background thread.
     */
    private final Handler handler;
    @Deprecated
    private DeviceActivator activator;
    /**
     * A separate thread because receiveDataTask loops for as long as subscribed is set; on the
     * shared handler it would block subscribeTask and watchTask.
     */
    private final Handler receiveDataHandler;
    private List<LocalDeviceWatcher> deviceWatchers = new CopyOnWriteArrayList<>();
    private List<DataReceiver> dataReceivers = new CopyOnWriteArrayList<>();
    private List<DataSetObserver> deviceObservers = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written on the caller's thread and read by loops on the handler and
     * receive threads.
     */
    private volatile boolean subscribed;
    /**
     * The running find, if any; each find call cancels it through stopFind before storing a new
     * one.
     */
    private AbleFind ableFind;

    /**
     * Incremented for every sendDevice request; as a byte it wraps from 127 to -128, and the UDP
     * path matches replies against it.
     */
    private byte currentMessageId;

    LocalDeviceManager() {
        HandlerThread thread = new HandlerThread("LocalDeviceManager");
        thread.start();
        handler = new Handler(thread.getLooper());
        HandlerThread receiveThread = new HandlerThread("ReceiveLocalData");
        receiveThread.start();
        receiveDataHandler = new Handler(receiveThread.getLooper());
    }

    public void findDevice(final MatrixCallback<List<LocalDevice>> callback) {
        findDevice(DEFAULT_TIMEOUT_MS, DEFAULT_INTERVAL_MS, callback);
    }

    public void findDevice(int timeoutMs, int intervalMs, final MatrixCallback<List<LocalDevice>> callback) {
        // For example timeoutMs 1000 with intervalMs 600 throws, since 1000 < 1200.
        if (timeoutMs < 2 * intervalMs) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }
        // Cancels a find still running so only one sends and collects at a time.
        stopFind();

        // Collects devices for this round only; duplicates fold according to LocalDevice equality.
        final Set<LocalDevice> deviceSet = new HashSet<>();
        ableFind = new AbleFind(timeoutMs, intervalMs, new MatrixReceiver<LocalDevice>() {
            @Override
            public void onReceive(LocalDevice device) {
                deviceSet.add(device);
            }
        });
        ableFind.execute(new MatrixCallback<Void>() {
            @Override
            public void success(Void ignored) {
                stopFind();
                // Replaces rather than merges, so a device that did not answer this round drops
                // out of localDevices.
                localDevices.clear();
                localDevices.addAll(deviceSet);
                callback.success(new ArrayList<>(deviceSet));
            }

            @Override
            public void error(MatrixError e) {
                stopFind();
                localDevices.clear();
                localDevices.addAll(deviceSet);
                //出错时仍返回已找到的设备
                callback.success(new ArrayList<>(deviceSet));
            }
        });
    }

    /**
     * Reports the first device the linking find yields and cancels the search; an error from the
     * find goes to the callback.
     */
    public void findLinkingDevice(int timeoutMs, int intervalMs, final MatrixCallback<LocalDevice> callback) {
        if (timeoutMs < 2 * intervalMs) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }
        stopFind();

        ableFind = new AbleLinkingFind(timeoutMs, intervalMs, new MatrixReceiver<LocalDevice>() {
            @Override
            public void onReceive(LocalDevice device) {
                // Stops the find before reporting so the search ends with the first device found.
                stopFind();
                callback.success(device);
            }
        });
        ableFind.execute(new MatrixCallback<Void>() {
            @Override
            public void success(Void ignored) {
                stopFind();
            }

            @Override
            public void error(MatrixError e) {
                stopFind();
                callback.error(e);
            }
        });
    }

    /**
     * Callable with no find running; the field is cleared either way.
     */
    public void stopFind() {
        if (ableFind != null) {
            ableFind.cancel();
        }
        ableFind = null;
    }

    /**
     * 为设备配网， 等待设备自动连接到Wifi
     *
     * @param deviceType 待配网的设备类型
     * @param wifiSsid   Wifi名称
     * @param wifiPwd    Wifi密码
     * @param timeoutMs  超时时长
     * @param callback   配网回调
     */
    public void startAblelink(DeviceType deviceType, String wifiSsid, String wifiPwd, int timeoutMs, MatrixCallback<LocalDevice> callback) {
        // Stops the previous activator's smart config before starting the new one; timeoutMs must
        // be at least 2 * DEFAULT_INTERVAL_MS = 1000 or findLinkingDevice throws
        // IllegalArgumentException.
        DeviceActivator activator = DeviceActivator.of(deviceType);
        if (this.activator != null) {
            this.activator.stopSmartConfig();
        }
        this.activator = activator;
        activator.startSmartConfig(wifiSsid, wifiPwd, timeoutMs);
        findLinkingDevice(timeoutMs, DEFAULT_INTERVAL_MS, callback);
    }

    /**
     * Cancels the linking find and the current activator's smart config.
     */
    public void stopAbleLink() {
        stopFind();

        if (activator != null) {
            activator.stopSmartConfig();
        }
    }

    private final Runnable receiveDataTask = new Runnable() {
        @Override
        public void run() {
            DatagramSocket asyncSocket = null;
            try {
                //TODO 接收MatrixLocal.MOBILE__BC_SECURE_RECEIVER或MOBILE__UC_SECURE_RECEIVER中的哪个端口的包？
                asyncSocket = new DatagramSocket(MOBILE__BC_SECURE_RECEIVER);
                // The one-second timeout lets the loop wake and re-check subscribed about once a
                // second even when no data arrives.
                asyncSocket.setSoTimeout(1000);
                // Datagrams longer than 512 bytes are cut to the buffer size by DatagramSocket.
                byte[] temp = new byte[512];
                DatagramPacket packet = new DatagramPacket(temp, temp.length);
                while (subscribed) {
                    try {
                        asyncSocket.receive(packet);
                        //只取收到的有效长度
                        byte[] rawData = ByteBuffer.allocate(packet.getLength())
                            .put(packet.getData(), 0, packet.getLength())
                            .array();
                        //解密数据
                        DeviceMessage message = SecuritySession.decrypt(rawData, null);
                        // Only messages with code 200 or above are handled as pushed data.
                        if (message.code < 200) {
                            continue;
                        }
                        //解析设备信息
                        ByteBuffer buffer = ByteBuffer.wrap(message.getContent());
                        // Header length is byte 15 of the content read as unsigned plus 16; byte
                        // 15 = 20 gives a 36-byte device block, and the rest of the buffer is the
                        // pushed payload.
                        byte[] deviceInfo = new byte[(message.getContent()[15] & 0xff) + 16];
                        buffer.get(deviceInfo);
                        //解析设备推送数据
                        MatrixMessage matrixMessage = new MatrixMessage(message.code,
                            LocalUtils.iterateBytes(buffer, buffer.remaining()));
                        //通知回调
                        final LocalDevice localDevice = AbleFind.parseFindDevice(deviceInfo, message.version);
                        // Updates the device list and watchers before receivers are told, so they
                        // see the sending device as known.
                        updateDevices(localDevice);
                        for (final DataReceiver receiver : dataReceivers) {
                            receiver.onDataReceive(localDevice.subDomainId, localDevice.physicalDeviceId, matrixMessage);
                        }
                    } catch (SocketTimeoutException ignored) {
                        //超时跳过
                    } catch (BufferUnderflowException | IndexOutOfBoundsException ignored) {
                        //数据不完整时跳过
                    } catch (MatrixError e) {
                        // Decode errors are logged and the loop waits for the next packet.
                        Log.d(TAG, e.getMessage());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // A failure to open or use the socket ends this task.
                e.printStackTrace();
            } finally {
                if (asyncSocket != null) {
                    asyncSocket.close();
                }
            }
        }
    };

    /**
     * Broadcasts a subscription request every SUBSCRIBE_INTERVAL_MS while subscribed.
     */
    private final Runnable subscribeTask = new Runnable() {
        @Override
        public void run() {
            // Drops any pending copy first, since watchTask may post this task again, so only one
            // run stays queued.
            handler.removeCallbacks(this);
            if (!subscribed) {
                return;
            }
            DatagramSocket socket = null;
            try {
                // Four big-endian shorts: domain id, the constant 2, the report duration in
                // seconds (60) and the push interval in seconds (2).
                byte[] body = ByteBuffer.allocate(8)
                    .putShort((short) MatrixLocal.domainId)
                    .putShort((short) 2)
                    .putShort((short) TimeUnit.MILLISECONDS.toSeconds(DEVICE_REPORT_DURATION_MS))
                    .putShort((short) TimeUnit.MILLISECONDS.toSeconds(DEVICE_PUSH_INTERVAL_MS))
                    .array();
                DeviceMessage message = new DeviceMessage(REQUEST_SUBSCRIBE_DEVICE, body);
                DatagramPacket packet = LocalUtils.formatBroadcast(message.toBytes(), DEVICE__BC_PLAIN_RECEIVER);
                // An unbound socket; send binds it to a free local port.
                socket = new DatagramSocket(null);
                socket.send(packet);
            } catch (IOException ignored) {
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            // Rescheduled after each send, whether or not the send failed.
            handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
        }
    };

    private final Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            // Clears pending copies so only one watch chain runs.
            handler.removeCallbacks(this);
            if (!subscribed) {
                return;
            }
            // Example: a device last heard 7 s ago sets needRenew; one heard 12 s ago is removed.
            boolean needRenew = false;
            List<LocalDeviceWatcher> removedList = new ArrayList<>();
            for (LocalDeviceWatcher watcher : deviceWatchers) {
                long lastUpdate = System.currentTimeMillis() - watcher.lastRecord;
                if (lastUpdate > 2 * SUBSCRIBE_INTERVAL_MS) {
                    removedList.add(watcher);
                } else if (lastUpdate > SUBSCRIBE_INTERVAL_MS) {
                    needRenew = true;
                }
            }
            if (removedList.size() > 0) {
                removeDevices(removedList);
            }
            if (needRenew) {
                // Sends a subscription broadcast now rather than waiting for the next scheduled
                // one.
                handler.post(subscribeTask);
            }
            handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
        }
    };

    /**
     * Ignore old token and apply the new tokens.
     *
     * @param tokenList New token list from cloud.
     */
    public void updateDeviceToken(Map<String, String> tokenList) {
        // Removes every stored token with the prefix and then writes each new pair under prefix
        // plus device id; an empty map just clears all tokens.
        Map<String, ?> pairs = PreferencesUtils.getAll(MatrixLocal.appContext);
        for (Map.Entry<String, ?> entry : pairs.entrySet()) {
            if (entry.getKey().startsWith(TOKEN_KEY_PREFIX)) {
                PreferencesUtils.remove(MatrixLocal.appContext, entry.getKey());
            }
        }
        for (Map.Entry<String, String> entry : tokenList.entrySet()) {
            PreferencesUtils.putString(MatrixLocal.appContext, TOKEN_KEY_PREFIX + entry.getKey(), entry.getValue());
        }
    }

    /**
     * Broadcasts the request with no key on a new thread and waits on MOBILE__UC_SECURE_RECEIVER;
     * callbacks run on that thread.
     */
    public void getWifiFromAP(final int timeout_ms, final MatrixCallback<List<MatrixWifiInfo>> callback) {
        new Thread() {
            @Override
            public void run() {
                //目标地址
                String targetAddr = LocalUtils.BROADCAST_ADDRESS;
                sendDeviceByUdp(targetAddr, new DeviceMessage(REQUEST_GET_WIFI, null), null, timeout_ms, MOBILE__UC_SECURE_RECEIVER, new MatrixCallback<DeviceMessage>() {
                    @Override
                    public void success(DeviceMessage data) {
                        if (data.code == REQUEST_GET_WIFI) {
                            ByteBuffer buffer = ByteBuffer.wrap(data.getContent());

                            // Reply layout: one count byte, then per network an SSID length byte,
                            // an RSSI byte and the SSID bytes.
                            int length = buffer.get() & 0xff;
                            List<MatrixWifiInfo> wifiList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                int lenSsid = buffer.get() & 0xff;
                                int rssi = buffer.get() & 0xff;
                                byte[] rawSsid = new byte[lenSsid];
                                buffer.get(rawSsid);
                                // Decoded with the default charset; trim strips padding and
                                // whitespace at both ends, while the untrimmed bytes are kept too.
                                String ssid = new String(rawSsid).trim();
                                wifiList.add(new MatrixWifiInfo(ssid, rawSsid, rssi));
                            }

                            callback.success(wifiList);
                        } else {
                            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Unknown response from AP"));
                        }
                    }

                    @Override
                    public void error(MatrixError e) {
                        callback.error(e);
                    }
                });
            }
        }.start();
    }

    /**
     * Builds a 64-byte body with the SSID zero-padded in bytes 0 to 31 and the password in 32 to
     * 63; "home" fills 4 bytes followed by 28 zeros.
     */
    public void setWifiToAP(String ssid, String password, final int timeout_ms, final MatrixCallback<Void> callback) {
        //负载数据
        final byte[] body = new byte[32 * 2];
        byte[] rawSsid = ssid.getBytes(), rawPwd = password.getBytes();
        // Limits are on encoded bytes in the default charset, so a name of fewer than 32
        // characters can still exceed them; the error is reported on the caller's thread.
        if (rawSsid.length > 32 || rawPwd.length > 32) {
            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "SSID or password too long for the device"));
            return;
        }
        System.arraycopy(rawSsid, 0, body, 0, rawSsid.length);
        System.arraycopy(rawPwd, 0, body, 32, rawPwd.length);
        new Thread() {
            @Override
            public void run() {
                //目标地址
                String targetAddr = LocalUtils.BROADCAST_ADDRESS;
                sendDeviceByUdp(targetAddr, new DeviceMessage(REQUEST_SET_WIFI, body), null, timeout_ms, MOBILE__UC_SECURE_RECEIVER, new MatrixCallback<DeviceMessage>() {
                    @Override
                    public void success(DeviceMessage data) {
                        byte[] content = data.getContent();
                        // Success requires the reply to echo the request code, carry at least 4
                        // bytes and start with 0.
                        if (data.code == REQUEST_SET_WIFI && content.length >= 4 && content[0] == 0) {
                            callback.success(null);
                        } else {
                            callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Fail to config device AP"));
                        }
                    }

                    @Override
                    public void error(MatrixError e) {
                        callback.error(e);
                    }
                });
            }
        }.start();
    }

    /**
     * Looks up the id in localDevices, which holds the last find result plus devices learned from
     * pushes; an unknown id fails at once on the caller's thread.
     */
    public void sendDevice(String physicalDeviceId, MatrixMessage message, MatrixCallback<MatrixMessage> callback) {
        for (LocalDevice device : localDevices) {
            if (device.physicalDeviceId.equals(physicalDeviceId)) {
                sendDevice(device, message, DEFAULT_TIMEOUT_MS, callback);
                return;
            }
        }
        callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Local device not found"));
    }

    /**
     * 与局域网内的设备进行通信
     *
     * @param device    设备
     * @param message   消息内容
     * @param timeoutMs 超时时间
     * @param callback  回调
     */
    @SuppressWarnings("unchecked")
    public void sendDevice(final LocalDevice device, final MatrixMessage message, final int timeoutMs, final MatrixCallback<? extends MatrixMessage> callback) {
        NetworkUtils.assertWifi(MatrixLocal.appContext);
        String token = null;
        try {
            // A missing token is reported through the callback on the caller's thread, before any
            // thread starts.
            token = getAESKey(device);
        } catch (MatrixError e) {
            callback.error(e);
            return;
        }
        final String aesKey = token;
        // The post-increment gives this request the current id and advances the counter for the
        // next.
        final DeviceMessage request = new DeviceMessage((byte) 0, message.code, currentMessageId++, null, message.getContent());
        new Thread() {
            @Override
            public void run() {
                // Each request runs on a fresh thread, and the callback is invoked from that
                // thread.
                switch (device.lanMode) {
                    case LocalDevice.PROTOCOL_TCP:
                        // Unchecked casts: TCP and HTTP deliver the decrypted MatrixMessage and
                        // UDP delivers the DeviceMessage, so the callback must accept the type for
                        // the device's lanMode.
                        sendDeviceByTcp(device.ipAddress, request, aesKey, timeoutMs, (MatrixCallback<MatrixMessage>) callback);
                        break;
                    case LocalDevice.PROTOCOL_UDP:
                        sendDeviceByUdp(device.ipAddress, request, aesKey, timeoutMs, MOBILE__UC_SECURE_RECEIVER, (MatrixCallback<DeviceMessage>) callback);
                        break;
                    case LocalDevice.PROTOCOL_HTTP:
                        sendDeviceByHttp(device.ipAddress, request, aesKey, timeoutMs, (MatrixCallback<MatrixMessage>) callback);
                        break;
                    default:
                        callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Unsupported local device"));
                        break;
                }
                // TODO 处理其它lanMode的情况

            }
        }.start();
    }

    /**
     * Dynamic mode reads the stored token; static mode uses the first 16 characters of the id, or
     * left-pads it with '0' to 16, e.g. "ABC123" becomes "0000000000ABC123"; other modes return
     * null.
     */
    String getAESKey(LocalDevice device) throws MatrixError {
        String aesKey = null;
        if (device.securityMode == LocalDevice.SECURITY_DYNAMIC) {
            aesKey = PreferencesUtils.getString(MatrixLocal.appContext, TOKEN_KEY_PREFIX + device.physicalDeviceId);
            if (aesKey == null) {
                throw new MatrixError(MatrixError.CODE_LOCAL, "Local device token not found");
            }
        } else if (device.securityMode == LocalDevice.SECURITY_STATIC) {
            if (device.physicalDeviceId.length() > 16) {
                aesKey = device.physicalDeviceId.substring(0, 16);
            } else {
                //不足16位的话，前面自动补0
                aesKey = ("0000000000000000").substring(0, 16 - device.physicalDeviceId.length()) + device.physicalDeviceId;
            }
        }
        return aesKey;
    }

    /**
     * Sends one encrypted request to port 9689 and reads one decrypted reply; timeoutMs bounds
     * both the connect and each read.
     */
    private void sendDeviceByTcp(String targetAddr, DeviceMessage message, String aesKey, int timeoutMs, MatrixCallback<MatrixMessage> callback) {
        Socket socket = new Socket();
        try {
            SecuritySession session = new SecuritySession(aesKey);

            socket.connect(new InetSocketAddress(targetAddr, 9689), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            OutputStream stream = socket.getOutputStream();
            stream.write(session.encrypt(message));
            stream.flush();
            callback.success(session.decrypt(socket.getInputStream()));
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new MatrixError(e));
        } catch (MatrixError e) {
            callback.error(e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the reply port with address reuse, sends the encrypted request to
     * DEVICE__UC_SECURE_RECEIVER, then reads replies until one matches or timeout_ms passes.
     */
    void sendDeviceByUdp(String targetAddr, DeviceMessage message, String aesKey, int timeout_ms, int receivePort, MatrixCallback<DeviceMessage> callback) {
        DatagramSocket socket = null;
        try {
            SecuritySession session = new SecuritySession(aesKey);

            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(receivePort));
            //设置当调用DatagramSocket.receive时的响应timeout_ms
            socket.setSoTimeout(Math.min(1000, timeout_ms));
            //加密
            byte[] rawData = session.encrypt(message);
            //发送
            DatagramPacket datagramPacket = new DatagramPacket(rawData, rawData.length, InetAddress.getByName(targetAddr), DEVICE__UC_SECURE_RECEIVER);
            socket.send(datagramPacket);

            byte[] temp = new byte[1024 * 30];
            DatagramPacket rawPacket = new DatagramPacket(temp, temp.length);
            long start = System.currentTimeMillis();
            while (true) {
                // The deadline is checked before each receive, so the reported timeout can come up
                // to one receive wait late.
                if (System.currentTimeMillis() - start >= timeout_ms) {
                    callback.error(new MatrixError(MatrixError.CODE_LOCAL, "Local response timeout"));
                    break;
                }
                try {
                    //接收上传的数据
                    socket.receive(rawPacket);
                    //只取收到的有效长度
                    rawData = ByteBuffer.allocate(rawPacket.getLength())
                        .put(rawPacket.getData(), 0, rawPacket.getLength())
                        .array();
                    DeviceMessage rsp = session.decrypt(rawData);
                    String address = rawPacket.getAddress().getHostAddress();
                    // A broadcast request accepts replies from any sender; a unicast request only
                    // from the target address.
                    if (targetAddr.equals("255.255.255.255") || targetAddr.equals(address)) {
                        // Matching the message id skips replies to earlier requests that reach the
                        // same port.
                        if (rsp.msgId == message.msgId) {
                            callback.success(rsp);
                            break;
                        }
                    }
                } catch (SocketTimeoutException | GeneralSecurityException ignored) {
                } catch (MatrixError e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new MatrixError(e));
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Posts the encrypted request with no media type to port 9200 and decrypts the response body;
     * a new client is built per call with timeoutMs for connect and read.
     */
    private void sendDeviceByHttp(String targetAddr, DeviceMessage message, String aesKey, int timeoutMs, MatrixCallback<MatrixMessage> callback) {
        try {
            HttpSecuritySession session = new HttpSecuritySession(aesKey);
            byte[] rawData = session.encrypt(message);
            // 拼接发送的ip地址
            String ip = "http://" + targetAddr + ":9200/appGetLanData";

            Log.i("wcvip", "最后发送的ip地址： " + ip);
            OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
            RequestBody body = RequestBody.create(null, ByteString
                .of(rawData));
            Request request = new Request.Builder()
                .url(ip)
                .post(body)
                .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                callback.success(session.decrypt(response.body().bytes()));
            } else {
                // A non-2xx reply reports the HTTP status code as the error code.
                callback.error(new MatrixError(response.code(), "Http error"));
            }
        } catch (MatrixError e) {
            callback.error(e);
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new MatrixError(e));
        }
    }

    /**
     * Only the first registration starts the listener, subscribe and watch tasks; later ones only
     * add the receiver.
     */
    public void registerLocalDataReceiver(DataReceiver dataReceiver) {
        dataReceivers.add(dataReceiver);
        if (!subscribed) {
            subscribed = true;
            receiveDataHandler.post(receiveDataTask);
            handler.post(subscribeTask);
            handler.post(watchTask);
        }
    }

    /**
     * Removing the last receiver clears the flag: the listener stops within about a second and the
     * handler tasks at their next run.
     */
    public void unregisterLocalDataReceiver(DataReceiver dataReceiver) {
        dataReceivers.remove(dataReceiver);
        if (dataReceivers.size() == 0) {
            subscribed = false;
            // Watchers are cleared, but localDevices keeps its entries.
            deviceWatchers.clear();
        }
    }

    /**
     * Synchronized with updateDevices because this runs on the handler thread while updates come
     * from the receive thread.
     */
    private synchronized void removeDevices(List<LocalDeviceWatcher> removedList) {
        for (LocalDeviceWatcher watcher : removedList) {
            deviceWatchers.remove(watcher);
            for (LocalDevice localDevice : localDevices) {
                if (localDevice.physicalDeviceId.equals(watcher.device.physicalDeviceId)) {
                    // Removing from a copy-on-write list during iteration is allowed; only the
                    // first matching device is removed.
                    localDevices.remove(localDevice);
                    break;
                }
            }
        }
        notifyDeviceSetChanged();
    }

    /**
     * Refreshes the address of each entry with the same id, or adds the device; watchers are only
     * touched while subscribed.
     */
    private synchronized void updateDevices(LocalDevice device) {
        boolean found = false;
        for (LocalDevice localDevice : localDevices) {
            if (localDevice.physicalDeviceId.equals(device.physicalDeviceId)) {
                localDevice.ipAddress = device.ipAddress;
                found = true;
            }
        }
        if (!found) {
            localDevices.add(device);
        }

        if (!subscribed) {
            return;
        }
        for (LocalDeviceWatcher watcher : deviceWatchers) {
            if (watcher.device.physicalDeviceId.equals(device.physicalDeviceId)) {
                // A known device only renews its watcher timestamp; observers are not notified.
                watcher.update(device);
                return;
            }
        }
        // A device seen for the first time while subscribed gets a watcher and triggers a change
        // notice.
        deviceWatchers.add(new LocalDeviceWatcher(device));
        notifyDeviceSetChanged();
    }

    /**
     * Observers are called on whichever thread changed the set, the receive thread or the handler
     * thread.
     */
    private void notifyDeviceSetChanged() {
        for (DataSetObserver observer : deviceObservers) {
            observer.onChanged();
        }
    }

    /**
     * Returns a new list each call, so callers may change it without touching the watchers.
     */
    public List<LocalDevice> getWatchedDevices() {
        List<LocalDevice> devices = new ArrayList<>();
        for (LocalDeviceWatcher watcher : deviceWatchers) {
            devices.add(watcher.device);
        }
        return devices;
    }

    public void registerLocalDeviceObserver(DataSetObserver observer) {
        deviceObservers.add(observer);
    }

    public void unregisterLocalDeviceObserver(DataSetObserver observer) {
        deviceObservers.remove(observer);
    }

    /**
     * Pairs a device with when it was last heard; watchTask compares lastRecord with the clock to
     * renew or expire it.
     */
    private class LocalDeviceWatcher {
        public LocalDevice device;
        private long lastRecord;

        public LocalDeviceWatcher(LocalDevice device) {
            update(device);
        }

        public void update(LocalDevice device) {
            this.device = device;
            this.lastRecord = System.currentTimeMillis();
        }
    }

    /**
     * Called on the receive thread once for each pushed message, with the sending device's ids.
     */
    public interface DataReceiver {
        void onDataReceive(long subDomainId, String deviceId, MatrixMessage content);
    }
}
