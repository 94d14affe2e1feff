package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.open;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowToast;

import stubs.host.Hosts;

/**
 * Where the sub-device jobs start: a signed-in user whose family has bound a powered-on host, made with
 * the app's own screens and REST calls (the family and the host's Wi-Fi pairing are other jobs).
 */
final class DeviceHome {

    static final String API = "https://api.smarthome.example/home-api/";
    private static final Random IDS = new Random();

    final String hostId = id(12);
    HomeActivity home;
    /** The host's device paired last. */
    Hosts.SubDevice device;

    DeviceHome() {
        home = Jobs.signedIn();
        call(home, "POST", "user/home/add", "{\"homeName\":\"我家\",\"province\":\"浙江省\"}");
        home = open(HomeActivity.class, null);
        waitFor("the family", () -> "我家".equals(Jobs.text(home, R.id.f_home_has_family_family_name_tv)));
        // With no device yet the add icon opens AddHostActivity, which caches the brand list.
        click(home, R.id.f_home_has_family_add_icon_iv);
        follow(home);
        waitFor("brand list", () -> new ServerDataDao(home).getDataByUrlName("brandList") != null);
        Hosts.addHost(hostId);
        bind(hostId);
    }

    /** An upper-case hex id of n characters. */
    static String id(int n) {
        StringBuilder id = new StringBuilder();
        while (id.length() < n) {
            id.append(String.format("%X", IDS.nextInt(16)));
        }
        return id.toString();
    }

    /** A device code: key codes swap its first two characters for the key index, so it starts with "00". */
    static String code() {
        return "00" + id(6);
    }

    /** POST machine/bind as AddHostReminder2Activity sends it once the host is found; the machineId. */
    String bind(String physicalId) {
        return str(call(home, "POST", "machine/bind", "{\"physicalId\":\"" + physicalId
                + "\",\"machineType\":\"7F\",\"machineSubType\":\"00\",\"brand\":\"STUB\"}"), "id");
    }

    /** A device the host pairs, named through the app's PUT device/update; its deviceId. */
    String pair(String typeSub, String name) {
        return pair(typeSub, name, null);
    }

    /** A device the host pairs, named and put in room (none: null) as the add flow does; its deviceId. */
    String pair(String typeSub, String name, String room) {
        device = Hosts.pair(hostId, typeSub, code(), "STUB00012024010100");
        for (JsonElement listed : call(home, "GET", "device/home/list/A", null).getAsJsonArray()) {
            if (device.code.equals(str(listed, "deviceCode"))) {
                name(str(listed, "deviceId"), name, room);
                return str(listed, "deviceId");
            }
        }
        throw new AssertionError("not paired: " + device.code);
    }

    private void name(String id, String name, String room) {
        call(home, "PUT", "device/update", "{\"id\":\"" + id + "\",\"deviceName\":\"" + name + "\",\"roomName\":"
                + (room == null ? "null" : "\"" + room + "\"") + "}");
    }

    /** A room of the family, added as the room screens do. */
    void room(String name) {
        call(home, "POST", "room/default", "{\"roomName\":\"" + name + "\"}");
    }

    /** A device added (POST device) on a second host, bound but not powered on; its deviceId. */
    String offline(String typeSub, String name) {
        String machine = bind(id(12));
        String id = str(call(home, "POST", "device", "{\"machineId\":\"" + machine + "\",\"deviceType\":\""
                + typeSub.substring(0, 2) + "\",\"deviceSubType\":\"" + typeSub.substring(2)
                + "\",\"deviceCode\":\"" + code() + "\"}"), "id");
        name(id, name, null);
        return id;
    }

    /** Opens Home again and taps the grid item named name: its control screen. */
    Activity control(String name) {
        home = open(HomeActivity.class, null);
        waitFor("device " + name, () -> withText(home.getWindow().getDecorView(), name) != null);
        tap(home.getWindow().getDecorView(), name);
        return follow(home);
    }

    /** Taps the shown text, as a finger does: the first view from it up that takes clicks gets the click. */
    static void tap(View root, String text) {
        click(item(root, text));
    }

    /** The view that takes the clicks on the shown text: the text or the first view up from it with a listener. */
    static View item(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            fail("no " + text + " shown");
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view and waits for the toast it leads to; its text. */
    static String toastOf(View view) {
        ShadowToast.reset();
        click(view);
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The button with id inside the switcher control with id control. */
    static View button(Activity screen, int control, int id) {
        return screen.findViewById(control).findViewById(id);
    }

    /** Taps the title bar's right button (settings, add, ✓). */
    static void right(Activity screen) {
        click(screen, R.id.title_bar_right_fl);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity done) {
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The shown view whose text is text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A REST call with the app's GSTask and session; the answer's data (JSON null when none). */
    static JsonElement call(Activity from, String method, String path, String body) {
        AtomicReference<Object> answer = new AtomicReference<>();
        GSTask.IHttpCallback callback = new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                answer.set(result.get("data"));
            }

            @Override
            public void onFailure(String msg) {
                answer.set("failed: " + msg);
            }
        };
        String url = API + path;
        switch (method) {
            case "GET":
                new GSTask().getHttpRequest(from, url, callback);
                break;
            case "POST":
                new GSTask().postHttpRequest(from, url, body, callback);
                break;
            case "PUT":
                new GSTask().putHttpRequest(from, url, body, callback);
                break;
            default:
                new GSTask().deleteHttpRequest(from, url, callback);
        }
        waitFor(method + " " + path, () -> answer.get() != null);
        if (!(answer.get() instanceof JsonElement)) {
            fail(method + " " + path + " " + answer.get());
        }
        return (JsonElement) answer.get();
    }

    /** A screen's private field, where the screen shows nothing of what it waits for. */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
