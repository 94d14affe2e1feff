/*
 * Turns device calls into asynchronous requests on one MatrixService bound to the bind service.
 * sendDevice wraps the message bytes in a BinaryRequest and rebuilds a MatrixMessage from the
 * reply bytes. getOnlineStatus sends a StringRequest and lets a DelegateCallback hand the parsed
 * flag on. Neither method blocks; results arrive through the caller's callback.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixMessage;
import galbetia.matrix.service.BinaryRequest;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.service.StringRequest;
import galbetia.matrix.util.DelegateCallback;
import galbetia.matrix.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备通信与在线状态，经由云端（服务 ServiceApi.BIND_SERVICE）。
 * <p>
 * sendDevice posts the message content as raw bytes, with physicalDeviceId and messageCode in the
 * URL's query; the cloud answers the device's reply content as application/octet-stream, handed on
 * with the request's code. getOnlineStatus sends {physicalDeviceId} and reads {online}.
 */
public class BindManager {
    public enum Mode {
        CLOUD_ONLY
    }

    /**
     * There is one service per manager, so every request goes out signed by MatrixService and may
     * be resent once after an interceptor-handled error.
     */
    private final MatrixService service = new MatrixService(ServiceApi.BIND_SERVICE, ServiceApi.BIND_VERSION);

    /**
     * Package-private, so code outside galbetia.matrix.app cannot create one.
     */
    BindManager() {
    }

    public void sendDevice(String subDomain, String physicalDeviceId, Mode mode, final MatrixMessage message,
                           final MatrixCallback<MatrixMessage> callback) {
        // A HashMap keeps no order, so the two query parameters may appear in either order in the
        // URL.
        Map<String, Object> params = new HashMap<>();
        params.put("physicalDeviceId", physicalDeviceId);
        // A null message throws NullPointerException here, before any request is made.
        params.put("messageCode", message.code);
        service.requestAsync(new BinaryRequest(ServiceApi.SEND_DEVICE, subDomain, params, message.getContent()),
                new MatrixCallback<byte[]>() {
                    @Override
                    public void success(byte[] result) {
                        callback.success(new MatrixMessage(message.code, result));
                    }

                    @Override
                    public void error(MatrixError error) {
                        // Errors are passed on untouched; any retry after an expired token has
                        // already been tried or declined inside MatrixService by the time this
                        // runs.
                        callback.error(error);
                    }
                });
    }

    /**
     * The argument order differs from sendDevice: device id first, then sub domain.
     */
    public void getOnlineStatus(String physicalDeviceId, String subDomain, MatrixCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("physicalDeviceId", physicalDeviceId);
        // Because this is a StringRequest, the parameter map becomes the JSON body rather than the
        // URL query.
        service.requestAsync(new StringRequest(ServiceApi.GET_ONLINE_STATUS, subDomain, params),
                new DelegateCallback<Boolean>(callback) {
                    @Override
                    protected Boolean convert(String result) {
                        return GsonUtil.parseBoolean(result, "online");
                    }
                });
    }
}
