package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the data of the app's REST backend: one in-memory store behind all its host names.
 * Rows are JSON objects keyed by their id; every id is made here when its row is created, from one
 * counter, so a device id and a host (machine) id never clash. Callers hold the lock (Store.class).
 */
public final class Store {

    /** userId, uid (the Matrix user id from the account call's JWT), token. */
    static final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** homeId, homeName, province, city, county. */
    static final Map<String, JsonObject> homes = new LinkedHashMap<>();
    /** One user's membership of a home: userHomeId, userId, homeId, manager and defaultSymbol ("1"/"0"). */
    static final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** id, homeId, fromUserId, toUserId, status ("0" pending, "1" accepted, "2" ignored), createTime. */
    static final Map<String, JsonObject> shares = new LinkedHashMap<>();
    /** id, homeId, roomName. */
    static final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** Hosts: machineId, homeId, physicalId, deviceName, roomId, commonFlag and what machine/bind sends. */
    static final Map<String, JsonObject> machines = new LinkedHashMap<>();
    /** Sub-devices: deviceId, machineId, homeId, deviceType, deviceSubType, deviceCode, deviceName, roomId, commonFlag. */
    static final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** A device's keys: id, deviceId, keyCode, keyName, roomId, lastState. */
    static final Map<String, JsonObject> keys = new LinkedHashMap<>();
    /** id, homeId, sceneName, imgId, machineId (the host it runs on, null until it has items). */
    static final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    /** A scene's keys: id, sceneId, keyId, deviceState. */
    static final Map<String, JsonObject> items = new LinkedHashMap<>();
    /** Scene switch buttons: id, sceneId, energyKeyCode, energyCode, energyType, energySubType. */
    static final Map<String, JsonObject> switches = new LinkedHashMap<>();
    /** id, deviceKeyId or sceneId, execType, execWeeklyDay ("1,3,5"), execState, execTime, jobState. */
    static final Map<String, JsonObject> timings = new LinkedHashMap<>();
    /** The last head image each user uploaded, by userId. */
    static final Map<String, byte[]> heads = new LinkedHashMap<>();
    /**
     * The maker's brand list (GET brand): the first four characters of a host's, device's or
     * scene switch's code, without '-', must be one of these, or the app adds nothing.
     */
    static final String[] BRANDS = {"STUB"};

    private static long lastId;

    private Store() {
    }

    /**
     * Called by a host stand-in when a sub-device pairs with the host physicalId: the device joins
     * that host's family (as POST device does; both give the one device). Returns its deviceId, or
     * null when no family has bound that host.
     */
    public static synchronized String addPairedDevice(String physicalId, String deviceType,
                                                      String deviceSubType, String deviceCode) {
        for (JsonObject machine : machines.values()) {
            if (physicalId.equals(str(machine, "physicalId"))) {
                return str(addDevice(machine, deviceType, deviceSubType, deviceCode), "deviceId");
            }
        }
        return null;
    }

    /** Finds the host's device with that code, or creates it with one key per button. */
    static JsonObject addDevice(JsonObject machine, String type, String subType, String code) {
        for (JsonObject device : where(devices, "machineId", str(machine, "machineId"))) {
            if (code.equals(str(device, "deviceCode"))) {
                return device;
            }
        }
        JsonObject device = put(devices, "deviceId", row("machineId", str(machine, "machineId"),
                "homeId", str(machine, "homeId"), "deviceType", type, "deviceSubType", subType,
                "deviceCode", code, "deviceName", null, "roomId", null));
        device.addProperty("commonFlag", false);
        // Key i answers to "0i" + the rest of the device code, as the control screens look it up.
        String buttons = type + subType;
        int count = buttons.equals("0007") ? 3 : buttons.matches("0006|0202|0204|0206") ? 2 : 1;
        for (int i = 0; i < count; i++) {
            put(keys, "id", row("deviceId", str(device, "deviceId"), "keyCode", "0" + i + code.substring(2),
                    "keyName", null, "roomId", null, "lastState", null));
        }
        return device;
    }

    static String newId() {
        return String.valueOf(++lastId);
    }

    static JsonObject put(Map<String, JsonObject> table, String idKey, JsonObject row) {
        String id = newId();
        row.addProperty(idKey, id);
        table.put(id, row);
        return row;
    }

