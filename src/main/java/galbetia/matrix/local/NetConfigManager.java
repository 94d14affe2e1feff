package galbetia.matrix.local;

import galbetia.matrix.service.MatrixConfiguration;
import galbetia.matrix.service.MatrixCore;

import java.net.URI;

/**
 * What a device being set up is told about the cloud: the redirect host and port from the
 * configuration and the cloud's 36-byte public key.
 */
public abstract class NetConfigManager {
    int cloudPort;
    byte[] mCloudPublicKey;
    String mRedirectAddress;

    NetConfigManager() {
        URI redirect = URI.create(MatrixCore.sConfiguration.getRedirectAddress());
        mRedirectAddress = redirect.getHost();
        cloudPort = redirect.getPort();
        setCloudPublicKey(MatrixConfiguration.CLOUD_PUBLIC_KEY);
    }

    /**
     * @param key comma-separated bytes, as "0xb8,0xd9,..."
     */
    public void setCloudPublicKey(String key) {
        String[] parts = key.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i].trim().replaceFirst("^0[xX]", ""), 16);
        }
        mCloudPublicKey = bytes;
    }

    /**
     * Big-endian, the low bytesSize bytes of number.
     */
    byte[] int2Bytes(int number, int bytesSize) {
        byte[] result = new byte[bytesSize];
        for (int i = 0; i < bytesSize; i++) {
            result[bytesSize - i - 1] = (byte) ((number >> (i * 8)) & 0xff);
        }
        return result;
    }
}
