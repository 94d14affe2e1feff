package galbetia.matrix.subscription;

/**
 * Data pushed on a topic: {type, key, value}; the frame's sub domain is set afterwards.
 */
public class TopicData {
    private String type;
    private String key;
    private String value;
    private String subDomain;

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }
}
