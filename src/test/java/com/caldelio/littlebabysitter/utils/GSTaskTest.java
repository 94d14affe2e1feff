/*
 * Sends GSTask GET and POST requests, addressed by the app's https host names, to the server that
 * StandInServer.start brings up. call() turns either callback into a string that can be compared:
 * the envelope's data object on success, or "failure " plus the message. Both tests clear
 * MyApplication.token first. The first test stores the token from the account call there before
 * making the home call.
 */
package com.caldelio.littlebabysitter.utils;

import static org.junit.Assert.assertEquals;

import com.caldelio.littlebabysitter.application.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** GSTask reaches the REST backend stand-in by the app's https host names and hands on its envelope. */
@RunWith(RobolectricTestRunner.class)
public class GSTaskTest {

    /** The callback's outcome of a POST of json, or of a GET when json is null. */
    private static String call(String url, String json) throws Exception {
        // The callback may run on another thread; get waits up to five seconds and throws a
        // TimeoutException if neither callback fires.
        CompletableFuture<String> result = new CompletableFuture<>();
        GSTask.IHttpCallback callback = new GSTask.IHttpCallback() {
            @Override
            public void onFailure(String failure) {
                result.complete("failure " + failure);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Only the envelope's data member is kept.
                result.complete(jsonObject.getAsJsonObject("data").toString());
            }
        };
        if (json == null) {
            new GSTask().getHttpRequest(RuntimeEnvironment.getApplication(), url, callback);
        } else {
            new GSTask().postHttpRequest(RuntimeEnvironment.getApplication(), url, json, callback);
        }
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void theAccountCallGivesATokenAndAFamilyWithoutANameIsRefused() throws Exception {
        StandInServer.start();
        MyApplication.token = "";
        // Builds the JWT carrying uid 1001, which the account call exchanges for a token.
        String jwt = JwtUtils.createJWT(Collections.singletonMap("uid", "1001"), "YOUR_JWT_SECRET");
        String account = call("https://api.sample-vendor.example/vendor-api/account", "{\"jwtUid\":\"" + jwt + "\"}");
        // The home call below is made with this token set in MyApplication.token.
        MyApplication.token = JsonParser.parseString(account).getAsJsonObject().get("token").getAsString();
        // An empty body makes the backend refuse the call, naming the missing homeName in the
        // failure message.
        assertEquals("failure 缺少参数 homeName", call("https://api.smarthome.example/home-api/user/home/add", "{}"));
    }

    @Test
    public void aGetAnsweredWithAnErrorStatusIsAFailure() throws Exception {
        StandInServer.start();
        MyApplication.token = "";
        // A GET answered with an error status reaches onFailure carrying the status text.
        assertEquals("failure Not Found", call("https://api.smarthome.example/home-api/user/head/img", null));
    }
}
