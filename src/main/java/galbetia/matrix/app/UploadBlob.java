package galbetia.matrix.app;

/**
 * A file to store: bucket, name and who may read it.
 */
public class UploadBlob {
    public enum AccessType {
        PUBLIC,
        PRIVATE
    }

    public String bucket;
    public String name;
    public AccessType accessType = AccessType.PRIVATE;
}
