/*
 * Holds the header names and content-type values that request building and reply checking share.
 * The custom header names are all built from one shared prefix.
 */
package galbetia.matrix.service;

public class MatrixHeader {
    /**
     * Replies are compared to these types with exact string equality, so the spelling here,
     * including the charset suffix, must match what the server sends.
     */
    public static final String TYPE_JSON = "application/json;charset=utf-8";
    public static final String TYPE_STREAM = "application/octet-stream";
    public static final String TYPE_ZC_OBJECT = "application/x-zc-object";
    public static final String TYPE_TEXT_JSON = "text/json";

    /**
     * Value the message-name header must carry on a successful reply; any other value, or no
     * header, makes the reply be read as an error.
     */
    public static final String MSG_ACK = "X-Zc-Ack";

    private static final String PREFIX = "X-Zc-";
    public static final String KEY_MSG_NAME = PREFIX + "Msg-Name";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    public static final String KEY_API_VERSION = PREFIX + "Version";
    public static final String KEY_SEQ_ID = PREFIX + "Seq-Id";
    public static final String KEY_MAJOR_DOMAIN = PREFIX + "Major-Domain";
    public static final String KEY_SUB_DOMAIN = PREFIX + "Sub-Domain";
    public static final String KEY_NONCE = PREFIX + "Nonce";
    public static final String KEY_TIMEOUT = PREFIX + "Timeout";
    public static final String KEY_TIMESTAMP = PREFIX + "Timestamp";
    public static final String KEY_USER_ID = PREFIX + "User-Id";
    public static final String KEY_USER_SIGNATURE = PREFIX + "User-Signature";
    public static final String KEY_DEVICE_SIGNATURE = PREFIX + "Dev-Signature";
    public static final String KEY_ACCESS_MODE = PREFIX + "Access-Mode";
    public static final String KEY_PHYSICAL_DEVICE_ID = PREFIX + "Dev-Id";
}
