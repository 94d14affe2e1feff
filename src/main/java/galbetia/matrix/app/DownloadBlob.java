package galbetia.matrix.app;

/**
 * A stored file to fetch: bucket, name and how long its download URL stays valid, in seconds
 * (0 leaves it to the cloud).
 */
public class DownloadBlob {
    public final String bucket;
    public final String name;
    public long expireTime;

    public DownloadBlob(String bucket, String name) {
        this.bucket = bucket;
        this.name = name;
    }
}
