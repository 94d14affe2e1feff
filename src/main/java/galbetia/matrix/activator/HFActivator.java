/*
 * Runs HF smart link through the MulticastSmartLinker singleton. The start is posted to the main
 * thread. Link, completion and timeout callbacks are only logged and are not passed to the caller.
 */
package galbetia.matrix.activator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

/**
 * HF 模组激活器。
 */
public class HFActivator extends DeviceActivator {
    private MulticastSmartLinker smartLinker;


    @Override
    public void startSmartConfig(final String ssid, final String password, int timeoutMs) {
        // The start runs later on the main thread, so a stop called straight after start can find
        // smartLinker still null and do nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    smartLinker = MulticastSmartLinker.getInstance();
                    smartLinker.start(appContext, password, ssid);
                    // The listener is attached after start, so an event fired during start would
                    // not be logged.
                    smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
                        @Override
                        public void onLinked(SmartLinkedModule module) {
                            Log.d("DeviceActivator", "onLinked ip:" + module.getIp() + ", MAC:" + module.getMac());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("DeviceActivator", "onCompleted");
                        }

                        @Override
                        public void onTimeOut() {
                            Log.d("DeviceActivator", "onTimeOut");
                        }
                    });
                } catch (Exception e) {
                    // Failures are only printed; startSmartConfig has already returned and the
                    // caller is not told.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        if (smartLinker != null) {
            // Detaching the listener first means no callback logs after the stop.
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }
}
