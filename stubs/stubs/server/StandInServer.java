package stubs.server;

import com.mob.pushsdk.MobPush;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.backend.Backend;
import stubs.cloud.Cloud;
import stubs.host.Hosts;

/**
 * Stand-in for the servers that the app and its SDK call (the app's REST backend, the Matrix cloud):
 * one HTTPS and HTTP host on loopback, on the ports that the code's URLs name, which hands each
 * request to the handler registered for its Host header. The JVM reaches it by settings, with no
 * code change: -Djdk.net.hosts.file resolves the code's host names to 127.0.0.1 and
 * -Djavax.net.ssl.trustStore trusts its certificate, whose key it reads from
 * -Djavax.net.ssl.keyStore (scripts/standin-tls.sh makes all three; the pom's argLine names them).
 */
public class StandInServer {

    /** https URLs without a port (443), the Matrix router (9005) and gateway (9006). */
    private static final int[] HTTPS_PORTS = {443, 9005, 9006};
    /** The http URLs: the Matrix redirect host (9100) and a host's LAN service (9200). */
    private static final int[] HTTP_PORTS = {9100, 9200};
    /**
     * The handlers and the started mark are kept in the system properties: Robolectric loads this
     * class once per sandbox, and all of them share the JVM's ports.
     */
    private static final String HANDLERS = "stubs.server.handlers";
    private static final String STARTED = "stubs.server.started";

    /** Serves requests whose Host header names hostName (any port) with handler, replacing an earlier one. */
    public static void handle(String hostName, HttpHandler handler) {
        handlers().put(hostName.toLowerCase(Locale.ROOT), handler);
    }

    /**
     * Registers this class loader's REST backend and Matrix cloud, has its hosts push through MobPush
     * and, once per JVM, starts the listeners. Under Robolectric it must run inside a test, where
     * Conscrypt is the first security provider: the server's TLS then comes from Conscrypt too (JDK
     * TLS beside Conscrypt fails).
     */
    public static synchronized void start() {
        Backend.register();
        Cloud.register();
        Hosts.setPushSink((physicalId, stateStr) -> MobPush.deliverCustomMessage(
                "{\"physicalId\":\"" + physicalId + "\",\"stateStr\":\"" + stateStr + "\"}"));
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            SSLContext ssl = sslContext();
            for (int port : HTTPS_PORTS) {
                HttpsServer server = HttpsServer.create(address(port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(server);
            }
            for (int port : HTTP_PORTS) {
                serve(HttpServer.create(address(port), 0));
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
        System.setProperty(STARTED, "true");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> handlers() {
        System.getProperties().putIfAbsent(HANDLERS, new ConcurrentHashMap<String, HttpHandler>());
        return (Map<String, HttpHandler>) System.getProperties().get(HANDLERS);
    }

    /** Answers a request with this status, content type and body, for the handlers. */
    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static InetSocketAddress address(int port) {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    private static void serve(HttpServer server) {
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null
                    : handlers().get(host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT));
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                handler.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.keyStore");
        String password = System.getProperty("javax.net.ssl.keyStorePassword");
        if (file == null || password == null) {
            throw new GeneralSecurityException("no javax.net.ssl.keyStore (see README, stand-in servers)");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
