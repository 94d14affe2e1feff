/*
 * Runs Qualcomm sniffer config through the Sniffer singleton, with the start posted to the main
 * thread.
 */
package galbetia.matrix.activator;

import android.os.Handler;
import android.os.Looper;

import com.wukoon.api.Sniffer;

/**
 * Qualcomm 激活器
 */
public class QCSnifferActivator extends DeviceActivator {

    private Sniffer sniffer;

    @Override
    public void startSmartConfig(final String ssid, final String password, int timeoutMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                sniffer = Sniffer.getInstance();
                sniffer.startSniffer(ssid, password);
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        // A stop issued before the posted start has run finds sniffer null and does nothing.
        if (sniffer != null) {
            sniffer.stopSniffer();
        }
    }
}
