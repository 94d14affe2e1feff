/*
 * Answers scene, scene switch and timing calls by registering handlers on a Backend under "METHOD
 * path" patterns, where each * segment is read back through call.param. Every handler reads and
 * writes the shared in-memory Store tables (scenes, items, switches, timings) and first resolves
 * its target through scene, item, timing or Store.key, which refuse a row outside the caller's
 * homes. A scene takes the host of the first keys added to it and refuses keys of another host;
 * sceneView then folds its keys and their states into one hex instruct string. A timing belongs
 * either to a key or to a scene, and the PUT, DELETE, pause and resume routes of both kinds share
 * the same handlers.
 */
package stubs.backend;

import static stubs.backend.Store.devices;
import static stubs.backend.Store.home;
import static stubs.backend.Store.homesOf;
import static stubs.backend.Store.items;
import static stubs.backend.Store.keyView;
import static stubs.backend.Store.keys;
import static stubs.backend.Store.machines;
import static stubs.backend.Store.mine;
import static stubs.backend.Store.put;
import static stubs.backend.Store.refused;
import static stubs.backend.Store.row;
import static stubs.backend.Store.scenes;
import static stubs.backend.Store.str;
import static stubs.backend.Store.switches;
import static stubs.backend.Store.timings;
import static stubs.backend.Store.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.backend.Backend.Call;

/**
 * Stand-in for the backend's scene, scene switch and timing calls.
 */
final class SceneApi {

    private SceneApi() {
    }

