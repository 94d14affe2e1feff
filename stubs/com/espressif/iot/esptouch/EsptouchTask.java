// Stand-in for the Espressif EsptouchTask (ESP-TOUCH SmartConfig library): it sends nothing. The
// network it hands out is this machine's loopback, where the powered-on hosts (those registered in
// stubs.host.Hosts) come on and answer the SDK's find (stubs.host.Lan). Its SmartConfig session ends
// when interrupted or after its time and reports no device BSSID.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.host.Lan;

public class EsptouchTask {
    static final long SESSION_MS = 60000;

    private final CountDownLatch interrupted = new CountDownLatch(1);

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
    }

    /**
     * Blocks until interrupt() or the end of the session.
     *
     * @param expectTaskResultCount how many devices to wait for; 0 waits for the whole session
     * @return the BSSIDs of the devices that confirmed the network
     */
    public List<String> executeForResults(int expectTaskResultCount) {
        Lan.start();
        try {
            interrupted.await(SESSION_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new ArrayList<>();
    }

    public void interrupt() {
        interrupted.countDown();
    }
}
