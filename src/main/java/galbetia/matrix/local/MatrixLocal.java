/*
 * Keeps the application context and domain id as static state set by init. It hands out one lazily
 * created instance of each of the three managers. The getters are synchronized on the class, so
 * two threads cannot create two instances of the same manager.
 */
package galbetia.matrix.local;

import android.content.Context;

/**
 * 局域网功能入口：设备搜索、通信与配网。init 须先于其它调用。
 */
public class MatrixLocal {
    public static Context appContext;
    static long domainId;

    private static LocalDeviceManager localDeviceManager;
    private static APModeNetConfigManager apModeNetConfigManager;
    private static SmartModeNetConfigManager smartModeNetConfigManager;

    public static void init(Context context, long domainId) {
        // The application context is stored rather than the one passed in, so the static field
        // does not hold an Activity. A null context throws NullPointerException here.
        appContext = context.getApplicationContext();
        MatrixLocal.domainId = domainId;
    }

    public static synchronized LocalDeviceManager localDeviceManager() {
        if (localDeviceManager == null) {
            localDeviceManager = new LocalDeviceManager();
        }
        return localDeviceManager;
    }

    public static synchronized APModeNetConfigManager apModeNetConfigManager() {
        if (apModeNetConfigManager == null) {
            apModeNetConfigManager = new APModeNetConfigManager();
        }
        return apModeNetConfigManager;
    }

    public static synchronized SmartModeNetConfigManager smartModeNetConfigManager() {
        if (smartModeNetConfigManager == null) {
            smartModeNetConfigManager = new SmartModeNetConfigManager();
        }
        return smartModeNetConfigManager;
    }
}