    static void routes(Backend backend) {
        backend.on("GET scene", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject scene : where(scenes, "homeId", home(call.user))) {
                list.add(sceneView(scene));
            }
            return list;
        });
        backend.on("GET scene/*", call -> sceneView(scene(call, call.param(0))));
        backend.on("POST scene/validateSceneName", call ->
                new JsonPrimitive(named(home(call.user), call.need("sceneName")) != null));
        backend.on("POST scene/addSceneV2", call -> {
            JsonObject scene = newScene(call, call.obj().getAsJsonObject("addSceneDto"));
            JsonObject keyList = call.obj().getAsJsonObject("addSceneDeviceDto");
            if (keyList != null) {
                addItems(call, scene, keyList);
            }
            return row("id", str(scene, "id"));
        });
        backend.on("POST scene", call -> row("id", str(newScene(call, call.obj()), "id")));
        backend.on("PUT scene", call -> {
            JsonObject scene = scene(call, call.str("id"));
            String name = call.str("sceneName");
            if (name != null) {
                JsonObject same = named(str(scene, "homeId"), name);
                if (same != null && same != scene) {
                    throw refused("该情景名称已存在");
                }
                scene.addProperty("sceneName", name);
            }
            if (call.str("imgId") != null) {
                scene.addProperty("imgId", call.str("imgId"));
            }
            return null;
        });
        backend.on("DELETE scene/*", call -> {
            Store.deleteScene(str(scene(call, call.param(0)), "id"));
            return null;
        });
        backend.on("POST scene/device", call -> {
            addItems(call, scene(call, call.str("sceneId")), call.obj());
            return null;
        });
        backend.on("PUT scene/device", call -> {
            item(call, call.str("id")).addProperty("deviceState", call.need("deviceState"));
            return null;
        });
        backend.on("DELETE scene/device/*", call -> {
            Store.dropItem(item(call, call.param(0)));
            return null;
        });
        backend.on("GET scene/switch/*", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject button : where(switches, "sceneId", str(scene(call, call.param(0)), "id"))) {
                list.add(button);
            }
            return list;
        });
        backend.on("POST scene/switch", call -> {
            addSwitch(scene(call, call.str("sceneId")), call.obj());
            return null;
        });
        backend.on("DELETE scene/switch/*", call -> {
            JsonObject button = switches.get(call.param(0));
            scene(call, str(button, "sceneId"));
            switches.remove(call.param(0));
            return null;
        });
        backend.on("GET energy/switch/settled/*", call -> {
            // The buttons of one switch share its code after the first two characters (the button's).
            String switchId = call.param(0);
            JsonArray list = new JsonArray();
            for (JsonObject button : switches.values()) {
                JsonObject scene = scenes.get(str(button, "sceneId"));
                String code = str(button, "energyKeyCode");
                if (homesOf(call.user).contains(str(scene, "homeId")) && switchId.length() > 2
                        && code.length() > 2 && code.substring(2).equalsIgnoreCase(switchId.substring(2))) {
                    list.add(row("energyKeyCode", code, "sceneName", str(scene, "sceneName")));
                }
            }
            return list;
        });
        backend.on("GET timing/*", call -> timingsOf("deviceKeyId", str(Store.key(call.user, call.param(0)), "id")));
        backend.on("GET timing/scene/*", call -> timingsOf("sceneId", str(scene(call, call.param(0)), "id")));
        backend.on("POST timing", call -> {
            String keyId = str(Store.key(call.user, call.str("deviceKeyId")), "id");
            put(timings, "id", setTiming(row("deviceKeyId", keyId, "jobState", "1"), call));
            return null;
        });
        backend.on("POST timing/scene", call -> {
            String sceneId = str(scene(call, call.str("sceneId")), "id");
            put(timings, "id", setTiming(row("sceneId", sceneId, "jobState", "1"), call));
            return null;
        });
        for (String kind : new String[]{"timing", "timing/scene"}) {
            backend.on("PUT " + kind, call -> {
                setTiming(timing(call, call.str("timingId")), call);
                return null;
            });
            backend.on("DELETE " + kind + "/*", call -> {
                timings.remove(str(timing(call, call.param(0)), "id"));
                return null;
            });
            backend.on("POST " + kind + "/pause", call -> jobState(call, "0"));
            backend.on("POST " + kind + "/resume", call -> jobState(call, "1"));
        }
    }

    /**
     * A scene as the app reads it, with instruct, the command that runs it on its host: a header
     * ("754000" and the number of keys, 4 hex digits), then per key its keyCode, deviceType,
     * deviceSubType, the state's length in bytes (2 decimal digits) and the state.
     */
    static JsonObject sceneView(JsonObject scene) {
        JsonObject machine = machines.get(str(scene, "machineId"));
        JsonArray list = new JsonArray();
        StringBuilder instruct = new StringBuilder();
        for (JsonObject item : where(items, "sceneId", str(scene, "id"))) {
            JsonObject view = keyView(keys.get(str(item, "keyId")));
            String state = str(item, "deviceState");
            instruct.append(str(view, "keyCode")).append(str(view, "deviceType")).append(str(view, "deviceSubType"))
                    .append(String.format("%02d", state.length() / 2)).append(state);
            view.addProperty("keyId", str(view, "id"));
            view.addProperty("id", str(item, "id"));
            view.addProperty("deviceState", state);
            list.add(view);
        }
        JsonObject view = row("id", str(scene, "id"), "sceneName", str(scene, "sceneName"),
                "imgId", str(scene, "imgId"), "scode", null, "machineId", str(machine, "machineId"),
                "physicalId", str(machine, "physicalId"),
                "instruct", list.size() == 0 ? null : String.format("754000%04X", list.size()) + instruct);
        view.add("deviceKeyItems", list);
        return view;
    }

    /** A scene of the current home from {imgId, sceneName, energy...}, and its scene switch button when given. */
    private static JsonObject newScene(Call call, JsonObject dto) {
        String homeId = home(call.user);
        String name = dto == null ? null : str(dto, "sceneName");
        if (name == null || name.isEmpty()) {
            throw refused("缺少参数 sceneName");
        }
        if (named(homeId, name) != null) {
            throw refused("该情景名称已存在");
        }
        JsonObject scene = put(scenes, "id", row("homeId", homeId, "sceneName", name,
                "imgId", str(dto, "imgId"), "machineId", null));
        if (str(dto, "energyKeyCode") != null) {
            addSwitch(scene, dto);
        }
        return scene;
    }

    private static JsonObject named(String homeId, String sceneName) {
        for (JsonObject scene : where(scenes, "homeId", homeId)) {
            if (sceneName.equals(str(scene, "sceneName"))) {
                return scene;
            }
        }
        return null;
    }

    /** {machineId, deviceKeyList:[{keyId, execStatus}]}: the scene runs those keys of that host. */
    private static void addItems(Call call, JsonObject scene, JsonObject dto) {
        JsonObject machine = mine(call.user, machines, str(dto, "machineId"), "主机");
        String machineId = str(machine, "machineId");
        String sceneId = str(scene, "id");
        if (str(scene, "machineId") != null && !str(scene, "machineId").equals(machineId)) {
            throw refused("情景已绑定其他主机");
        }
        scene.addProperty("machineId", machineId);
        JsonElement keyList = dto.get("deviceKeyList");
        for (JsonElement element : keyList != null && keyList.isJsonArray() ? keyList.getAsJsonArray() : new JsonArray()) {
            JsonObject key = Store.key(call.user, str(element.getAsJsonObject(), "keyId"));
            String state = str(element.getAsJsonObject(), "execStatus");
            if (!machineId.equals(str(devices.get(str(key, "deviceId")), "machineId")) || state == null) {
                throw refused("设备不属于该主机");
            }
            JsonObject item = null;
            for (JsonObject same : where(items, "sceneId", sceneId)) {
                item = str(key, "id").equals(str(same, "keyId")) ? same : item;
            }
            if (item == null) {
                item = put(items, "id", row("sceneId", sceneId, "keyId", str(key, "id")));
            }
            item.addProperty("deviceState", state);
        }
    }

    /** A scene switch button runs one scene: {energyKeyCode, energyCode, energyType, energySubType}. */
    private static void addSwitch(JsonObject scene, JsonObject dto) {
        String code = str(dto, "energyKeyCode");
        if (code == null || !where(switches, "energyKeyCode", code).isEmpty()) {
            throw refused("该按键已绑定情景");
        }
        put(switches, "id", row("sceneId", str(scene, "id"), "energyKeyCode", code,
                "energyCode", str(dto, "energyCode"), "energyType", str(dto, "energyType"),
                "energySubType", str(dto, "energySubType")));
    }

    private static JsonObject scene(Call call, String sceneId) {
        return mine(call.user, scenes, sceneId, "情景");
    }

    private static JsonObject item(Call call, String itemId) {
        JsonObject item = itemId == null ? null : items.get(itemId);
        scene(call, str(item, "sceneId"));
        return item;
    }

    private static JsonObject timing(Call call, String timingId) {
        JsonObject timing = timingId == null ? null : timings.get(timingId);
        if (timing == null) {
            throw refused("定时不存在");
        }
        if (str(timing, "sceneId") != null) {
            scene(call, str(timing, "sceneId"));
        } else {
            Store.key(call.user, str(timing, "deviceKeyId"));
        }
        return timing;
    }

    private static JsonArray timingsOf(String key, String id) {
        JsonArray list = new JsonArray();
        for (JsonObject timing : where(timings, key, id)) {
            list.add(timing);
        }
        return list;
    }

    /** Sets {execType, execWeeklyDay:[day], execState, execTime "HH:mm"}; the days are answered as "1,3,5". */
    private static JsonObject setTiming(JsonObject timing, Call call) {
        String time = call.need("execTime");
        if (!time.matches("\\d\\d:\\d\\d")) {
            throw refused("时间格式错误");
        }
        timing.addProperty("execType", call.need("execType"));
        timing.addProperty("execWeeklyDay", String.join(",", call.list("execWeeklyDay")));
        timing.addProperty("execState", call.str("execState"));
        timing.addProperty("execTime", time);
        return timing;
    }

    private static JsonElement jobState(Call call, String jobState) {
        timing(call, call.str("id")).addProperty("jobState", jobState);
        return null;
    }
}
