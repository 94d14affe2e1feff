/*
 * Immutable key for a gateway subscription, made of type, sub domain and key. Equality and hash
 * both use all three fields and tolerate nulls through Objects, so equal topics collapse into one
 * map or set key.
 */
package galbetia.matrix.subscription;

import java.util.Objects;

/**
 * A subscription on the gateway: its type ("zc-property", "zc-status"), sub domain and key.
 */
public class Topic {
    public final String type;
    public final String subDomain;
    public final String key;

    public Topic(String type, String subDomain, String key) {
        this.type = type;
        this.subDomain = subDomain;
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Topic)) {
            return false;
        }
        Topic that = (Topic) o;
        return Objects.equals(type, that.type) && Objects.equals(subDomain, that.subDomain)
                && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, subDomain, key);
    }
}
