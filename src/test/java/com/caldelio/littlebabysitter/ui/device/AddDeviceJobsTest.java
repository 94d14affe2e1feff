/*
 * Walks device setup through the real screens as a user would, waiting on the main looper after
 * each step for background replies. Each test then reads the device back with a GET on device/<id>
 * and checks the stored names and rooms. One test adds a switch from Home, names it, gives it a
 * room and renames one key. The other checks the key form's errors, gives key 1 an existing room
 * and key 3 a newly added one, and leaves key 2 untouched.
 */
package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.open;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.back;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.call;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.right;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.str;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.tap;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.home.HomeFragment;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Hosts;

/** Adding a sub-device to a host, and naming a device's keys and giving each a room. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {

    /**
     * Jobs.stopPolling waits until UDP port 8689 can be bound again, so the next test can listen
     * on it.
     */
    @After
    public void stopPolling() {
        Jobs.stopPolling();
    }

    @Test
    public void addASwitchNameItGiveItARoomThenNameItsKeys() {
        DeviceHome h = new DeviceHome();
        // This room must later appear in the room lists, and the test waits for it there.
        h.room("车库");
        HomeActivity home = open(HomeActivity.class, null);
        // Home loads its hosts asynchronously. The test waits for HomeFragment's mHostList to be
        // non-empty and for the heading to read "我的设备（1）" before using the add icon.
        waitFor("the host", () -> !hosts(home).isEmpty() && withText(home.getWindow().getDecorView(), "我的设备（1）") != null);
        click(home, R.id.f_home_has_family_add_icon_iv);
        // The add icon opens a popup window, not an activity, so the entry is found in the latest
        // popup's content view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_add_device_tv));
        Activity addDevice = follow(home);
        // Picks the host by tapping the view that shows its id text, or that view's nearest
        // clickable parent.
        tap(addDevice.getWindow().getDecorView(), h.hostId);
        FindDeviceActivity find = (FindDeviceActivity) follow(addDevice);
        // With nothing found yet, the next button is hidden.
        assertEquals(View.GONE, find.findViewById(R.id.find_device_next_tv).getVisibility());

        // Two devices pair with this host, one with another host; the second of this host's is picked.
        String code = DeviceHome.code();
        // code belongs to the device paired last, the one selected below, and is compared with the
        // stored deviceCode at the end.
        Hosts.pair(DeviceHome.id(12), "0005", DeviceHome.code(), "STUB00012024010100");
        Hosts.pair(h.hostId, "0019", DeviceHome.code(), "STUB00012024010100");
        Hosts.pair(h.hostId, "0006", code, "STUB00022024010200");
        ViewGroup found = find.findViewById(R.id.find_device_item_contain_ll);
        waitFor("two devices", () -> found.getChildCount() == 2);
        // Index 1 is the second listed row, and the final deviceCode check confirms that it is the
        // device paired with code.
        click(found.getChildAt(1));
        click(find, R.id.find_device_next_tv);
        // The finished search screen is then followed to the screen it started.
        waitFor("device added", find::isFinishing);

        AddDeviceSetNameAndRoomActivity name = (AddDeviceSetNameAndRoomActivity) follow(find);
        View rooms = name.findViewById(R.id.add_device_set_name_and_room_room_frv);
        // Rooms load asynchronously, and the tap below needs 车库 to be on screen.
        waitFor("the family's room", () -> withText(rooms, "车库") != null);
        type(name, R.id.add_device_set_name_and_room_device_name_etwc, "过道开关");
        click(name, R.id.add_device_set_name_and_room_next_tv);
        // Next with a name but no room chosen must start no screen.
        assertNull(shadowOf(name).getNextStartedActivity());
        tap(rooms, "车库");
        click(name, R.id.add_device_set_name_and_room_next_tv);
        waitFor("name and room", name::isFinishing);

        KeySettingActivity keys = (KeySettingActivity) follow(name);
        // A key tapped at once, before the device's keys have come, does nothing.
        click(keys, R.id.key_setting_key1_dsi);
        assertNull(shadowOf(keys).getNextStartedActivity());
        // Only two key rows are expected for this switch, so the third stays hidden.
        assertEquals(View.GONE, keys.findViewById(R.id.key_setting_key3_dsi).getVisibility());
        // A key row showing the device name marks that the keys have loaded; tapping before that
        // does nothing, as checked above.
        waitFor("the keys", () -> withText(keys.getWindow().getDecorView(), "过道开关") != null);
        click(keys, R.id.key_setting_key2_dsi);
        ModifyKeyInformationActivity key = (ModifyKeyInformationActivity) follow(keys);
        type(key, R.id.modify_key_information_key_name_etwc, "廊灯");
        // right() submits the key form, and the wait below passes once the screen finishes.
        right(key);
        waitFor("key saved", key::isFinishing);
        // After returning to the key list, the new name must be on screen.
        back(keys, key);
        assertNotNull(withText(keys.getWindow().getDecorView(), "廊灯"));

        // The key screen was started with the added device as a parcelable extra, which supplies
        // the id to query.
        Device added = keys.getIntent().getParcelableExtra("device");
        JsonElement device = call(keys, "GET", "device/" + added.getDeviceId(), null);
        // One joined string shows code, name and room together in a single failure message.
        assertEquals(code + " 过道开关 车库", str(device, "deviceCode") + " " + str(device, "deviceName") + " " + str(device, "roomName"));
        // Index 1 is the second key, the one renamed above. It carries the device's room 车库
        // although no room was chosen on the key form.
        JsonElement lower = device.getAsJsonObject().getAsJsonArray("deviceKey").get(1);
        assertEquals("廊灯 车库", str(lower, "keyName") + " " + str(lower, "roomName"));
        // Complete shows in this add flow; the other test asserts it hidden when keys are reached
        // from settings.
        click(keys, R.id.key_setting_complete_tv);
        assertTrue(keys.isFinishing());
    }

    @Test
    public void nameAKeysAndGiveEachARoom() {
        DeviceHome h = new DeviceHome();
        // pair returns the new device's id, which is queried at the end.
        String id = h.pair("0007", "三联开关");
        h.room("车库");
        Activity control = h.control("三联开关");
        // Before a key is named, its row shows the device name with the default-room label
        // "(默认房间)".
        waitFor("the keys", () -> withText(control.getWindow().getDecorView(), "三联开关 (默认房间)") != null);
        // right(control) starts the device's settings screen, which follow then opens.
        right(control);
        Activity settings = follow(control);
        click(settings, R.id.device_setting_key_setting_dsi);
        KeySettingActivity keys = (KeySettingActivity) follow(settings);
        assertEquals(View.GONE, keys.findViewById(R.id.key_setting_complete_tv).getVisibility());

        click(keys, R.id.key_setting_key1_dsi);
        ModifyKeyInformationActivity key = (ModifyKeyInformationActivity) follow(keys);
        // A lone space must count as an empty name and raise "名称不能为空".
        type(key, R.id.modify_key_information_key_name_etwc, " ");
        right(key);
        assertEquals("名称不能为空", dialogText(R.id.dialog_error_reminder_tv));
        type(key, R.id.modify_key_information_key_name_etwc, "顶灯");
        right(key);
        // With a name but no room, the error asks for a room instead.
        assertEquals("请选择房间", dialogText(R.id.dialog_error_reminder_tv));
        View rooms = key.findViewById(R.id.modify_key_information_room_frv);
        waitFor("the rooms", () -> withText(rooms, "车库") != null);
        tap(rooms, "车库");
        right(key);
        waitFor("key 1 saved", key::isFinishing);
        back(keys, key);
        assertEquals("顶灯", rowText(keys, R.id.key_setting_key1_dsi));

        click(keys, R.id.key_setting_key3_dsi);
        ModifyKeyInformationActivity third = (ModifyKeyInformationActivity) follow(keys);
        type(third, R.id.modify_key_information_key_name_etwc, "壁灯");
        // A room added through the dialog is used for key 3 without a tap in the room list, and
        // the stored roomName 走廊 confirms this.
        click(third, R.id.modify_key_information_add_room_contain_rl);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditTextWithClear) add.findViewById(R.id.dialog_key_add_room_edit_etwc)).getEditText().setText("走廊");
        click(add.findViewById(R.id.dialog_key_add_room_confirm_tv));
        right(third);
        waitFor("key 3 saved", third::isFinishing);
        back(keys, third);
        assertEquals("壁灯", rowText(keys, R.id.key_setting_key3_dsi));

        JsonArray saved = call(keys, "GET", "device/" + id, null).getAsJsonObject().getAsJsonArray("deviceKey");
        assertEquals("顶灯 车库", str(saved.get(0), "keyName") + " " + str(saved.get(0), "roomName"));
        // Key 2 was never edited, so it keeps the device name and its roomName reads as null.
        assertEquals("三联开关 null", str(saved.get(1), "keyName") + " " + str(saved.get(1), "roomName"));
        assertEquals("壁灯 走廊", str(saved.get(2), "keyName") + " " + str(saved.get(2), "roomName"));
    }

    /**
     * Each key row is a setting item whose label sits in widget_device_setting_item_text_tv.
     */
    private static String rowText(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.widget_device_setting_item_text_tv)).getText().toString();
    }

    /**
     * Reads HomeFragment's private mHostList by name through DeviceHome.field, and fails when Home
     * holds no HomeFragment.
     */
    private static List<?> hosts(HomeActivity home) {
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (List<?>) DeviceHome.field(fragment, "mHostList");
            }
        }
        throw new AssertionError("no HomeFragment");
    }
}
