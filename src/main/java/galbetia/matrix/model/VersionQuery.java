/*
 * Only deviceId can change, and it starts at 0. OTAManager.checkVersion sends it with type, and
 * sends subDomain as the sub domain header.
 */
package galbetia.matrix.model;

/**
 * 固件版本查询：子域、升级类型与设备的逻辑 ID。
 */
public class VersionQuery {
    public final String subDomain;
    public final int type;
    private long deviceId;

    public VersionQuery(String subDomain, int type) {
        this.subDomain = subDomain;
        this.type = type;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
}
