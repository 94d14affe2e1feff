/*
 * Tests the rules beneath the sub-device jobs. They cover which paired devices the scan page
 * lists, where the add flow ends, which keys the settings page offers for two-key devices, and
 * what a failed room move leaves on screen. Some tests open a page directly with a built Device
 * and a swapped MyApplication.userHomeId. The others first build a signed-in home with a bound
 * host through DeviceHome. The id is put back right after the page opens, so only that page's
 * start sees it.
 */
package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.open;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.call;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.item;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.tap;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Hosts;

/** The rules the sub-device jobs rest on: what the scan lists, where adding ends, the key list, a failed move. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    /**
     * Builds a bare Device from a four-character type and subtype code. For example, "0204" gives
     * type "02" and subtype "04". Each Device gets a fresh code from DeviceHome.code().
     */
    private static Device device(String typeSub, String id) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setDeviceType(typeSub.substring(0, 2));
        device.setDeviceSubType(typeSub.substring(2));
        device.setDeviceCode(DeviceHome.code());
        return device;
    }

    @After
    public void stopPolling() {
        // Stops the polling that the pages start, so it does not reach the next test.
        Jobs.stopPolling();
    }

    @Test
    public void theScanListsThisHostsNewDevicesOfAKnownBrandOnce() {
        Jobs.startStandIns();
        Context app = RuntimeEnvironment.getApplication();
        String homeId = MyApplication.userHomeId;
        // The page is opened under the "rules" home id. The brand cache is written under the same
        // id, so the scan is checked against a list that holds only the STUB brand.
        MyApplication.userHomeId = "rules";
        ServerData brands = new ServerData();
        brands.setUrlName("brandList");
        brands.setData("[{\"brand\":\"STUB\"}]");
        new ServerDataDao(app).updateDataByUrlName(brands);
        Host host = new Host();
        host.setPhysicalId(DeviceHome.id(12));
        FindDeviceActivity find = open(FindDeviceActivity.class,
                new Intent(app, FindDeviceActivity.class).putExtra("host", host).putExtra("way", 1));
        MyApplication.userHomeId = homeId;

        String code = DeviceHome.code();
        // Five pairings reach the host: one with a different type, one with another brand, one
        // with a letter in the serial's digit run, and the same code twice.
        Hosts.pair(host.getPhysicalId(), "0014", DeviceHome.code(), "STUB00012024010100");
        Hosts.pair(host.getPhysicalId(), "0005", DeviceHome.code(), "ACME00012024010100");
        Hosts.pair(host.getPhysicalId(), "0005", DeviceHome.code(), "STUB0001A024010100");
        Hosts.pair(host.getPhysicalId(), "0105", code, "STUB00012024010100");
        Hosts.pair(host.getPhysicalId(), "0105", code, "STUB00012024010100");
        shadowOf(Looper.getMainLooper()).idle();
        // Of the five pairings, the page shows exactly one row, and the Next button becomes
        // visible.
        assertEquals(1, ((ViewGroup) find.findViewById(R.id.find_device_item_contain_ll)).getChildCount());
        assertEquals(View.VISIBLE, find.findViewById(R.id.find_device_next_tv).getVisibility());
    }

    @Test
    public void devicesWithNoRoomOpenBeforeTheListIsCached() {
        String homeId = MyApplication.userHomeId;
        // This home id has no cached device list when the page opens.
        MyApplication.userHomeId = "uncached";
        DeviceWithNoRoomActivity page = open(DeviceWithNoRoomActivity.class, null);
        MyApplication.userHomeId = homeId;
        click(page, R.id.device_with_no_room_next_tv);
        // With nothing cached, Next starts no screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void bothSocketsEndTheAddFlowWithTheirName() {
        DeviceHome h = new DeviceHome();
        Device socket = device("0105", h.pair("0105", "新插座"));
        AddDeviceSetNameAndRoomActivity name = open(AddDeviceSetNameAndRoomActivity.class,
                new Intent(h.home, AddDeviceSetNameAndRoomActivity.class).putExtra("device", socket));
        type(name, R.id.add_device_set_name_and_room_device_name_etwc, "鱼缸插座");
        // The room is chosen by tapping its text inside the room area, so the click lands on the
        // first ancestor that has a listener.
        tap(name.findViewById(R.id.add_device_set_name_and_room_room_frv), "客厅");
        click(name, R.id.add_device_set_name_and_room_next_tv);
        waitFor("named", name::isFinishing);
        // Once the name is saved, the screen finishes and starts nothing else, so the add flow
        // ends here.
        assertNull(shadowOf(name).getNextStartedActivity());
    }

    @Test
    public void twoKeyWindowsAndDoorsOfferTheirTwoKeys() {
        // Both type codes run the same checks with two keys passed in the keyList extra.
        for (String typeSub : new String[]{"0204", "0206"}) {
            ArrayList<DeviceKey> keys = new ArrayList<>();
            keys.add(new DeviceKey());
            keys.add(new DeviceKey());
            DeviceSettingActivity settings = open(DeviceSettingActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                            .putExtra("device", device(typeSub, "1")).putExtra("keyList", keys));
            // The settings page hides its switcher item for these devices.
            assertEquals(View.GONE, settings.findViewById(R.id.device_setting_switcher_dsi).getVisibility());
            click(settings, R.id.device_setting_timing_dsi);
            assertEquals("上键", dialogText(R.id.dialog_key_list_key1_tv));
            assertEquals("下键", dialogText(R.id.dialog_key_list_key2_tv));
            // Only two key rows show in the key dialog. The third stays gone.
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_list_key3_tv).getVisibility());
        }
    }

    @Test
    public void aMoveThatFailsLeavesTheCurrentRoomHighlighted() {
        DeviceHome h = new DeviceHome();
        // The device starts in room "主卧", and a second room is added next so the move has a
        // target.
        String id = h.pair("0005", "旧开关", "主卧");
        h.room("车库");
        Device device = device("0005", id);
        device.setRoomName("主卧");
        DeviceLocationManagerActivity rooms = open(DeviceLocationManagerActivity.class,
                new Intent(h.home, DeviceLocationManagerActivity.class).putExtra("way", 2).putExtra("device", device));
        View list = rooms.findViewById(R.id.device_location_manager_room_contain_ll);
        waitFor("the rooms", () -> withText(list, "车库") != null);
        // Deleting the device on the backend makes the move below fail while the page still lists
        // both rooms.
        call(h.home, "DELETE", "device/delete/" + id, null);

        tap(list, "车库");
        waitFor("the failure", () -> "设置失败".equals(dialogText(R.id.dialog_error_reminder_tv)));
        // After the failure, the current room stays checked and the tapped room stays unchecked,
        // and the page does not finish.
        assertTrue(item(list, "主卧").findViewById(R.id.widget_device_location_manager_item_check_iv).isSelected());
        assertFalse(item(list, "车库").findViewById(R.id.widget_device_location_manager_item_check_iv).isSelected());
        assertFalse(rooms.isFinishing());
    }
}
