package galbetia.matrix.local;

/**
 * A Wi-Fi network a device in AP mode reports: its name, raw name bytes and the byte sent after
 * the name's length (signal or encryption, depending on the device).
 */
public class MatrixWifiInfo {
    public final String ssid;
    public final byte[] rawSsid;
    public final int extra;

    public MatrixWifiInfo(String ssid, byte[] rawSsid, int extra) {
        this.ssid = ssid;
        this.rawSsid = rawSsid;
        this.extra = extra;
    }
}
