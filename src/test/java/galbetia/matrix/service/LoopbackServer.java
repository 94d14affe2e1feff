package galbetia.matrix.service;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A cloud on 127.0.0.1 for tests: answers each request with the next queued reply and keeps the
 * requests. With https it trusts its own self-signed certificate (SAN 127.0.0.1) for
 * HttpsURLConnection.
 */
public class LoopbackServer {
    /**
     * Opens both the store and the private key inside it.
     */
    private static final char[] PASSWORD = "loopback".toCharArray();
    /**
     * Base64 of the PKCS12 store holding the server key and its certificate; the constructor uses
     * it as both key store and trust store.
     */
    private static final String KEY_STORE = "MIIEBAIBAzCCA64GCSqGSIb3DQEHAaCCA58EggObMIIDlzCCAS4GCSqGSIb3DQEHAaCCAR8EggEbMIIBFzCCARMGCyqGSIb3" +
            "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRdp6kBJMv82VS8tOwIeu4h0BLeMwICJxACASAw" +
            "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEHHsK9jUrTYR2jAI2pyIKzgEUBsxq8xQqIk2lVuLk/3JOu0CG66Oy6Am1Z9v" +
            "3/GGol8suYnYtXMiVSYWKcvDd0846qrEqHhPUssNTsHotLz44MvoX4aT4yWX380AoRxAM0DjMUQwHwYJKoZIhvcNAQkUMRIe" +
            "EABsAG8AbwBwAGIAYQBjAGswIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQ5MjEwODk2MzCCAmEGCSqGSIb3DQEHBqCCAlIw" +
            "ggJOAgEAMIICRwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRaU2zs7DnPEI1YXtHUNEyKqQ+z" +
            "BgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEN9dZ+pOm0vA3fOk/arSsiuAggHQ8cLoPQesgPOmKFgQNMHs" +
            "viN9oo3sezciTg1M2svp7vAX4jc5yjKRA77vszzGiyyAUCOGb0aKKhNF/IIjAoF8umxHixOHXk/HxxpGX40O7n/SstSzgnjc" +
            "ErsVTMXFbifyrjW9zavpZJeVAbdFpLvkd/ZkxjLIiO1Fr3sq+6m3pZHPHh2YSLPE6f4zhiv+R3ovY5XNZss8PvhICZezc3Ay" +
            "wj76w3f0ir9EKAyv6IhnkIeYPUlMRY2JMfgT2m/o9/Qell0XjHzIqrTy7AJDZ5KDfV4GN36sJ3vZYQ7C06/AE5ImDxvU02Dr" +
            "hCqG5EzuMVP4g2DdZDlJFqBK3sYC0QvqlLbnyEPKQEZV/S2ShBt7GKDtrISdhZTAC+1v2/IbQoUnY/QCKJivBEP+zWPjIduf" +
            "u2npLdAOiEbgPqfbOBWq0UiiPefWPmAOZ/Pddx1yAUZPt2Q9XTq/32OxMBL14KrcPquk/ZJkTyJbP3n8zCoxwto15b5mraGa" +
            "PYGKYoCmdyZJInKI3yHPKJf9eN/xrY41PVAwii2/aGyeZwdAfFeoOZX15daJn/8Y+Sj7wB8WpikGHMJX3a0zDe/YY2N2y3kP" +
            "a/MhRVowvHhVaaQ7q4VUAeAwTTAxMA0GCWCGSAFlAwQCAQUABCAWt6nVESrYNt3JOf8tiR4KZ/S1cF2wVxUdPoJd8jgDwwQU" +
            "Eie/ZCje5t61fbSCpBqN2hbZjikCAicQ";

    /**
     * One recorded request, filled in by handle before the reply is written.
     */
    public static class Exchange {
        public String path;
        public String query;
        public Map<String, java.util.List<String>> headers;
        public byte[] body;

        /**
         * Returns only the first value of a repeated header, and null when the header is absent.
         */
        public String header(String name) {
            java.util.List<String> values = headers.get(name);
            return values != null ? values.get(0) : null;
        }
    }

    /**
     * Waits for one callback and hands its value back, or throws its error.
     */
    public static class Outcome<T> implements MatrixCallback<T> {
        /**
         * Released by the first callback; the latch's countDown/await ordering makes value and
         * error visible to the waiting thread without further locking.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private T value;
        private MatrixError error;

        @Override
        public void success(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void error(MatrixError e) {
            error = e;
            done.countDown();
        }

        public T get() throws Exception {
            // Five seconds without a callback fails the test instead of hanging it.
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("no callback");
            }
            // Error is checked first, so it is rethrown even if success also ran.
            if (error != null) {
                throw error;
            }
            return value;
        }
    }

    private final HttpServer server;
    /**
     * Each entry is {status, msgName, contentType, body bytes}, plus an optional fifth cut value;
     * at most 8 can be pending, as add throws on a full ArrayBlockingQueue.
     */
    private final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(8);
    public final BlockingQueue<Exchange> requests = new ArrayBlockingQueue<>(8);

    public LoopbackServer(boolean https) throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reads the port actually bound.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (https) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trusting the same store makes the client accept the server's own self-signed
            // certificate.
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Process-wide: every later HttpsURLConnection in this JVM uses this factory,
            // including those in other tests.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // Backlog 0 leaves the system default.
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        // The root context receives every path, e.g. /zc-test/v1/echo.
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Queues a reply; a null msgName or contentType leaves that header out.
     */
    public void reply(int status, String msgName, String contentType, String body) {
        // getBytes uses the platform default charset, and body must not be null.
        replies.add(new Object[]{status, msgName, contentType, body.getBytes()});
    }

    /**
     * Queues a reply whose body breaks off: its length says one byte more than it sends.
     */
    public void replyCut(int status, String msgName, String contentType, String body) {
        // The extra element 1 is the cut: handle declares one byte more than it writes.
        replies.add(new Object[]{status, msgName, contentType, body.getBytes(), 1});
    }

    public Exchange takeRequest() throws InterruptedException {
        // Returns null after five seconds without a request.
        return requests.poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        // Zero delay: stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Exchange request = new Exchange();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getQuery();
        request.headers = exchange.getRequestHeaders();
        // The whole request body is read before any reply is written.
        request.body = exchange.getRequestBody().readAllBytes();
        requests.add(request);
        // Non-blocking: the reply has to be queued already when the request arrives.
        Object[] reply = replies.poll();
        if (reply[1] != null) {
            exchange.getResponseHeaders().add(MatrixHeader.KEY_MSG_NAME, (String) reply[1]);
        }
        if (reply[2] != null) {
            exchange.getResponseHeaders().add(MatrixHeader.HEADER_CONTENT_TYPE, (String) reply[2]);
        }
        byte[] body = (byte[]) reply[3];
        // Replies queued by reply have four elements, so cut is 0 for them.
        int cut = reply.length > 4 ? (Integer) reply[4] : 0;
        // A length of -1 sends no body, which is used for an empty body. For example, replyCut
        // with "{\"b\":2}" (7 bytes) declares 8 and writes 7, so the client's read breaks off.
        exchange.sendResponseHeaders((Integer) reply[0], body.length > 0 ? body.length + cut : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Closing the stream ends the exchange.
            out.write(body);
        }
    }
}
