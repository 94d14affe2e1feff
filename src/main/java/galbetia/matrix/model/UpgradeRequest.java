/*
 * Carrier for OTAManager.confirmUpgrade, which sends deviceId, targetVersion and type as
 * parameters and subDomain as the sub domain header.
 */
package galbetia.matrix.model;

/**
 * 确认升级到目标版本。
 */
public class UpgradeRequest {
    public final String subDomain;
    public final long deviceId;
    public final String targetVersion;
    public final int type;

    public UpgradeRequest(String subDomain, long deviceId, String targetVersion, int type) {
        this.subDomain = subDomain;
        this.deviceId = deviceId;
        this.targetVersion = targetVersion;
        this.type = type;
    }
}