    /** A row from key, value pairs; a null value stays as JSON null, so the key is still sent. */
    static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.add(pairs[i], pairs[i + 1] == null ? JsonNull.INSTANCE : new JsonPrimitive(pairs[i + 1]));
        }
        return row;
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    static List<JsonObject> where(Map<String, JsonObject> table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table.values()) {
            if (value != null && value.equals(str(row, key))) {
                found.add(row);
            }
        }
        return found;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    static RuntimeException refused(String msg) {
        return new Refused(msg);
    }

    /** A call the backend refuses: answered with a code other than 0 and 403, and msg. */
    static final class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    // ---- users and their families

    static JsonObject userOf(String token) {
        return token == null ? null : first(where(users, "token", token));
    }

    static String id(JsonObject user) {
        return str(user, "userId");
    }

    static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's membership of homeId, or null. */
    static JsonObject member(JsonObject user, String homeId) {
        for (JsonObject member : where(members, "userId", id(user))) {
            if (str(member, "homeId").equals(homeId)) {
                return member;
            }
        }
        return null;
    }

    /** The membership of the user's current home (defaultSymbol "1"), or null. */
    static JsonObject current(JsonObject user) {
        for (JsonObject member : where(members, "userId", id(user))) {
            if ("1".equals(str(member, "defaultSymbol"))) {
                return member;
            }
        }
        return null;
    }

    /** The id of the user's current home; most calls act on it. */
    static String home(JsonObject user) {
        JsonObject member = current(user);
        if (member == null) {
            throw refused("请先创建家庭");
        }
        return str(member, "homeId");
    }

    static Set<String> homesOf(JsonObject user) {
        Set<String> homeIds = new HashSet<>();
        for (JsonObject member : where(members, "userId", id(user))) {
            homeIds.add(str(member, "homeId"));
        }
        return homeIds;
    }

    /** The row of table with that id in one of the user's homes, or a refusal naming what. */
    static JsonObject mine(JsonObject user, Map<String, JsonObject> table, String id, String what) {
        JsonObject row = id == null ? null : table.get(id);
        if (row == null || !homesOf(user).contains(str(row, "homeId"))) {
            throw refused(what + "不存在");
        }
        return row;
    }

    /** A device or a host: the lists and rooms take both, and the app sends either id. */
    static JsonObject thing(JsonObject user, String id) {
        return mine(user, id != null && machines.containsKey(id) ? machines : devices, id, "设备");
    }

    static JsonObject key(JsonObject user, String keyId) {
        JsonObject key = keyId == null ? null : keys.get(keyId);
        mine(user, devices, str(key, "deviceId"), "按键");
        return key;
    }

    /** Adds a membership; it becomes the current home when the user has none. */
    static void join(JsonObject user, String homeId, String manager) {
        put(members, "userHomeId", row("userId", id(user), "homeId", homeId, "manager", manager,
                "defaultSymbol", current(user) == null ? "1" : "0"));
    }

    /** Removes a membership; when it was the current home, the user's first other home becomes current. */
    static void leave(JsonObject member) {
        members.remove(str(member, "userHomeId"));
        if ("1".equals(str(member, "defaultSymbol"))) {
            JsonObject next = first(where(members, "userId", str(member, "userId")));
            if (next != null) {
                next.addProperty("defaultSymbol", "1");
            }
        }
    }

    static JsonObject homeView(JsonObject member) {
        JsonObject home = homes.get(str(member, "homeId"));
        String homeId = str(home, "homeId");
        JsonObject view = home.deepCopy();
        for (String key : new String[]{"userHomeId", "manager", "defaultSymbol"}) {
            view.add(key, member.get(key));
        }
        view.addProperty("roomNum", where(rooms, "homeId", homeId).size());
        view.addProperty("deviceNum", where(devices, "homeId", homeId).size() + where(machines, "homeId", homeId).size());
        return view;
    }

    // ---- rooms

    /** The id of the home's room of that name, made when missing; null for no name. */
    static String roomId(String homeId, String roomName) {
        if (roomName == null || roomName.isEmpty()) {
            return null;
        }
        for (JsonObject room : where(rooms, "homeId", homeId)) {
            if (roomName.equals(str(room, "roomName"))) {
                return str(room, "id");
            }
        }
        return str(put(rooms, "id", row("homeId", homeId, "roomName", roomName)), "id");
    }

    static String roomName(JsonObject row) {
        return str(rooms.get(str(row, "roomId")), "roomName");
    }

    /** The devices and hosts of a home. */
    static List<JsonObject> things(String homeId) {
        List<JsonObject> things = where(machines, "homeId", homeId);
        things.addAll(where(devices, "homeId", homeId));
        return things;
    }

    // ---- views: the objects the app reads

    /** A device or host as the device lists and rooms give it; a host is type 7F/00 with deviceId = machineId. */
    static JsonObject item(JsonObject thing) {
        boolean host = !thing.has("deviceId");
        String name = str(thing, "deviceName");
        JsonObject item = row("deviceId", str(thing, host ? "machineId" : "deviceId"),
                "deviceType", host ? "7F" : str(thing, "deviceType"),
                "deviceSubType", host ? "00" : str(thing, "deviceSubType"),
                "deviceCode", str(thing, "deviceCode"), "machineId", str(thing, "machineId"),
                "physicalId", str(machines.get(str(thing, "machineId")), "physicalId"),
                "roomName", roomName(thing), "name", name, "deviceName", name);
        item.add("commonFlag", thing.get("commonFlag"));
        return item;
    }

    /** A key; without its own name and room it shows its device's. */
    static JsonObject keyView(JsonObject key) {
        JsonObject device = devices.get(str(key, "deviceId"));
        String keyName = str(key, "keyName");
        String roomName = roomName(key);
        return row("id", str(key, "id"), "keyCode", str(key, "keyCode"),
                "keyName", keyName != null ? keyName : str(device, "deviceName"),
                "roomName", roomName != null ? roomName : roomName(device),
                "deviceType", str(device, "deviceType"), "deviceSubType", str(device, "deviceSubType"));
    }

    // ---- removals, with what hangs on them

    static void deleteDevice(String deviceId) {
        for (JsonObject key : where(keys, "deviceId", deviceId)) {
            String keyId = str(key, "id");
            keys.remove(keyId);
            timings.values().removeAll(where(timings, "deviceKeyId", keyId));
            for (JsonObject item : where(items, "keyId", keyId)) {
                dropItem(item);
            }
        }
        devices.remove(deviceId);
    }

    /** Removes a scene's key; a scene left with none runs on no host. */
    static void dropItem(JsonObject item) {
        items.remove(str(item, "id"));
        if (where(items, "sceneId", str(item, "sceneId")).isEmpty()) {
            scenes.get(str(item, "sceneId")).add("machineId", JsonNull.INSTANCE);
        }
    }

    static void deleteMachine(String machineId) {
        for (JsonObject device : where(devices, "machineId", machineId)) {
            deleteDevice(str(device, "deviceId"));
        }
        for (JsonObject scene : where(scenes, "machineId", machineId)) {
            scene.add("machineId", JsonNull.INSTANCE);
        }
        machines.remove(machineId);
    }

    static void deleteScene(String sceneId) {
        items.values().removeAll(where(items, "sceneId", sceneId));
        switches.values().removeAll(where(switches, "sceneId", sceneId));
        timings.values().removeAll(where(timings, "sceneId", sceneId));
        scenes.remove(sceneId);
    }

    static void deleteHome(String homeId) {
        for (JsonObject member : where(members, "homeId", homeId)) {
            leave(member);
        }
        for (JsonObject machine : where(machines, "homeId", homeId)) {
            deleteMachine(str(machine, "machineId"));
        }
        for (JsonObject scene : where(scenes, "homeId", homeId)) {
            deleteScene(str(scene, "id"));
        }
        rooms.values().removeAll(where(rooms, "homeId", homeId));
        shares.values().removeAll(where(shares, "homeId", homeId));
        homes.remove(homeId);
    }

    /** Deletes rooms; the hosts, devices and keys in them keep no room. */
    static void deleteRooms(Set<String> roomIds) {
        List<JsonObject> rows = new ArrayList<>(machines.values());
        rows.addAll(devices.values());
        rows.addAll(keys.values());
        for (JsonObject row : rows) {
            if (roomIds.contains(str(row, "roomId"))) {
                row.add("roomId", JsonNull.INSTANCE);
            }
        }
        rooms.keySet().removeAll(roomIds);
    }
}
