package galbetia.matrix.activator;

import galbetia.matrix.util.NetworkUtils;

import com.espressif.iot.esptouch.EsptouchTask;

/**
 * ESP8266 模组激活器。
 */
public class ESP8266Activator extends DeviceActivator {

    private EsptouchTask mEsptouchTask;

    @Override
    public void startSmartConfig(final String ssid, final String password, int timeoutMs) {
        // The task is built before its thread starts, so a stop issued right after start finds
        // it; only the run is on the separate thread.
        String bssid = NetworkUtils.getBSSID(appContext);
        final EsptouchTask task = new EsptouchTask(ssid, bssid, password, false, appContext);
        mEsptouchTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.executeForResults(0);
            }
        }).start();
    }

    @Override
    public void stopSmartConfig() {
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }
}
