package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * Stand-in for the app's REST backend and the vendor account service, served by StandInServer.
 * Every answer is the envelope the app parses (utils/GSTask, LoginActivity): HTTP 200 with an int
 * "code" (0 = done, with "data"; 403 = the Authorization token is unknown, logged in elsewhere; any
 * other code with a "msg"). The host and the first path segment (home-api, app-api, gsdq-api...)
 * do not matter: the rest of the path picks the call, and one Store is behind all.
 */
public class Backend implements HttpHandler {

    /** The hosts of the app's REST calls. */
    private static final String[] HOSTS = {"api.smarthome.example", "api.vendor.example",
            "api.babysitter-cloud.example", "api.app-service.example", "api.homeapp.example",
            "api.timer-cloud.example", "api.appserver.example", "api.home.example",
            "api.device-cloud.example", "api.switchvendor.example", "api.sample-vendor.example",
            "api.acmehome.example"};
    private static final Backend BACKEND = new Backend();

    private final List<String[]> patterns = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** What one call answers: its data (null for none). */
    interface Handler {
        JsonElement answer(Call call);
    }

    private Backend() {
        FamilyApi.routes(this);
        DeviceApi.routes(this);
        SceneApi.routes(this);
    }

    public static void register() {
        for (String host : HOSTS) {
            StandInServer.handle(host, BACKEND);
        }
    }

    /** route is "METHOD path", a "*" segment taking any value; the first route that fits answers. */
    void on(String route, Handler handler) {
        patterns.add(route.replace(' ', '/').split("/"));
        handlers.add(handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getRawPath();
        path = path.substring(path.indexOf('/', 1) + 1);
        String[] route = (exchange.getRequestMethod() + "/" + path).split("/");
        JsonObject answer = new JsonObject();
        synchronized (Store.class) {
            JsonObject user = Store.userOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (route[0].equals("GET") && path.equals("user/head/img")) {
                // The head image is the bytes alone; with none, a status that the app ignores.
                byte[] image = user == null ? null : Store.heads.get(Store.id(user));
                StandInServer.reply(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            try {
                if (user == null && !path.equals("account")) {
                    answer.addProperty("code", 403);
                    answer.addProperty("msg", "账号已在其他设备登录，请重新登录");
                } else {
                    JsonElement data = answer(route, new Call(user, exchange, raw));
                    answer.addProperty("code", 0);
                    answer.addProperty("msg", "success");
                    answer.add("data", data == null ? JsonNull.INSTANCE : data);
                }
            } catch (RuntimeException e) {
                answer.addProperty("code", e instanceof Store.Refused ? 1 : 500);
                answer.addProperty("msg", e instanceof Store.Refused ? e.getMessage() : e.toString());
            }
        }
        // toString keeps the keys whose value is null, which the app looks up.
        StandInServer.reply(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String[] route, Call call) {
        for (int i = 0; i < patterns.size(); i++) {
            String[] pattern = patterns.get(i);
            if (pattern.length != route.length) {
                continue;
            }
            call.params.clear();
            boolean fits = true;
            for (int j = 0; j < route.length && fits; j++) {
                if (pattern[j].equals("*")) {
                    call.params.add(URLDecoder.decode(route[j], StandardCharsets.UTF_8));
                } else {
                    fits = pattern[j].equals(route[j]);
                }
            }
            if (fits) {
                return handlers.get(i).answer(call);
            }
        }
        throw Store.refused("接口不存在");
    }

    /** One request: the caller (null only for the account call), the path's "*" values, query and body. */
    static final class Call {
        final JsonObject user;
        final List<String> params = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final JsonElement body;
        final byte[] raw;
        final String contentType;

        Call(JsonObject user, HttpExchange exchange, byte[] raw) {
            this.user = user;
            this.raw = raw;
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonElement body = JsonNull.INSTANCE;
            if (raw.length > 0 && contentType.startsWith("application/json")) {
                try {
                    body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (JsonParseException e) {
                    throw Store.refused("请求格式错误");
                }
            }
            this.body = body;
        }

        String param(int i) {
            return params.get(i);
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String str(String key) {
            return Store.str(obj(), key);
        }

        /** A body value that must be given. */
        String need(String key) {
            String value = str(key);
            if (value == null || value.isEmpty()) {
                throw Store.refused("缺少参数 " + key);
            }
            return value;
        }

        /** A list of ids or codes in the body (JSON strings or numbers); empty when not sent. */
        List<String> list(String key) {
            return strings(obj().get(key));
        }

        static List<String> strings(JsonElement element) {
            List<String> values = new ArrayList<>();
            if (element != null && element.isJsonArray()) {
                for (JsonElement value : element.getAsJsonArray()) {
                    if (value.isJsonPrimitive()) {
                        values.add(value.getAsString());
                    }
                }
            }
            return values;
        }

        /** The bytes of the multipart form part "file". */
        byte[] file() {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            String boundary = "\r\n--" + contentType.replaceFirst(".*boundary=", "");
            int part = text.indexOf("name=\"file\"");
            if (part < 0) {
                throw Store.refused("缺少文件");
            }
            int start = text.indexOf("\r\n\r\n", part) + 4;
            return Arrays.copyOfRange(raw, start, text.indexOf(boundary, start));
        }
    }
}
