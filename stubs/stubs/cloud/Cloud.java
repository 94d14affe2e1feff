/*
 * Stand-in for the Matrix cloud (router.galbetia.cn), which is not here: served by StandInServer, it
 * answers the services and APIs of galbetia.matrix.service.ServiceApi with the SDK's wire rules
 * (HttpHelper, MatrixHeader, MatrixError). Accounts live in memory; the verify code that would go to
 * the phone is written to the run's log (System.out). sendDevice hands the message to the host
 * stand-in (stubs.host.Hosts) and returns its reply; OTA keeps one firmware version per host.
 */
package stubs.cloud;

import galbetia.matrix.MatrixError;
import galbetia.matrix.service.MatrixHeader;
import galbetia.matrix.service.ServiceApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okio.ByteString;
import stubs.host.Hosts;
import stubs.server.StandInServer;

public final class Cloud implements HttpHandler {

    /** The router host of the app's configuration (production, China). */
    private static final String ROUTER = "router.galbetia.cn";
    /** The firmware a host starts with, and the one the cloud offers. */
    private static final String FIRST_VERSION = "1.0.0";
    private static final String LATEST_VERSION = "1.0.1";
    private static final Cloud CLOUD = new Cloud();

    /** What one API answers: a JSON object, or the bytes of sendDevice. */
    private interface Api {
        Object answer(Call call);
    }

    /** A cloud account. */
    private static final class Account {
        final long userId;
        final String phone;
        final String email;
        final String nickName;
        final String refreshToken = UUID.randomUUID().toString();
        volatile String password;
        volatile String accessToken = UUID.randomUUID().toString();

        Account(long userId, String phone, String email, String nickName, String password) {
            this.userId = userId;
            this.phone = phone;
            this.email = email;
            this.nickName = nickName;
            this.password = password;
        }
    }

    private static final Map<String, Api> APIS = new HashMap<>();
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> verifyCodes = new HashMap<>();
    /** Firmware versions by the host's logical id (the OTA deviceId). */
    private static final Map<String, String> versions = new HashMap<>();
    private static long lastUserId = 10000;

    static {
        String account = ServiceApi.ACCOUNT_SERVICE;
        int v = ServiceApi.ACCOUNT_VERSION;
        on(account, v, ServiceApi.REGISTER, Cloud::register);
        on(account, v, ServiceApi.CHECK_ACCOUNT_EXIST, call -> {
            JsonObject exist = new JsonObject();
            exist.addProperty("exist", find(call.need("account")) != null);
            return exist;
        });
        on(account, v, ServiceApi.REQUIRE_VERIFY_CODE, call -> {
            String name = call.need("account");
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            synchronized (Cloud.class) {
                verifyCodes.put(name, code);
            }
            System.out.println("[Matrix cloud stand-in] verify code for " + name + ": " + code);
            return new JsonObject();
        });
        on(account, v, ServiceApi.LOGIN, call -> {
            Account user = existing(call);
            if (!user.password.equals(call.need("password"))) {
                throw refused(3503, "密码错误");
            }
            return view(user);
        });
        on(account, v, ServiceApi.RESET_PASSWORD, call -> {
            Account user = existing(call);
            String password = call.need("password");
            useVerifyCode(call);
            user.password = password;
            return view(user);
        });
        on(account, v, ServiceApi.UPDATE_ACCESS_TOKEN, call -> {
            String refreshToken = call.need("refreshToken");
            for (Account user : accounts()) {
                if (refreshToken.equals(user.refreshToken)) {
                    user.accessToken = UUID.randomUUID().toString();
                    JsonObject tokens = new JsonObject();
                    tokens.addProperty("accessToken", user.accessToken);
                    return tokens;
                }
            }
            throw refused(3516, "用户未登录");
        });
        on(ServiceApi.BIND_SERVICE, ServiceApi.BIND_VERSION, ServiceApi.SEND_DEVICE, call -> {
            String reply = Hosts.answer(String.valueOf(call.query.get("physicalDeviceId")), ByteString.of(call.raw).hex());
            if (reply == null) {
                throw refused(3602, "设备不在线");
            }
            return ByteString.decodeHex(reply.toLowerCase()).toByteArray();
        });
        on(ServiceApi.BIND_SERVICE, ServiceApi.BIND_VERSION, ServiceApi.GET_ONLINE_STATUS, call -> {
            JsonObject online = new JsonObject();
            online.addProperty("online", Hosts.host(call.need("physicalDeviceId")) != null);
            return online;
        });
        on(ServiceApi.OTA_SERVICE, ServiceApi.OTA_VERSION, ServiceApi.CHECK_VERSION, call -> {
            JsonObject version = new JsonObject();
            synchronized (Cloud.class) {
                version.addProperty("currentVersion", versions.getOrDefault(call.need("deviceId"), FIRST_VERSION));
            }
            version.addProperty("targetVersion", LATEST_VERSION);
            return version;
        });
        on(ServiceApi.OTA_SERVICE, ServiceApi.OTA_VERSION, ServiceApi.CONFIRM_UPGRADE, call -> {
            if (!LATEST_VERSION.equals(call.need("targetVersion"))) {
                throw refused(3701, "版本不存在");
            }
            synchronized (Cloud.class) {
                versions.put(call.need("deviceId"), LATEST_VERSION);
            }
            return new JsonObject();
        });
    }

    private Cloud() {
    }

    public static void register() {
        StandInServer.handle(ROUTER, CLOUD);
    }

