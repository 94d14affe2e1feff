/*
 * Holds what is known about a device found on the local network: its domain ids, physical id,
 * address, LAN and security modes, and cloud-config status, with named constants for the mode and
 * status codes. Two instances are equal when the main domain, sub domain and physical id match.
 * Address, modes and status play no part, so a device seen again at another address still compares
 * equal.
 */
package galbetia.matrix.local;

public class LocalDevice {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_STATIC = 1;
    public static final int SECURITY_DYNAMIC = 2;
    public static final int SECURITY_UNKNOWN = -1;
    public static final int SIZE_HEAD = 16;
    public static final int SIZE_MAIN_DOMAIN = 6;
    public static final int SIZE_SUB_DOMAIN = 2;
    public static final int SIZE_PHYSICAL_ID = 1;
    public static final int SIZE_SECURITY_MODE = 1;
    public static final int SIZE_LAN_MODE = 1;
    public static final int SIZE_IP_ADDRESS = 4;
    public static final int SIZE_PADDING = 1;

    public static final int PROTOCOL_TCP = 0;
    public static final int PROTOCOL_UDP = 1;
    public static final int PROTOCOL_HTTP = 2;

    public static final int ZC_CLOUD_CONFIG_OK = 0;
    public static final int ZC_CLOUD_CONFIG_ERROR = 1;
    public static final int ZC_CLOUD_CONFIG_NONE = 2;
    public static final int ZC_CLOUD_CONFIG_TIMEOUT = 3;

    /**
     * The only non-final field, so the address can be set after construction; the first
     * constructor leaves it null.
     */
    public String ipAddress = null;
    public final long mainDomainId;
    public final long subDomainId;
    public final String physicalDeviceId;
    public final int securityMode;
    public final int lanMode;
    public final int cloudConfigStatus;

    @Deprecated
    public LocalDevice(long mainDomainId, long subDomainId, String physicalDeviceId) {
        this.mainDomainId = mainDomainId;
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = 0;
        // Uses -1, the value of SECURITY_UNKNOWN, with a lanMode of 0, and records the cloud
        // status as ZC_CLOUD_CONFIG_OK.
        this.securityMode = -1;
        this.cloudConfigStatus = ZC_CLOUD_CONFIG_OK;
    }

    @Deprecated
    public LocalDevice(String ipAddress, long mainDomainId, long subDomainId, String physicalDeviceId, int lanMode, int securityMode) {
        this.ipAddress = ipAddress;
        this.mainDomainId = mainDomainId;
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
        // This form has no status argument and always records ZC_CLOUD_CONFIG_OK.
        this.cloudConfigStatus = ZC_CLOUD_CONFIG_OK;
    }

    public LocalDevice(String ipAddress, long mainDomainId, long subDomainId, String physicalDeviceId, int lanMode, int securityMode, int cloudConfigStatus) {
        this.ipAddress = ipAddress;
        this.mainDomainId = mainDomainId;
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
        this.cloudConfigStatus = cloudConfigStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalDevice)) return false;

        LocalDevice that = (LocalDevice) o;

        if (mainDomainId != that.mainDomainId) return false;
        if (subDomainId != that.subDomainId) return false;
        // physicalDeviceId must be non-null here and in hashCode, or a NullPointerException is
        // thrown.
        return physicalDeviceId.equals(that.physicalDeviceId);

    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into an int as Long.hashCode does, then combines the parts with 31.
        // For main id 1 and sub id 2, the result is 31 * (31 * 1 + 2) = 1023 plus
        // physicalDeviceId.hashCode().
        int result = (int) (mainDomainId ^ (mainDomainId >>> 32));
        result = 31 * result + (int) (subDomainId ^ (subDomainId >>> 32));
        result = 31 * result + physicalDeviceId.hashCode();
        return result;
    }
}
