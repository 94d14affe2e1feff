/*
 * Stand-in for the hosts (gateways) and their sub-devices (wall switches, sockets, curtains, receivers,
 * scene switches), which are not here. It keeps their state in memory, answers the hex device commands
 * that the app sends through HostCommunicationManager.sendInstruction (forwarded by the cloud), and
 * pushes what a host pushes ({physicalId, stateStr} custom messages) through one settable sink.
 * The command and reply layouts are the ones the app's device screens build and parse.
 */
package stubs.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import stubs.backend.Store;

public final class Hosts {

    /** A host (gateway) and its paired sub-devices by device code. */
    public static final class Host {
        public final String physicalId;
        public final Map<String, SubDevice> devices = new LinkedHashMap<>();

        Host(String physicalId) {
            this.physicalId = physicalId;
        }
    }

    /** A sub-device; typeSub is type + subType, e.g. "0103". */
    public static final class SubDevice {
        public final String typeSub;
        public final String code;
        public final Key[] keys;
        /** Socket readings in hundredths: the mains voltage, and the current drawn while on. */
        public int volts = 22000;
        public int amps;
        private float energy;
        private long since = System.currentTimeMillis();

        SubDevice(String typeSub, String code) {
            this.typeSub = typeSub;
            this.code = code;
            int n = typeSub.matches("0006|0202|0204|0206") ? 2 : typeSub.equals("0007") ? 3 : 1;
            keys = new Key[n];
            for (int i = 0; i < n; i++) {
                // Keys after the first swap the code's first two characters for the key index.
                keys[i] = new Key(this, i == 0 ? code : "0" + i + code.substring(2));
            }
        }

        private boolean on() {
            return keys[0].state.equals("01");
        }

        /** Adds the energy used since the last call, in kWh. */
        private void meter() {
            long now = System.currentTimeMillis();
            if (on()) {
                energy += volts * (float) amps / 100 / 100 / 1000 * (now - since) / 3600000f;
            }
            since = now;
        }

        /** V, A, W (hundredths, 8 hex each), kWh (float bits), "00", code, state: SocketActivity. */
        private String socketData() {
            meter();
            int a = on() ? amps : 0;
            return String.format("%08X%08X%08X%08X", volts, a, (int) ((long) volts * a / 100),
                    Float.floatToIntBits(energy)) + "00" + code + keys[0].state;
        }
    }

    /** One key: its code, its state and the wireless switches bound to it. */
    public static final class Key {
        public final SubDevice device;
        public final String code;
        public String state = "00";
        public final List<String> switches = new ArrayList<>();

        Key(SubDevice device, String code) {
            this.device = device;
            this.code = code;
        }
    }

    private static final Map<String, Host> HOSTS = new LinkedHashMap<>();
    private static BiConsumer<String, String> pushSink;

    private Hosts() {
    }

    /** Where pushes go: (physicalId, stateStr). */
    public static void setPushSink(BiConsumer<String, String> sink) {
        pushSink = sink;
    }

    /** Registers a host (or returns the one already there). */
    public static synchronized Host addHost(String physicalId) {
        return HOSTS.computeIfAbsent(physicalId.toUpperCase(), Host::new);
    }

    /** The physical ids of the registered hosts (powered on). */
    public static synchronized List<String> ids() {
        return new ArrayList<>(HOSTS.keySet());
    }

    /** The host with this physical id, or null. */
    public static synchronized Host host(String physicalId) {
        return HOSTS.get(physicalId.toUpperCase());
    }

