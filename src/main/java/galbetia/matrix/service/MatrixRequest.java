package galbetia.matrix.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of a service API. MatrixService fills in the X-Zc-* headers before it is sent.
 */
public abstract class MatrixRequest {
    final ServiceApi api;
    final String subDomain;
    final Map<String, Object> param;
    final byte[] content;
    final String contentType;
    final Map<String, String> headers = new HashMap<>();

    MatrixRequest(ServiceApi api, String subDomain, Map<String, Object> param, byte[] content, String contentType) {
        this.api = api;
        this.subDomain = subDomain;
        this.param = param;
        this.content = content;
        this.contentType = contentType;
    }
}
