/*
 * Runs AI-6060H smart config on a SendUdpThread given SSID, password and phone IP; stopping sets
 * its exit flag.
 */
package galbetia.matrix.activator;

import galbetia.matrix.util.NetworkUtils;

import com.AI6060H.SendUdpThread;

/**
 * AI-6060H 模组激活器。
 */
public class AI6060HActivator extends DeviceActivator {
    private SendUdpThread task;

    @Override
    public void startSmartConfig(String ssid, String password, int timeoutMs) {
        task = new SendUdpThread(ssid, password, NetworkUtils.getIpAddress(appContext));
        task.start();
    }

    @Override
    public void stopSmartConfig() {
        // Needs startSmartConfig first, since task is null until then.
        task.setExitProcess(true);
    }
}
