/*
 * A static counter numbers requests across all instances, and each instance fixes one service name
 * and version. The asynchronous paths sign the request, hand it to the shared HttpHelper and wrap
 * the caller's callback to allow one resend. The synchronous request path signs and commits with
 * no retry. sign rewrites the request's own header map in place, so a request object carries only
 * the headers of its latest attempt.
 */
package galbetia.matrix.service;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 云端服务：服务名与版本。
 * <p>
 * Each request is a POST to {router}/{service}/v{version}/{api}. Headers: X-Zc-Version (the
 * service version), X-Zc-Seq-Id, X-Zc-Major-Domain, X-Zc-Sub-Domain when given, and when a user
 * is logged in X-Zc-User-Id, X-Zc-Timeout, X-Zc-Timestamp, X-Zc-Nonce and X-Zc-User-Signature,
 * the SHA-1 signature (MatrixSignature) over the access token. When the interceptor handles an
 * error, the request is sent once more with fresh headers.
 */
public class MatrixService {
    /**
     * Shared across all services and threads. incrementAndGet gives the first request 1, and each
     * resend a new number because sign runs again.
     */
    private static final AtomicInteger sSeqId = new AtomicInteger();

    private final String serviceName;
    private final int version;

    public interface SSLValidator {
        void validate(String url) throws IOException, GeneralSecurityException;
    }

    public MatrixService(String serviceName, int version) {
        this.serviceName = serviceName;
        this.version = version;
    }

    /**
     * Example: service zc-ota, version 1, api checkVersion and params {type=2} give
     * {router}/zc-ota/v1/checkVersion?type=2. With several params, the HashMap's iteration order
     * decides their order.
     */
    public String apiUrl(String api, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(MatrixCore.sConfiguration.getRouterAddress())
                .append('/').append(serviceName).append("/v").append(version).append('/').append(api);
        if (params != null && params.size() > 0) {
            char separator = '?';
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Keys and values are URL-encoded, so a space becomes +. String.valueOf turns
                    // a null value into the text null.
                    url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    separator = '&';
                }
            } catch (UnsupportedEncodingException e) {
                // Every JVM must support UTF-8, so this is not expected to be reached.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    public void requestAsync(ServiceApi api, Map<String, Object> params, MatrixCallback<String> callback) {
        // No sub domain is given, so no X-Zc-Sub-Domain header is sent.
        requestAsync(new StringRequest(api, null, params), callback);
    }

    public void requestAsync(final StringRequest request, MatrixCallback<String> callback) {
        // send keeps this lambda so the same commit can run again on a resend.
        send(request, c -> MatrixCore.sHttpHelper.commitAsync(this, request, c), callback);
    }

    public void requestAsync(final BinaryRequest request, MatrixCallback<byte[]> callback) {
        send(request, c -> MatrixCore.sHttpHelper.commitAsync(this, request, c), callback);
    }

    private interface Commit<T> {
        void run(MatrixCallback<T> callback);
    }

    private <T> void send(final MatrixRequest request, final Commit<T> commit, final MatrixCallback<T> callback) {
        sign(request);
        commit.run(new MatrixCallback<T>() {
            // The resend passes this same wrapper, so a second error finds retried true and goes
            // straight to the caller, capping each request at two attempts.
            private boolean retried;

            @Override
            public void success(T result) {
                callback.success(result);
            }

            @Override
            public void error(MatrixError error) {
                // The interceptor is asked only on the first error. When it returns false or none
                // is set, the error goes straight to the caller.
                if (!retried && MatrixCore.sInterceptor != null && MatrixCore.sInterceptor.onError(error)) {
                    retried = true;
                    // Signing again builds fresh headers, so a token renewed by the interceptor is
                    // used.
                    sign(request);
                    commit.run(this);
                } else {
                    callback.error(error);
                }
            }
        });
    }

    /**
     * Synchronous; the interceptor is not asked, so it may itself call this.
     */
    public String request(StringRequest request) throws MatrixError {
        sign(request);
        return MatrixCore.sHttpHelper.commit(this, request);
    }

    private void sign(MatrixRequest request) {
        Map<String, String> headers = request.headers;
        // Clearing first drops the user headers of an earlier attempt when the provider no longer
        // returns a token.
        headers.clear();
        headers.put(MatrixHeader.KEY_API_VERSION, String.valueOf(version));
        headers.put(MatrixHeader.KEY_SEQ_ID, String.valueOf(sSeqId.incrementAndGet()));
        headers.put(MatrixHeader.KEY_MAJOR_DOMAIN, MatrixCore.sConfiguration.getDomainName());
        if (request.subDomain != null) {
            headers.put(MatrixHeader.KEY_SUB_DOMAIN, request.subDomain);
        }
        // The provider is asked under the signature key for the access token, which
        // MatrixSignature then signs. With no token, the request carries only the version, seq id
        // and domain headers.
        String token = MatrixCore.sHeaderProvider != null ? MatrixCore.sHeaderProvider.get(MatrixHeader.KEY_USER_SIGNATURE) : null;
        if (token != null) {
            MatrixSignature signature = new MatrixSignature(token);
            headers.put(MatrixHeader.KEY_USER_ID, MatrixCore.sHeaderProvider.get(MatrixHeader.KEY_USER_ID));
            headers.put(MatrixHeader.KEY_TIMEOUT, String.valueOf(signature.timeout_s));
            headers.put(MatrixHeader.KEY_TIMESTAMP, String.valueOf(signature.timestamp_s));
            headers.put(MatrixHeader.KEY_NONCE, signature.nonce);
            headers.put(MatrixHeader.KEY_USER_SIGNATURE, signature.signature);
        }
    }
}
