package stubs.backend;

import static stubs.backend.Store.array;
import static stubs.backend.Store.devices;
import static stubs.backend.Store.home;
import static stubs.backend.Store.homesOf;
import static stubs.backend.Store.item;
import static stubs.backend.Store.keyView;
import static stubs.backend.Store.keys;
import static stubs.backend.Store.machines;
import static stubs.backend.Store.mine;
import static stubs.backend.Store.put;
import static stubs.backend.Store.refused;
import static stubs.backend.Store.roomId;
import static stubs.backend.Store.rooms;
import static stubs.backend.Store.row;
import static stubs.backend.Store.str;
import static stubs.backend.Store.thing;
import static stubs.backend.Store.things;
import static stubs.backend.Store.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Backend.Call;

/**
 * Stand-in for the backend's room, device, key and host (machine) calls, and the brand list.
 */
final class DeviceApi {

    private DeviceApi() {
    }

    static void routes(Backend backend) {
        backend.on("GET room/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject room : where(rooms, "homeId", home(call.user))) {
                list.add(row("id", str(room, "id"), "roomName", str(room, "roomName")));
            }
            return list;
        });
        backend.on("GET room/*", call -> roomsOf(homeOf(call, call.param(0))));
        backend.on("POST room", call -> {
            String homeId = homeOf(call, call.str("homeId") != null ? call.str("homeId") : home(call.user));
            place(call, newRoom(homeId, call.need("roomName")), call.list("deviceIds"));
            return null;
        });
        backend.on("PUT room", call -> {
            JsonObject room = mine(call.user, rooms, call.str("id"), "房间");
            String name = call.need("roomName");
            if (!name.equals(str(room, "roomName"))) {
                free(str(room, "homeId"), name);
                room.addProperty("roomName", name);
            }
            for (String id : call.list("noDeviceIds")) {
                JsonObject thing = thing(call.user, id);
                if (str(room, "id").equals(str(thing, "roomId"))) {
                    thing.add("roomId", JsonNull.INSTANCE);
                }
            }
            place(call, str(room, "id"), call.list("deviceIds"));
            return null;
        });
        backend.on("DELETE room", call -> {
            Set<String> roomIds = new HashSet<>();
            for (String id : call.list("roomIds")) {
                roomIds.add(str(mine(call.user, rooms, id, "房间"), "id"));
            }
            Store.deleteRooms(roomIds);
            return null;
        });
        backend.on("POST room/default", call -> {
            newRoom(home(call.user), call.need("roomName"));
            return null;
        });
        backend.on("GET device/home/list/*", DeviceApi::deviceList);
        backend.on("GET device/machine/*", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject device : where(devices, "machineId", str(machine(call, call.param(0)), "machineId"))) {
                list.add(item(device));
            }
            return list;
        });
        backend.on("GET device/state/notify", call -> {
            // The app reports the state a host acknowledged; a key id it could not match is left out.
            String keyId = call.query.get("deviceKeyId");
            if (keys.containsKey(keyId)) {
                Store.key(call.user, keyId).addProperty("lastState", call.query.get("state"));
            }
            return null;
        });
        backend.on("GET device/key", call -> {
            JsonObject machine = machine(call, call.query.get("machineId"));
            Set<String> taken = new HashSet<>();
            for (JsonObject item : where(Store.items, "sceneId", call.query.get("sceneId"))) {
                taken.add(str(item, "keyId"));
            }
            JsonArray list = new JsonArray();
            for (JsonObject device : where(devices, "machineId", str(machine, "machineId"))) {
                for (JsonObject key : where(keys, "deviceId", str(device, "deviceId"))) {
                    if (!taken.contains(str(key, "id"))) {
                        list.add(keyView(key));
                    }
                }
            }
            return list;
        });
        backend.on("POST device/key/getKeyName", call -> {
            JsonObject names = new JsonObject();
            for (String keyCode : Call.strings(call.body)) {
                JsonElement name = JsonNull.INSTANCE;
                for (JsonObject key : where(keys, "keyCode", keyCode)) {
                    if (homesOf(call.user).contains(str(devices.get(str(key, "deviceId")), "homeId"))) {
                        JsonObject view = keyView(key);
                        name = row("deviceName", str(view, "keyName"), "roomName", str(view, "roomName"));
                    }
                }
                names.add(keyCode, name);
            }
            return names;
        });
        backend.on("GET device/*", call -> {
            JsonObject device = devices.get(call.param(0));
            if (device == null || !homesOf(call.user).contains(str(device, "homeId"))) {
                return null;
            }
            JsonObject detail = item(device);
            JsonArray keyList = new JsonArray();
            for (JsonObject key : where(keys, "deviceId", str(device, "deviceId"))) {
                keyList.add(keyView(key));
            }
            detail.add("deviceKey", keyList);
            return detail;
        });
        backend.on("POST device", call -> {
            JsonObject machine = machine(call, call.str("machineId"));
            String code = call.need("deviceCode");
            if (!code.matches("[0-9A-Fa-f]{8}")) {
                throw refused("设备编码错误");
            }
            JsonObject device = Store.addDevice(machine, call.need("deviceType"), call.need("deviceSubType"), code);
            for (String key : new String[]{"brand", "productNo", "leaveFactoryNo"}) {
                device.addProperty(key, call.str(key));
            }
            return row("id", str(device, "deviceId"));
        });
        backend.on("PUT device/update", call -> {
            JsonObject thing = thing(call.user, call.str("id"));
            thing.addProperty("deviceName", call.str("deviceName"));
            thing.addProperty("roomId", roomId(str(thing, "homeId"), call.str("roomName")));
            return null;
        });
        backend.on("PUT device/setting/name", call -> {
            thing(call.user, call.str("id")).addProperty("deviceName", call.need("deviceName"));
            return null;
        });
        backend.on("PUT device/setting/position", call -> {
            JsonObject thing = thing(call.user, call.str("id"));
            thing.addProperty("roomId", roomId(str(thing, "homeId"), call.str("roomName")));
            return null;
        });
        backend.on("PUT device/setting/key", call -> {
            JsonObject key = Store.key(call.user, call.str("keyId"));
            key.addProperty("keyName", call.str("keyName"));
            key.addProperty("roomId", roomId(str(devices.get(str(key, "deviceId")), "homeId"), call.str("roomName")));
            return null;
        });
        backend.on("POST device/setting/common", call -> {
            thing(call.user, call.str("id")).addProperty("commonFlag", true);
            return null;
        });
        backend.on("POST device/setting/common/remove", call -> {
            thing(call.user, call.str("id")).addProperty("commonFlag", false);
            return null;
        });
        backend.on("DELETE device/delete/*", DeviceApi::delete);
        backend.on("DELETE device/delete/force/*", DeviceApi::delete);
        backend.on("GET machine/home/default", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject machine : where(machines, "homeId", home(call.user))) {
                list.add(row("machineId", str(machine, "machineId"), "physicalId", str(machine, "physicalId"),
                        "machineName", str(machine, "deviceName")));
            }
            return list;
        });
        backend.on("POST machine/bind", DeviceApi::bind);
        backend.on("POST machine/update/name", call -> {
            machine(call, call.str("machineId")).addProperty("deviceName", call.need("machineName"));
            return null;
        });
        backend.on("POST machine/update/room", call -> {
            JsonObject machine = machine(call, call.str("machineId"));
            machine.addProperty("roomId", roomId(str(machine, "homeId"), call.str("roomName")));
            return null;
        });
        backend.on("POST machine/unbind/*", call -> {
            Store.deleteMachine(str(machine(call, call.param(0)), "machineId"));
            return null;
        });
        backend.on("GET machine/ab/id/*", call -> {
            for (JsonObject machine : where(machines, "physicalId", call.param(0))) {
                if (homesOf(call.user).contains(str(machine, "homeId"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", Long.parseLong(str(machine, "machineId")));
                    return data;
                }
            }
            throw refused("主机不存在");
        });
        backend.on("GET brand", call -> {
            JsonArray list = new JsonArray();
            for (String brand : Store.BRANDS) {
                list.add(row("brand", brand));
            }
            return list;
        });
    }

    /** GET device/home/list/{type}: the current home's (or homeId's) devices and hosts of one kind. */
    private static JsonElement deviceList(Call call) {
        String homeId = call.query.get("homeId");
        homeId = homeOf(call, homeId == null || homeId.isEmpty() ? home(call.user) : homeId);
        String kind = call.param(0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject thing : things(homeId)) {
            JsonObject item = item(thing);
            String type = str(item, "deviceType") + str(item, "deviceSubType");
            boolean fits;
            switch (kind) {
                case "A":
                    fits = true;
                    break;
                case "B":
                    fits = thing.get("commonFlag").getAsBoolean();
                    break;
                case "Z":
                    fits = type.equals("7F00");
                    break;
                case "C":
                    fits = type.matches("000[567]");
                    break;
                case "D":
                    fits = type.startsWith("01");
                    break;
                case "E":
                    fits = type.matches("020[12]");
                    break;
                case "EA":
                    fits = type.matches("020[34]");
                    break;
                case "EB":
                    fits = type.matches("020[56]");
                    break;
                case "F":
                    fits = type.equals("0019");
                    break;
                default:
                    throw refused("设备类型错误");
            }
            if (fits) {
                list.add(item);
            }
        }
        return array(list);
    }

    /** GET room/{homeId}: each room with its devices and hosts, and how many have no room. */
    private static JsonObject roomsOf(String homeId) {
        List<JsonObject> things = things(homeId);
        JsonArray roomList = new JsonArray();
        for (JsonObject room : where(rooms, "homeId", homeId)) {
            JsonArray inRoom = new JsonArray();
            for (JsonObject thing : things) {
                if (str(room, "id").equals(str(thing, "roomId"))) {
                    inRoom.add(item(thing));
                }
            }
            JsonObject view = row("id", str(room, "id"), "roomName", str(room, "roomName"));
            view.addProperty("deviceNum", inRoom.size());
            view.add("roomDeviceItemDto", inRoom);
            roomList.add(view);
        }
        int unassigned = 0;
        for (JsonObject thing : things) {
            unassigned += str(thing, "roomId") == null ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("unassigned", unassigned);
        data.add("roomItemDtos", roomList);
        return data;
    }

    private static JsonObject bind(Call call) {
        String homeId = home(call.user);
        String physicalId = call.need("physicalId");
        for (JsonObject machine : where(machines, "physicalId", physicalId)) {
            if (!homeId.equals(str(machine, "homeId"))) {
                throw refused("该主机已被其他家庭绑定");
            }
            return row("id", str(machine, "machineId"));
        }
        JsonObject machine = put(machines, "machineId", row("homeId", homeId, "physicalId", physicalId,
                "deviceName", null, "roomId", null));
        machine.addProperty("commonFlag", false);
        for (String key : new String[]{"machineType", "machineSubType", "brand", "productNo", "leaveFactoryNo",
                "productType", "productId"}) {
            machine.addProperty(key, call.str(key));
        }
        return row("id", str(machine, "machineId"));
    }

    private static JsonElement delete(Call call) {
        JsonObject thing = thing(call.user, call.param(0));
        if (thing.has("deviceId")) {
            Store.deleteDevice(str(thing, "deviceId"));
        } else {
            Store.deleteMachine(str(thing, "machineId"));
        }
        return null;
    }

    /** A host of one of the caller's homes. */
    private static JsonObject machine(Call call, String machineId) {
        return mine(call.user, machines, machineId, "主机");
    }

    /** homeId, when the caller is one of its members. */
    private static String homeOf(Call call, String homeId) {
        if (!homesOf(call.user).contains(homeId)) {
            throw refused("家庭不存在");
        }
        return homeId;
    }

    /** A new room of the home. */
    private static String newRoom(String homeId, String roomName) {
        free(homeId, roomName);
        return roomId(homeId, roomName);
    }

    /** A home's room names differ. */
    private static void free(String homeId, String roomName) {
        for (JsonObject room : where(rooms, "homeId", homeId)) {
            if (roomName.equals(str(room, "roomName"))) {
                throw refused("房间名称已存在");
            }
        }
    }

    /** Moves the devices and hosts ids into the room. */
    private static void place(Call call, String roomId, List<String> ids) {
        for (String id : ids) {
            thing(call.user, id).addProperty("roomId", roomId);
        }
    }
}
