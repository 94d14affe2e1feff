package com.caldelio.littlebabysitter.ui.room;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import stubs.host.Hosts;

/**
 * Where the rooms' and timers' jobs start: a signed-in user's family with a host bound and three
 * sub-devices paired, made with the backend calls the app makes and the host stand-in.
 */
public final class Household {

    public static final String SOCKET = "台灯";
    public static final String SWITCH = "客厅开关";
    public static final String CURTAIN = "窗帘";
    private static final Random RANDOM = new Random();

    private Household() {
    }

    /** Home, showing the family with the host and a socket, a two-key switch and a curtain, named. */
    public static HomeActivity home() {
        HomeActivity home = Jobs.signedIn();
        call("POST", "user/home/add", map("homeName", "我的家", "province", "广东省", "city", "深圳市", "county", "南山区"));
        String host = String.format("%012X", RANDOM.nextLong() & 0xFFFFFFFFFFFFL);
        Hosts.addHost(host);
        call("POST", "machine/bind", map("physicalId", host));
        String[][] devices = {{"0103", SOCKET}, {"0006", SWITCH}, {"0201", CURTAIN}};
        for (String[] device : devices) {
            String code = String.format("00%06X", RANDOM.nextInt(0x1000000));
            Hosts.pair(host, device[0], code, "STUB00012024010100");
            for (JsonElement item : call("GET", "device/home/list/A", null).getAsJsonArray()) {
                if (new JsonPrimitive(code).equals(item.getAsJsonObject().get("deviceCode"))) {
                    call("PUT", "device/setting/name", map("id", id(item), "deviceName", device[1]));
                }
            }
        }
        Jobs.back(null, home, false);
        Jobs.waitFor("the devices", () -> "我的设备（4）".equals(Jobs.text(home, R.id.f_device_my_device_tv)));
        return home;
    }

    /** Adds a room with these devices, as SetRoomActivity does. */
    public static void room(String roomName, String... deviceNames) {
        String[] ids = new String[deviceNames.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = id(device(deviceNames[i]));
        }
        call("POST", "room", map("homeId", MyApplication.currentHome.getHomeId(), "roomName", roomName, "deviceIds", ids));
    }

    /** The device (or the host, for null) of that name in the backend's list of the family's devices. */
    public static JsonObject device(String name) {
        for (JsonElement item : call("GET", "device/home/list/A", null).getAsJsonArray()) {
            JsonElement itemName = item.getAsJsonObject().get("deviceName");
            if (name == null ? itemName.isJsonNull() : !itemName.isJsonNull() && name.equals(itemName.getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** The room the backend has the device of that name in, or null. */
    public static String roomOf(String name) {
        JsonElement room = device(name).get("roomName");
        return room.isJsonNull() ? null : room.getAsString();
    }

    private static String id(JsonElement item) {
        return item.getAsJsonObject().get("deviceId").getAsString();
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A call to the backend stand-in as the signed-in user; returns its data. */
    public static JsonElement call(String method, String path, Map<String, Object> body) {
        return Jobs.backend(MyApplication.token, method, "https://api.smarthome.example/home-api/" + path, body);
    }
}
