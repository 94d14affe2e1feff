package galbetia.matrix.model;

/**
 * 固件版本：当前版本与可升级到的目标版本。
 */
public class VersionResponse {
    public String currentVersion;
    public String targetVersion;

    /**
     * True when the cloud names a target version other than the current one.
     */
    public boolean hasUpgrade() {
        return targetVersion != null && !targetVersion.isEmpty() && !targetVersion.equals(currentVersion);
    }
}
