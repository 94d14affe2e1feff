package galbetia.matrix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi facts the local network code needs.
 */
public class NetworkUtils {
    /**
     * @throws IllegalStateException when the phone is not connected through Wi-Fi
     */
    public static void assertWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            throw new IllegalStateException("Wifi is not connected");
        }
    }

    /**
     * @return the BSSID of the access point the phone is connected to, or null
     */
    public static String getBSSID(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        return info != null ? info.getBSSID() : null;
    }
}
