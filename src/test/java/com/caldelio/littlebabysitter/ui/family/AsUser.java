package com.caldelio.littlebabysitter.ui.family;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.utils.JwtUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.User;
import galbetia.matrix.service.LoopbackServer.Outcome;

import java.util.Collections;

/**
 * The REST backend stand-in reached as one user, for what that user (or another one) does around
 * the screens under test: setting up families, sharing, reading the result.
 */
final class AsUser {

    private static final String BASE = "https://api.smarthome.example/home-api/";

    final String phone;
    final String token;

    private AsUser(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }

    /** The user signed in to the app. */
    static AsUser app() {
        return new AsUser(null, MyApplication.token);
    }

    /** A new account that the backend knows, as after its first sign-in (the app's account call). */
    static AsUser known() {
        String phone = Jobs.newAccount();
        try {
            Outcome<User> user = new Outcome<>();
            Matrix.accountManager().login(phone, Jobs.PASSWORD, user);
            String jwt = JwtUtils.createJWT(Collections.singletonMap("uid", String.valueOf(user.get().userId)),
                    "YOUR_JWT_SECRET");
            JsonObject data = Jobs.backend(null, "POST", "https://api.sample-vendor.example/vendor-api/account",
                    Collections.singletonMap("jwtUid", jwt)).getAsJsonObject();
            return new AsUser(phone, data.get("token").getAsString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A call's data; fails when the backend refuses it. */
    JsonElement call(String method, String path, Object body) {
        return Jobs.backend(token, method, BASE + path, body);
    }

    /** The user's home of that name, as user/home/list gives it (null: none). */
    JsonObject home(String homeName) {
        for (JsonElement home : call("GET", "user/home/list", null).getAsJsonArray()) {
            if (homeName.equals(home.getAsJsonObject().get("homeName").getAsString())) {
                return home.getAsJsonObject();
            }
        }
        return null;
    }
}
