package galbetia.matrix.service;

import java.util.Map;

/**
 * Sends the params as a JSON body, with content type application/x-zc-object unless another is
 * given; the reply is read as text.
 */
public class StringRequest extends MatrixRequest {
    public StringRequest(ServiceApi api, String subDomain, Map<String, Object> param) {
        this(api, subDomain, param, null);
    }

    public StringRequest(ServiceApi api, String subDomain, Map<String, Object> param, String contentType) {
        super(api, subDomain, param, null, contentType != null ? contentType : MatrixHeader.TYPE_ZC_OBJECT);
    }
}