    /**
     * Pairs a new sub-device to a host and pushes "22" + code + "00000000" + typeSub + hex(label), the
     * layout FindDeviceActivity reads. label is 18 characters: brand (4), product series (4),
     * factory batch (10, the first 8 digits), see FindDeviceItem. The backend stand-in learns
     * the device as the app's POST device gives it (type, subType, code).
     */
    public static SubDevice pair(String physicalId, String typeSub, String deviceCode, String label) {
        SubDevice device = new SubDevice(typeSub, deviceCode.toUpperCase());
        Host host = addHost(physicalId);
        synchronized (Hosts.class) {
            host.devices.put(device.code, device);
        }
        // A scene switch ("0014") is no device of the family: the app binds its buttons to scenes.
        if (!typeSub.equals("0014")) {
            Store.addPairedDevice(host.physicalId, typeSub.substring(0, 2), typeSub.substring(2), device.code);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : label.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b));
        }
        push(host.physicalId, "22" + device.code + "00000000" + typeSub + hex);
        return device;
    }

    /**
     * Answers a command (hex) as the host with this physical id would, in upper-case hex; null when no
     * such host is registered. A command that is malformed or names no paired device gets its head
     * followed by "01", which every caller treats as failure.
     */
    public static String answer(String physicalId, String command) {
        List<String> pushes = new ArrayList<>();
        String reply;
        synchronized (Hosts.class) {
            Host host = host(physicalId);
            if (host == null) {
                return null;
            }
            String c = command.toUpperCase();
            reply = handle(host, c, pushes);
            if (reply == null) {
                reply = (c.startsWith("70") ? "70" : c.substring(0, Math.min(4, c.length()))) + "01";
            }
        }
        for (String stateStr : pushes) {
            push(physicalId.toUpperCase(), stateStr);
        }
        return reply;
    }

    private static void push(String physicalId, String stateStr) {
        BiConsumer<String, String> sink = pushSink;
        if (sink != null) {
            sink.accept(physicalId, stateStr);
        }
    }

    private static String handle(Host host, String c, List<String> pushes) {
        if (c.startsWith("70")) {
            // "70" + code + typeSub: ReceiverActivity.
            Key key = key(host, c.length() == 14 ? c.substring(2, 10) : "");
            return key != null && key.device.typeSub.equals(c.substring(10)) ? "7000" : null;
        }
        if (c.length() < 12) {
            return null;
        }
        String head = c.substring(0, 4);
        Key key = key(host, c.substring(4, 12));
        switch (head) {
            case "7401":
            case "7410":
            case "7412":
                // head + key code + "00FFFFFF" + state: ZeroFireSwitchActivity,
                // CurtainActivity, SocketActivity, DeviceSettingActivity.
                if (c.length() != 22 || !c.startsWith("00FFFFFF", 12)) {
                    return null;
                }
                return control(key, head, c.substring(20), pushes) ? head + "0000" : null;
            case "7302":
                // ReceiverActivity: 16 characters, the state last.
                return key != null && c.length() == 12 ? "730200" + key.code + key.state : null;
            case "7312":
                // SocketActivity: 48 characters, "00" at 36.
                return key != null && c.length() == 14 && "7412".equals(head(key.device))
                        ? "7312" + key.device.socketData() : null;
            case "7306":
                return query(host, c);
            case "7301":
                // SwitcherActivity: "730100", a decimal count, 8 characters per switch.
                if (key == null || c.length() != 12) {
                    return null;
                }
                return String.format("730100%02d", key.switches.size()) + String.join("", key.switches);
            case "7402":
                // "7402" + key code + switch id + typeSub: AddSwitcherActivity.
                if (key == null || c.length() != 24 || !key.device.typeSub.equals(c.substring(20))) {
                    return null;
                }
                String id = c.substring(12, 20);
                if (!key.switches.contains(id)) {
                    if (key.switches.size() == 99) {
                        return null;
                    }
                    key.switches.add(id);
                }
                return "74020000";
            case "7403":
                // "7403" + key code + switch id: SwitcherActivity.
                return key != null && c.length() == 20 && key.switches.remove(c.substring(12)) ? "74030000" : null;
            default:
                return head.startsWith("75") ? scene(host, c, pushes) : null;
        }
    }

    /**
     * "7306" + "00" + count + one key code per key; the reply repeats the first 8 characters, then
     * "00" + state per key ("0100" for an unknown one): ZeroFireSwitchActivity,
     * CurtainActivity.
     */
    private static String query(Host host, String c) {
        int n = (c.length() - 8) / 8;
        if (!c.startsWith("00", 4) || c.length() != 8 + n * 8 || !c.substring(6, 8).equals(String.format("%02X", n))) {
            return null;
        }
        StringBuilder reply = new StringBuilder(c.substring(0, 8));
        for (int i = 0; i < n; i++) {
            Key key = key(host, c.substring(8 + i * 8, 16 + i * 8));
            reply.append(key == null ? "0100" : "00" + key.state);
        }
        return reply.toString();
    }

    /**
     * A scene: a 10-character header, then per item key code (8) + typeSub (4) + L (2 decimal digits)
     * + state (2L), as SceneControlFailure reads it. The reply is "754000" + item count (4)
     * + "00" or "01" per item, as SceneFragment and SceneControlFailure read it.
     */
    private static String scene(Host host, String c, List<String> pushes) {
        List<String[]> items = new ArrayList<>();
        String rest = c.substring(10);
        while (!rest.isEmpty()) {
            if (rest.length() < 16 || !rest.substring(12, 14).matches("\\d\\d")) {
                return null;
            }
            int end = 14 + 2 * Integer.parseInt(rest.substring(12, 14));
            if (rest.length() < end) {
                return null;
            }
            items.add(new String[]{rest.substring(0, 8), rest.substring(8, 12), rest.substring(14, end)});
            rest = rest.substring(end);
        }
        StringBuilder reply = new StringBuilder(String.format("754000%04X", items.size()));
        for (String[] item : items) {
            Key key = key(host, item[0]);
            boolean done = key != null && key.device.typeSub.equals(item[1])
                    && control(key, head(key.device), item[2], pushes);
            reply.append(done ? "00" : "01");
        }
        return reply.toString();
    }

    /** Sets a key's state and queues the push "24..." the control screens read. */
    private static boolean control(Key key, String head, String state, List<String> pushes) {
        if (key == null || head == null || !head.equals(head(key.device))) {
            return false;
        }
        String frame = key.code + "00FFFFFF" + state;
        switch (head) {
            case "7401":
                // ZeroFireSwitchActivity (state at 20), ReceiverActivity (state last).
                if (!state.matches("0[01]")) {
                    return false;
                }
                key.state = state;
                pushes.add("2401" + frame);
                return true;
            case "7410":
                // CurtainActivity: the route code at 6-12, ending in "0000".
                if (!state.matches("0[012]")) {
                    return false;
                }
                key.state = state;
                pushes.add("240A" + frame + "0000");
                return true;
            default:
                // "03" clears the energy counter (DeviceSettingActivity). SocketActivity
                // reads the code at 4-12 and the 7312 data from 28.
                if (!state.matches("0[013]")) {
                    return false;
                }
                key.device.meter();
                if (state.equals("03")) {
                    key.device.energy = 0;
                } else {
                    key.state = state;
                }
                pushes.add("240C" + frame + "000000" + key.device.socketData());
                return true;
        }
    }

    /** The control head for a device's typeSub, as SceneControlFailureItem picks it. */
    private static String head(SubDevice device) {
        String t = device.typeSub;
        return t.matches("000[567]|0019") ? "7401" : t.matches("020[1-6]") ? "7410" : t.matches("010[35]") ? "7412" : null;
    }

    private static Key key(Host host, String code) {
        for (SubDevice device : host.devices.values()) {
            for (Key key : device.keys) {
                if (key.code.equals(code)) {
                    return key;
                }
            }
        }
        return null;
    }
}
