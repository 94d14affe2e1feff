package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.caldelio.littlebabysitter.utils.JwtUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The app's https host names reach the backend stand-in on this machine, through the run's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendTest {

    private JsonObject post(String url, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.addHeader("Authorization", token);
        }
        return JsonParser.parseString(new OkHttpClient().newCall(request.build()).execute().body().string())
                .getAsJsonObject();
    }

    @Test
    public void loggedInUserAddsAFamilyAndAnUnnamedOneIsRefused() throws Exception {
        StandInServer.start();
        String jwt = JwtUtils.createJWT(Collections.singletonMap("uid", "1001"), "YOUR_JWT_SECRET");
        JsonObject account = post("https://api.sample-vendor.example/vendor-api/account", null,
                "{\"jwtUid\":\"" + jwt + "\"}");
        assertEquals(0, account.get("code").getAsInt());
        String token = account.getAsJsonObject("data").get("token").getAsString();

        JsonObject added = post("https://api.smarthome.example/home-api/user/home/add", token, "{\"homeName\":\"我的家\"}");
        assertEquals(0, added.get("code").getAsInt());
        Request current = new Request.Builder().url("https://api.smarthome.example/home-api/user/home")
                .addHeader("Authorization", token).build();
        JsonObject home = JsonParser.parseString(new OkHttpClient().newCall(current).execute().body().string())
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("我的家", home.get("homeName").getAsString());
        assertEquals("1", home.get("manager").getAsString());

        JsonObject refused = post("https://api.smarthome.example/home-api/user/home/add", token, "{}");
        assertNotEquals(0, refused.get("code").getAsInt());
        assertNotEquals(403, refused.get("code").getAsInt());
        assertEquals("缺少参数 homeName", refused.get("msg").getAsString());
    }
}
