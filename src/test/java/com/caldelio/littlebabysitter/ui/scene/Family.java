package com.caldelio.littlebabysitter.ui.scene;

import static com.caldelio.littlebabysitter.Jobs.waitFor;

import android.view.View;
import android.view.ViewGroup;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.AddHostActivity;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Hosts;

/**
 * What the scene jobs start from: a signed-in user whose family has a host, bound with the REST calls
 * the app makes when it adds a family and a host, and paired sub-devices: a two-key wall switch and a
 * curtain. The home screen is opened again, as after those screens, and shows the scene tab's add icon.
 */
final class Family {

    private static final Random IDS = new Random();

    final String host = String.format("%012X", IDS.nextLong() & 0xFFFFFFFFFFFFL);
    final String wallSwitch;
    final String curtain;
    final HomeActivity home;
    private final ActivityController<HomeActivity> screen;

    Family() {
        Jobs.signedIn();
        rest("POST", "https://api.smarthome.example/home-api/user/home/add", "{\"homeName\":\"我的家\"}");
        Hosts.addHost(host);
        rest("POST", "https://api.appserver.example/device-api/machine/bind",
                "{\"physicalId\":\"" + host + "\",\"machineType\":\"7F\",\"machineSubType\":\"00\"}");
        wallSwitch = pair("0006");
        curtain = pair("0201");
        screen = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = screen.get();
        View add = home.findViewById(R.id.f_scene_add_iv);
        waitFor("the scene add icon", () -> add.getVisibility() == View.VISIBLE);
    }

    /** Back on the home screen, which reloads the family and its scenes; returns the scene cards once count show. */
    ViewGroup backHome(int count) {
        screen.pause().resume();
        ViewGroup cards = home.findViewById(R.id.f_scene_has_scene_item_contain_ll);
        View none = home.findViewById(R.id.f_scene_no_scene_contain_ll);
        waitFor(count + " scenes", () -> count == 0 ? none.getVisibility() == View.VISIBLE
                : cards.getChildCount() == count && none.getVisibility() == View.GONE);
        return cards;
    }

    /** The brand list the app keeps from adding the host (AddHostActivity), which the switch search reads. */
    void brands() {
        Jobs.open(AddHostActivity.class, null);
        waitFor("the brand list", Family::brandsKept);
    }

    /** Whether the app keeps the brand list (for the family shown). */
    static boolean brandsKept() {
        ServerDataDao dao = new ServerDataDao(RuntimeEnvironment.getApplication());
        try {
            return dao.getDataByUrlName("brandList") != null;
        } finally {
            dao.closeDB();
        }
    }

    /**
     * A sub-device of that type + subtype paired with the host (a scene switch is "0014"); returns its
     * code, which starts with "00": the first key's code is the device code.
     */
    String pair(String typeSub) {
        String code = String.format("00%06X", IDS.nextInt(0x1000000));
        Hosts.pair(host, typeSub, code, "STUB00031234567890");
        return code;
    }

    /** A REST call as the app makes it (GSTask, the signed-in token); returns data. */
    static JsonObject rest(String method, String url, String json) {
        AtomicReference<Object> answer = new AtomicReference<>();
        GSTask.IHttpCallback callback = new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                answer.set(result);
            }

            @Override
            public void onFailure(String msg) {
                answer.set(msg);
            }
        };
        if (method.equals("POST")) {
            new GSTask().postHttpRequest(RuntimeEnvironment.getApplication(), url, json, callback);
        } else {
            new GSTask().getHttpRequest(RuntimeEnvironment.getApplication(), url, callback);
        }
        waitFor(method + " " + url, () -> answer.get() != null);
        if (!(answer.get() instanceof JsonObject)) {
            throw new AssertionError(url + ": " + answer.get());
        }
        return (JsonObject) answer.get();
    }
}