    /** The last verify code made for account (written to the log), or null. */
    public static synchronized String verifyCode(String account) {
        return verifyCodes.get(account);
    }

    /** The phone of the account with this user id (the uid the backend knows), or null. */
    public static synchronized String phone(String userId) {
        for (Account user : accounts) {
            if (String.valueOf(user.userId).equals(userId)) {
                return user.phone;
            }
        }
        return null;
    }

    private static void on(String service, int version, ServiceApi api, Api answer) {
        APIS.put("/" + service + "/v" + version + "/" + api.name, answer);
    }

    /** register {phone, email, password, verifyCode, nickName}: the account is the phone, else the e-mail. */
    private static synchronized JsonObject register(Call call) {
        String phone = call.str("phone");
        String email = call.str("email");
        String name = phone != null ? phone : email;
        if (name == null) {
            throw refused(3500, "缺少参数 phone");
        }
        if (find(name) != null) {
            throw refused(3501, "账号已存在");
        }
        String password = call.need("password");
        useVerifyCode(call);
        Account user = new Account(++lastUserId, phone, email, call.str("nickName"), password);
        accounts.add(user);
        return view(user);
    }

    /** The verify code sent must be the one made for the account; it serves once. */
    private static synchronized void useVerifyCode(Call call) {
        String account = call.str("account") != null ? call.str("account")
                : call.str("phone") != null ? call.str("phone") : call.str("email");
        String code = verifyCodes.get(account);
        if (code == null || !code.equals(call.str("verifyCode"))) {
            throw refused(3504, "验证码错误");
        }
        verifyCodes.remove(account);
    }

    private static synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The account whose phone or e-mail is name, or null. */
    private static Account find(String name) {
        for (Account user : accounts()) {
            if (name.equals(user.phone) || name.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** The account named by the request's account. */
    private static Account existing(Call call) {
        Account user = find(call.need("account"));
        if (user == null) {
            throw refused(3502, "账号不存在");
        }
        return user;
    }

    private static JsonObject view(Account user) {
        JsonObject view = new JsonObject();
        view.addProperty("userId", user.userId);
        view.addProperty("nickName", user.nickName);
        view.addProperty("phone", user.phone);
        view.addProperty("email", user.email);
        view.addProperty("accessToken", user.accessToken);
        view.addProperty("refreshToken", user.refreshToken);
        return view;
    }

    /**
     * The signed-in user of a request: X-Zc-User-Signature must be the SHA-1 (hex) of X-Zc-Timeout,
     * X-Zc-Timestamp, X-Zc-Nonce and the user's access token, as MatrixService signs.
     */
    private static Account signedIn(Headers headers) {
        String userId = headers.getFirst(MatrixHeader.KEY_USER_ID);
        for (Account user : accounts()) {
            String signed = headers.getFirst(MatrixHeader.KEY_TIMEOUT) + headers.getFirst(MatrixHeader.KEY_TIMESTAMP)
                    + headers.getFirst(MatrixHeader.KEY_NONCE) + user.accessToken;
            if (String.valueOf(user.userId).equals(userId)
                    && ByteString.encodeUtf8(signed).sha1().hex().equals(headers.getFirst(MatrixHeader.KEY_USER_SIGNATURE))) {
                return user;
            }
        }
        throw refused(3516, "用户未登录");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Api api = APIS.get(path);
        Object answer;
        try {
            if (api == null) {
                throw refused(3404, "接口不存在");
            }
            if (!path.startsWith("/" + ServiceApi.ACCOUNT_SERVICE + "/")) {
                signedIn(exchange.getRequestHeaders());
            }
            answer = api.answer(new Call(exchange, raw));
        } catch (Refused e) {
            // No ack header: the SDK reads the body as a MatrixError.
            JsonObject error = new JsonObject();
            error.addProperty(MatrixError.KEY_CODE, e.code);
            error.addProperty(MatrixError.KEY_MESSAGE, e.getMessage());
            send(exchange, null, MatrixHeader.TYPE_ZC_OBJECT, error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer instanceof byte[]) {
            send(exchange, MatrixHeader.MSG_ACK, MatrixHeader.TYPE_STREAM, (byte[]) answer);
        } else {
            send(exchange, MatrixHeader.MSG_ACK, MatrixHeader.TYPE_ZC_OBJECT, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String msgName, String type, byte[] body) throws IOException {
        if (msgName != null) {
            exchange.getResponseHeaders().set(MatrixHeader.KEY_MSG_NAME, msgName);
        }
        StandInServer.reply(exchange, 200, type, body);
    }

    private static Refused refused(int code, String msg) {
        return new Refused(code, msg);
    }

    /** A call the cloud refuses with a MatrixError. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its JSON body (the params of a StringRequest), raw body and URL query. */
    private static final class Call {
        final byte[] raw;
        final Map<String, String> query = new HashMap<>();
        private final JsonObject body;

        Call(HttpExchange exchange, byte[] raw) {
            this.raw = raw;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonObject json = new JsonObject();
            if (!MatrixHeader.TYPE_STREAM.equals(exchange.getRequestHeaders().getFirst(MatrixHeader.HEADER_CONTENT_TYPE))
                    && raw.length > 0) {
                try {
                    json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw refused(3400, "请求格式错误");
                }
            }
            body = json;
        }

        String str(String key) {
            return body.get(key) instanceof JsonPrimitive ? body.get(key).getAsString() : null;
        }

        String need(String key) {
            String value = str(key);
            if (value == null || value.isEmpty()) {
                throw refused(3500, "缺少参数 " + key);
            }
            return value;
        }
    }
}
