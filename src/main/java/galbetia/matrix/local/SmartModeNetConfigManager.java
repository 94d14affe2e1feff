/*
 * Runs smart network configuration. A DeviceActivator for the chosen device type is started with
 * the Wi-Fi SSID and password, while an I18NAbleFind searches for the device that joins, and the
 * first device reported goes to the caller's callback. One activator and one finder are held at a
 * time: starting again stops the previous ones, and stopAbleLink stops both.
 */
package galbetia.matrix.local;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;
import galbetia.matrix.activator.DeviceActivator;
import galbetia.matrix.activator.DeviceType;

public class SmartModeNetConfigManager extends NetConfigManager {
    static final int REQUEST_SET_CLOUD_INFO = 0x20;
    /**
     * Read when the finder is created, so configNetType must be called before startAblelink to
     * take effect.
     */
    private NET netConfig = NET.CLOUD;

    public enum NET {LOCAL, CLOUD}

    SmartModeNetConfigManager() {
    }

    public SmartModeNetConfigManager configNetType(NET netType) {
        this.netConfig = netType;
        return this;
    }

    private AbleFind ableFind;
    private DeviceActivator activator;

    public void startAblelink(DeviceType deviceType, String ssid, String password, int timeout_ms, final MatrixCallback<LocalDevice> callback) {
        DeviceActivator target = DeviceActivator.of(deviceType);

        if (activator != null) {
            activator.stopSmartConfig();
        }
        activator = target;

        activator.startSmartConfig(ssid, password, timeout_ms);
        // The search uses a 500 ms interval, so a timeout_ms below 1000 makes foundDevice throw
        // IllegalArgumentException.
        foundDevice(timeout_ms, 500, callback);
    }

    private void foundDevice(int timeout_ms, int interval_ms, final MatrixCallback<LocalDevice> callback) {
        if (timeout_ms < interval_ms * 2) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }
        stopSmartFind();
        ableFind = new I18NAbleFind(netConfig, timeout_ms, interval_ms, mRedirectAddress, mCloudPublicKey, cloudPort, new MatrixReceiver<LocalDevice>() {
            @Override
            public void onReceive(LocalDevice localDevice) {
                // Stops the search as soon as a device is reported, then passes the device on.
                stopSmartFind();
                callback.success(localDevice);
            }
        });
        ableFind.execute(new MatrixCallback<Void>() {
            @Override
            public void success(Void result) {
                // The finder ended without an error, so only cleanup is needed and the caller is
                // not notified here.
                stopSmartFind();
            }

            @Override
            public void error(MatrixError error) {
                stopSmartFind();
                callback.error(error);
            }
        });
    }

    private void stopSmartFind() {
        if (ableFind != null) {
            ableFind.cancel();
        }
        ableFind = null;
    }

    public void stopAbleLink() {
        stopSmartFind();
        if (activator != null) {
            activator.stopSmartConfig();
        }
    }
}
