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
        // The task is built and run on a separate thread, so a stop issued before that thread
        // assigns it finds null and does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bssid = NetworkUtils.getBSSID(appContext);
                mEsptouchTask = new EsptouchTask(ssid, bssid, password, false, appContext);
                mEsptouchTask.executeForResults(0);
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
