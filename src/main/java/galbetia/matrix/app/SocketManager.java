/*
 * Keeps one WebSocket to the gateway: it logs in with a signed frame, keeps the link alive with
 * heartbeats and routes incoming frames. Each sent frame gets a sequence id and waits in
 * `mRequestQueue` until a reply with that id arrives; the reply's callback or push data is posted
 * to the main thread. Subscribe and unsubscribe requests made while not connected wait in
 * `mPendingRequestQueue` and are sent once login succeeds. A main-looper `Handler` runs the
 * heartbeat checks and the delayed reconnects with doubling backoff. The synchronized `setState`
 * and `getState` guard the connection state shared by the caller, the OkHttp and the main threads.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;
import galbetia.matrix.service.MatrixCore;
import galbetia.matrix.service.MatrixSignature;
import galbetia.matrix.subscription.Topic;
import galbetia.matrix.subscription.TopicData;
import galbetia.matrix.util.LogUtil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class SocketManager {
    private static final String TAG = "SocketManager";

    /**
     * Frame names sent to the gateway; replies carry the same name, and `handleMessage` switches
     * on it.
     */
    private static final String FRAME_HEARTBEAT = "heartbeat";
    private static final String FRAME_LOGIN = "loginWithSign";
    private static final String FRAME_SUBSCRIBE = "subscribe";
    private static final String FRAME_UNSUBSCRIBE = "unSubscribe";

    /**
     * Names of pushed data frames, which are not replies to a request.
     */
    private static final String MSG_DEVICE_DATA = "deviceData";
    private static final String MSG_CLASS_DATA = "classData";
    private static final String MSG_CUSTOM_DATA = "customData";

    /**
     * `what` codes for `handler`: a periodic heartbeat tick and a delayed reconnect attempt.
     */
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_RECONNECT = 1;

    /**
     * Closes with this code do not trigger a reconnect in `onClosed`, so connection resets and
     * deliberate disconnects use it.
     */
    private static final int WS_CLOSE_NORMAL = 1000;

    private static final long HEARTBEAT_PERIOD_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Two minutes times 1.5 gives 180,000 ms: a connection whose last heartbeat reply is older
     * than this is treated as dead at the next tick.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = (long) (HEARTBEAT_PERIOD_MS * 1.5);
    /**
     * Backoff grows from this base to the cap: successive reconnect delays are 0, 2, 4, 8, 16, 16,
     * ... seconds until `onOpen` or `disconnect` sets it back to 0.
     */
    private static final long BASE_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    private static final long MAX_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(16);

    private MatrixReceiver<ClassData> mClassDataReceiver;
    private MatrixReceiver<TopicData> mDeviceDataReceiver;
    private MatrixReceiver<TopicData> mCustomDataReceiver;

    /**
     * Sent frames keyed by sequence id, removed when a reply with the same id arrives; login and
     * heartbeat frames are stored here too.
     */
    private Map<Integer, SocketRequest> mRequestQueue = new ConcurrentHashMap<>();
    /**
     * Requests held while not connected, keyed by their arrival count 0, 1, 2, and emptied after a
     * successful login sends them.
     */
    private Map<Integer, SocketRequest> mPendingRequestQueue = new ConcurrentHashMap<>();

    private List<ConnectionListener> mConnectionListeners = new ArrayList<>();

    /**
     * Starts at 0, grows by one per frame actually sent, and is not reset on reconnect, so ids
     * stay unique for this instance.
     */
    private int frameSeqId;
    /**
     * Set when login succeeds and on each successful heartbeat reply, and compared with the clock
     * on every heartbeat tick.
     */
    private long lastHeartBeatResponse;
    /**
     * Delay for the next scheduled reconnect; `reconnect` uses the current value and then grows
     * it.
     */
    private long retryDelay;

    private WebSocket socket;
    private final OkHttpClient client;
    private final Request request;
    private State state;

    /**
     * Runs on the main thread, so heartbeat checks and reconnects are serialized there, apart from
     * the socket callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // Example: the last reply came at t, the tick at t+120 s finds 120 s < 180 s
                    // and sends a heartbeat; if replies stop, the tick at t+240 s finds 240 s >
                    // 180 s and reconnects, so roughly two missed periods drop the link.
                    if (System.currentTimeMillis() - lastHeartBeatResponse > HEARTBEAT_TIMEOUT_MS) {
                        setState(State.Disconnected);
                        reconnect();
                    } else {
                        try {
                            // The heartbeat is never queued when not connected, and the tick
                            // reschedules itself each period; if building it fails because no user
                            // is logged in, the connection is dropped and ticking stops.
                            sendRequest(buildRequest(FRAME_HEARTBEAT, null, null, null), false);
                            handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                        } catch (MatrixError e) {
                            disconnect();
                        }
                    }
                    break;
                case MSG_RECONNECT:
                    // Skipped when a connect or reconnect has already moved the state away from
                    // Disconnected in the meantime.
                    if (getState() == State.Disconnected) {
                        connect();
                    }
                    break;
            }
        }
    };

    SocketManager() {
        // A read timeout of 0 disables the timeout in OkHttp, so a socket that is quiet between
        // heartbeats is not closed.
        client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        // The gateway URL is read once here, so a later configuration change does not affect an
        // existing instance.
        String url = MatrixCore.sConfiguration.getGatewayAddress();
        request = new Request.Builder().url(url).build();

        state = State.Disconnected;
        frameSeqId = 0;
    }

    /**
     * Reports whether the state actually changed, which `connect` and `disconnect` use to ignore
     * repeated calls.
     */
    private synchronized boolean setState(State state) {
        boolean changed = this.state != state;
        this.state = state;
        return changed;
    }

    private synchronized State getState() {
        return state;
    }

    public void subscribe(Topic topic, MatrixCallback<Void> callback) {
        // `connect` opens the socket asynchronously, so the state is Connecting at this point and
        // `sendRequest` parks the subscription until login succeeds.
        if (getState() == State.Disconnected)
            connect();
        try {
            sendRequest(buildRequest(FRAME_SUBSCRIBE, topic.subDomain, topic, callback), true);
        } catch (MatrixError e) {
            // A missing login is reported at once on the caller's thread, not through the socket.
            callback.error(e);
        }
    }

    public void unsubscribe(Topic topic, MatrixCallback<Void> callback) {
        if (getState() == State.Disconnected)
            connect();
        try {
            sendRequest(buildRequest(FRAME_UNSUBSCRIBE, topic.subDomain, topic, callback), true);
        } catch (MatrixError e) {
            callback.error(e);
        }
    }

    /**
     * Throws when no user is logged in. The signature uses the access token current at build time,
     * so a queued request keeps the token it was built with.
     */
    private SocketRequest buildRequest(String name, String subDomain, Object payload, MatrixCallback<Void> callback) throws MatrixError {
        if (!Matrix.accountManager().isLogin())
            throw new MatrixError(1992, "Login required");

        SocketRequest request = new SocketRequest(name);
        if (subDomain != null)
            request.setSubDomain(subDomain);
        request.setSignature(new MatrixSignature(AccountStorage.TokenType.Access.restore()));
        request.setPayload(payload);
        request.setCallback(callback);
        return request;
    }

    @SuppressWarnings("unchecked")
    private void sendRequest(SocketRequest request, boolean shouldQueueIfDisconnected) {
        if (getState() != State.Connected) {
            if (shouldQueueIfDisconnected)
                mPendingRequestQueue.put(mPendingRequestQueue.size(), request);
            return;
        }

        int seqId = frameSeqId;
        frameSeqId++;
        request.setSeqId(seqId);

        // Stored before sending so that even an immediate reply finds its request.
        mRequestQueue.put(seqId, request);

        String json = request.toJson();
        LogUtil.d(TAG, "send request: " + json);
        socket.send(json);
    }

    private void connect() {
        // Returns early only when a connect is already in progress.
        if (!setState(State.Connecting))
            return;

        LogUtil.d(TAG, "connect");
        // The old socket is closed with the normal code, so its `onClosed` does not schedule a
        // competing reconnect.
        resetConnection();

        // `newWebSocket` returns at once; the listener methods below run on OkHttp threads, not on
        // the main thread.
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                LogUtil.d(TAG, "onOpen: " + socket.toString());

                // Set before `login` because `sendRequest` only sends while the state is
                // Connected.
                setState(State.Connected);

                handler.removeMessages(MSG_HEARTBEAT);
                handler.removeMessages(MSG_RECONNECT);
                // A successful open resets the backoff so the next failure retries immediately.
                retryDelay = 0;

                // Heartbeats and pending requests wait for the login reply; see `handleLogin`.
                login();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                handleMessage(text);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                LogUtil.d(TAG, "onClose: code(" + code + ") reason(" + reason + ")");

                // Listeners hear about every close, including normal ones from a reset or a
                // disconnect.
                for (ConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onDisconnected();
                }

                // Only abnormal closes lead to a reconnect; a normal close leaves the state as it
                // is.
                if (code != WS_CLOSE_NORMAL) {
                    setState(State.Disconnected);
                    reconnect();
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                LogUtil.d(TAG, "onFailure: exception(" + t.getClass() + ") message(" + t.getMessage() + ")");

                // Every failure ends the socket, so each one schedules a reconnect.
                setState(State.Disconnected);
                reconnect();
            }
        });
    }

    /**
     * Stops the heartbeat first so no tick can act on the socket that is being closed.
     */
    private void resetConnection() {
        handler.removeMessages(MSG_HEARTBEAT);

        if (socket != null)
            socket.close(WS_CLOSE_NORMAL, "Reset connection");

        // Also cancels any scheduled reconnect, so a reset never leaves a second attempt pending.
        handler.removeMessages(MSG_RECONNECT);
    }

    private void reconnect() {
        // At most one reconnect is scheduled at a time; further calls while one is pending neither
        // reschedule nor grow the delay.
        if (handler.hasMessages(MSG_RECONNECT))
            return;

        handler.sendEmptyMessageDelayed(MSG_RECONNECT, retryDelay);

        if (retryDelay == 0) {
            retryDelay = BASE_RETRY_DELAY_MS;
        } else if (retryDelay < MAX_RETRY_DELAY_MS) {
            retryDelay *= 2;
        }
    }

    /**
     * Returns without resetting when the state was already Disconnected.
     */
    private void disconnect() {
        if (!setState(State.Disconnected))
            return;

        LogUtil.d(TAG, "disconnect");
        // Clears the backoff so a later connect started by `subscribe` begins without delay.
        retryDelay = 0;
        resetConnection();
    }

    private void login() {
        if (getState() != State.Connected)
            return;

        Map<String, Object> payload = new HashMap<>();
        // Tells the gateway the keep-alive period in seconds, 120 here, matching the heartbeat
        // tick.
        payload.put("keepAlive", TimeUnit.MILLISECONDS.toSeconds(HEARTBEAT_PERIOD_MS));
        try {
            // Sent without queueing; if no user is logged in locally, the connection is dropped
            // instead.
            sendRequest(buildRequest(FRAME_LOGIN, null, payload, null), false);
        } catch (MatrixError e) {
            disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleMessage(final String payload) {
        // Runs on an OkHttp thread. Pushed frames whose sequence id matches no stored request
        // leave `callback` null.
        final SocketMessage frame = new Gson().fromJson(payload, SocketMessage.class);
        SocketRequest request = mRequestQueue.remove(frame.getSeqId());
        MatrixCallback callback = null;
        if (request != null)
            callback = request.getCallback();

        String name = frame.getName();
        final int errCode = frame.getErrCode();
        LogUtil.d(TAG, "handleMessage: name(" + name + ") errCode(" + errCode + ") callback(" + callback + ")");

        switch (name) {
            case FRAME_LOGIN:
                handleLogin(frame, callback);
                break;
            case FRAME_HEARTBEAT:
                handleHeartbeat(frame);
                break;
            case MSG_CLASS_DATA:
                // Pushed data is delivered only when the error code is 0; the receiver is read
                // when the posted task runs, so one cleared before then gets nothing.
                if (errCode == 0) {
                    final ClassData classData = new Gson().fromJson(frame.getPayload(), ClassData.class);
                    handler.post(new Runnable() {
                        public void run() {
                            if (mClassDataReceiver != null)
                                mClassDataReceiver.onReceive(classData);
                        }
                    });
                }
                break;
            case MSG_DEVICE_DATA:
                if (errCode == 0) {
                    final TopicData deviceData = new Gson().fromJson(frame.getPayload(), TopicData.class);
                    // The frame's subdomain is copied onto the data, since the payload JSON is
                    // parsed on its own.
                    deviceData.setSubDomain(frame.getSubDomain());
                    handler.post(new Runnable() {
                        public void run() {
                            if (mDeviceDataReceiver != null)
                                mDeviceDataReceiver.onReceive(deviceData);
                        }
                    });
                }
                break;
            case MSG_CUSTOM_DATA:
                if (frame.getErrCode() == 0) {
                    final TopicData customData = new Gson().fromJson(frame.getPayload(), TopicData.class);
                    customData.setSubDomain(frame.getSubDomain());
                    handler.post(new Runnable() {
                        public void run() {
                            if (mCustomDataReceiver != null)
                                mCustomDataReceiver.onReceive(customData);
                        }
                    });
                }
                break;
            // Replies to subscribe and unsubscribe end up here; the callback gets success with
            // null or the frame's error, on the main thread.
            default:
                if (callback != null) {
                    final MatrixCallback finalCallback = callback;
                    handler.post(new Runnable() {
                        public void run() {
                            if (errCode == 0)
                                finalCallback.success(null);
                            else
                                finalCallback.error(frame.getError());
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs on the OkHttp thread that received the frame, so the login callback and the connection
     * listeners are called there, not on the main thread.
     */
    private void handleLogin(SocketMessage frame, MatrixCallback callback) {
        switch (frame.getErrCode()) {
            case 0:
                if (callback != null) {
                    //noinspection unchecked
                    callback.success(null);
                }

                // Starts the heartbeat clock at the login reply; the first tick follows one period
                // later.
                lastHeartBeatResponse = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);

                // The state is Connected now, so each parked request gets a sequence id and is
                // sent before the pending map is cleared.
                for (SocketRequest request : mPendingRequestQueue.values()) {
                    sendRequest(request, false);
                }
                mPendingRequestQueue.clear();

                // Listeners are told only after login succeeds, not when the socket opens.
                for (ConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onConnected();
                }
                break;
            // The access token expired, so a new one is requested and login is sent again with it.
            // If that throws, the connection is dropped.
            case HttpInterceptorImpl.ERROR_TOKEN_EXPIRED:
                // access token expired
                try {
                    LogUtil.d(TAG, "updateAccessToken");
                    Matrix.accountManager().updateAccessToken();
                    login();
                } catch (MatrixError e) {
                    disconnect();
                }
                break;
            default:
                // Any other login error drops the connection; `disconnect` closes with the normal
                // code, so no reconnect follows.
                disconnect();
                break;
        }
    }

    private void handleHeartbeat(SocketMessage frame) {
        // A successful reply refreshes the timestamp that the heartbeat tick compares against its
        // timeout.
        if (frame.getErrCode() == 0) {
            lastHeartBeatResponse = System.currentTimeMillis();
        } else {
            // An error reply drops the connection and schedules a reconnect.
            setState(State.Disconnected);
            reconnect();
        }
    }

    /**
     * One receiver per data kind; setting a new one replaces the old, and null stops delivery.
     */
    void setClassDataReceiver(MatrixReceiver<ClassData> classDataReceiver) {
        mClassDataReceiver = classDataReceiver;
    }

    void setDeviceDataReceiver(MatrixReceiver<TopicData> deviceDataReceiver) {
        mDeviceDataReceiver = deviceDataReceiver;
    }

    void setCustomDataReceiver(MatrixReceiver<TopicData> customDataReceiver) {
        mCustomDataReceiver = customDataReceiver;
    }

    /**
     * Listeners are called from OkHttp threads, on socket close and after a successful login.
     */
    void addConnectionListener(ConnectionListener connectionListener) {
        mConnectionListeners.add(connectionListener);
    }

    void removeConnectionListener(ConnectionListener connectionListener) {
        mConnectionListeners.remove(connectionListener);
    }

    /**
     * Disconnected goes to Connecting in `connect`, and Connecting goes to Connected in `onOpen`.
     * Back to Disconnected comes from a failure, an abnormal close, a heartbeat timeout or error,
     * or `disconnect`.
     */
    private enum State {
        Connecting,
        Connected,
        Disconnected
    }

    /**
     * `onConnected` follows a successful login, and `onDisconnected` follows every socket close.
     */
    interface ConnectionListener {

        void onConnected();

        void onDisconnected();
    }
}
