package galbetia.matrix.subscription;

/**
 * Topics of one device, keyed by its logical id.
 */
public class DeviceTopic {
    public static Topic property(String subDomain, long logicalId) {
        return new Topic("zc-property", subDomain, String.valueOf(logicalId));
    }

    public static Topic status(String subDomain, long logicalId) {
        return new Topic("zc-status", subDomain, String.valueOf(logicalId));
    }
}
