/*
 * Builds parameter maps from VersionQuery and UpgradeRequest and sends them asynchronously through
 * one MatrixService bound to the OTA service. checkVersion maps the JSON reply onto
 * VersionResponse with Gson, and the caller can then test hasUpgrade on the result. confirmUpgrade
 * only reports success or error.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.model.UpgradeRequest;
import galbetia.matrix.model.VersionQuery;
import galbetia.matrix.model.VersionResponse;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.service.StringRequest;
import galbetia.matrix.util.DelegateCallback;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备固件升级（服务 ServiceApi.OTA_SERVICE）。checkVersion sends {deviceId, type} and reads
 * {currentVersion, targetVersion}; confirmUpgrade sends {deviceId, targetVersion, type}. The sub
 * domain goes in the X-Zc-Sub-Domain header.
 */
public class OTAManager {
    private final MatrixService service = new MatrixService(ServiceApi.OTA_SERVICE, ServiceApi.OTA_VERSION);

    OTAManager() {
    }

    public void checkVersion(VersionQuery query, MatrixCallback<VersionResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        // getDeviceId returns 0 until setDeviceId is called, so a query that was never given a
        // device id sends deviceId 0.
        params.put("deviceId", query.getDeviceId());
        params.put("type", query.type);
        service.requestAsync(new StringRequest(ServiceApi.CHECK_VERSION, query.subDomain, params),
                new DelegateCallback<VersionResponse>(callback) {
                    @Override
                    protected VersionResponse convert(String result) {
                        // A new Gson is made for each reply. Fields missing from the JSON stay
                        // null, and hasUpgrade treats a null targetVersion as no upgrade.
                        return new Gson().fromJson(result, VersionResponse.class);
                    }
                });
    }

    public void confirmUpgrade(UpgradeRequest request, MatrixCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", request.deviceId);
        params.put("targetVersion", request.targetVersion);
        params.put("type", request.type);
        service.requestAsync(new StringRequest(ServiceApi.CONFIRM_UPGRADE, request.subDomain, params),
                new DelegateCallback<>(callback));
    }
}
