package galbetia.matrix.service;

import java.util.Map;

/**
 * Sends raw bytes as application/octet-stream with the params in the URL's query; the reply is
 * read as bytes.
 */
public class BinaryRequest extends MatrixRequest {
    public BinaryRequest(ServiceApi api, String subDomain, Map<String, Object> param, byte[] content) {
        super(api, subDomain, param, content, MatrixHeader.TYPE_STREAM);
    }
}
