package galbetia.matrix.activator;

import galbetia.matrix.local.MatrixLocal;

import android.content.Context;

/**
 * 模组激活器：把 Wi-Fi 名称与密码发给待配网的设备（SmartConfig）。
 */
public abstract class DeviceActivator {
    /**
     * The application context given to MatrixLocal.init; set before a subclass's constructor runs.
     */
    protected final Context appContext = MatrixLocal.appContext;

    public static DeviceActivator of(DeviceType type) {
        switch (type) {
            case ESP8266:
                return new ESP8266Activator();
            default:
                throw new IllegalArgumentException("Unsupported device type " + type);
        }
    }

    public abstract void startSmartConfig(String ssid, String password, int timeoutMs);

    public abstract void stopSmartConfig();
}
