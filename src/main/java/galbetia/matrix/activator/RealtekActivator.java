/*
 * Runs Realtek simple config through the native SCLibrary. The constructor initialises it and
 * installs a main-thread handler whose message codes stop sending or log acknowledgements.
 * startSmartConfig works on a background thread: it waits for a Wi-Fi IP, builds a profile from
 * SSID and password, tunes send pacing for the phone model and link speed, then sends in two timed
 * phases. TimesupFlag_cfg is shared by the handler and that thread, and setting it ends the first
 * phase and skips the second.
 */
package galbetia.matrix.activator;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

/**
 * Realtek 模组激活器。
 */
public class RealtekActivator extends DeviceActivator {
    static {
        // The native library must load before any SCLibrary instance is created.
        System.loadLibrary("simpleconfiglib");
    }

    private SCLibrary SCLib = new SCLibrary();
    /**
     * Volatile because the main-thread handler and the timer thread write it while the wait loop
     * reads it.
     */
    private volatile boolean TimesupFlag_cfg;

    public RealtekActivator() {
        SCLib.rtk_sc_init();
        SCLib.WifiInit(appContext);

        // Every case below runs on the main thread, apart from the sending thread.
        SCLib.TreadMsgHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 0 stops sending and sets the flag, so the wait loop ends and the second
                    // phase is skipped.
                    case 0:
                        SCLib.rtk_sc_stop();
                        TimesupFlag_cfg = true;
                        break;
                    // Code -1 stops sending but leaves the flag unset, so the thread keeps waiting
                    // on its timer.
                    case -1:
                        SCLib.rtk_sc_stop();
                        break;
                    case 1:
                        Log.d("DeviceActivator", "DiscoverACK");
                        break;
                    case 3:
                        Log.d("DeviceActivator", "Del Profile ACK");
                        break;
                    case 4:
                        Log.d("DeviceActivator", "Rename Device ACK");
                        break;
                    case -2:
                        Log.d("DeviceActivator", "Discovery timeout.");
                }
            }
        };
    }

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                int cnt = 200;
                int delay_ms = 1000;
                int i;
                int sum = 0;

                int ip = SCLib.WifiGetIpInt();

                // Re-polls up to 200 times with no pause; if the IP is still 0, nothing is sent.
                while (cnt > 0 && ip == 0) {
                    ip = SCLib.WifiGetIpInt();
                    cnt--;
                }

                if (ip == 0)
                    return;
                SCLib.rtk_sc_reset();
                SCLib.rtk_sc_set_default_pin("");
                SCLib.rtk_sc_set_pin(null);
                SCLib.rtk_sc_set_ssid(ssid);
                SCLib.rtk_sc_set_password(password);
                SCLib.rtk_sc_set_ip(ip);
                SCLib.rtk_sc_build_profile();
                // These are the first-phase defaults; exception_action overrides some of them, so
                // it must run after them and before rtk_sc_start.
                SCLibrary.ProfileSendTimeMillis = 120000; // 120 seconds
                SCLibrary.ProfileSendTimeIntervalMs = 50;
                SCLibrary.PacketSendTimeIntervalMs = 0;
                SCLibrary.EachPacketSendCounts = 1;
                // Cleared so a flag left over from an earlier run doesn't end the wait at once.
                TimesupFlag_cfg = false;
                exception_action();
                SCLib.rtk_sc_start();


                // The wait runs in 1 s steps until timeout_ms is reached (which stops sending), the
                // flag is set, or 30 s pass. Example: timeout_ms 60000 leaves after 30 s, then the
                // second phase sleeps 31 times.
                do {
                    try {
                        Thread.sleep(delay_ms);
                        sum += delay_ms;

                        if (sum >= timeout_ms) {
                            TimesupFlag_cfg = true;
                            SCLib.rtk_sc_stop();
                        }

                    } catch (InterruptedException e) {
                        break;
                    }

                } while (!TimesupFlag_cfg && sum < 30000);

                // Reached only when 30 s passed without the flag, which needs timeout_ms above
                // 30000; slower pacing values are then set.
                if (!TimesupFlag_cfg) {
                    SCLibrary.ProfileSendTimeIntervalMs = 200;
                    SCLibrary.PacketSendTimeIntervalMs = 10;
                    SCLibrary.EachPacketSendCounts = 1;

                    i = 0;
                    try {
                        do {
                            Thread.sleep(delay_ms);
                            // Sleeps (timeout_ms - 30000) / 1000 + 1 times; timeout_ms 45500 gives
                            // 15 + 1 = 16.
                            i++;
                        } while (((timeout_ms - 30000) / 1000 - i) >= 0);
                    } catch (InterruptedException e) {
                    }
                    // Runs even after an interrupt, since the catch above is empty.
                    SCLib.rtk_sc_stop();
                }
            }
        })).start();
    }

    private void exception_action() {
        /****** 例外手機型號的設定 ******/
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (Build.MODEL.equalsIgnoreCase("G9008")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("SM-G9208")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("N900")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            } else if (Build.MODEL.contains("SM-N910U")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            // indexOf > 0 misses a model that starts with "Xperia"; the word must come after the
            // first character.
            if (Build.MODEL.indexOf("Xperia") > 0) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        }

        // 連線速度大於 78 時調整發送間隔
        WifiManager mainWifi = (WifiManager) (appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        int linkSpeed = mainWifi.getConnectionInfo().getLinkSpeed();
        // Link speed is in Mbps; above 78 this replaces any model-based interval and raises the
        // profile interval from 50 to 100 ms.
        if (linkSpeed > 78) {
            SCLibrary.ProfileSendTimeIntervalMs = 100;
            SCLibrary.PacketSendTimeIntervalMs = 15;
        }
    }

    @Override
    public void stopSmartConfig() {
        // Stops sending, then shuts the library down.
        SCLib.rtk_sc_stop();
        SCLib.rtk_sc_exit();
    }
}
