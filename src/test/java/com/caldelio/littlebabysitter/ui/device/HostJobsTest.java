package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.open;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.dao.WifiDao;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.AddHostFamilyRoomItem;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.HostDeviceItem;
import com.google.gson.JsonObject;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.host.Hosts;

/** The host (gateway) jobs, run from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    @After
    public void stopPolling() {
        // Stops polling started by the screens of this test before the next test runs.
        Jobs.stopPolling();
    }


    /**
     * API is the backend base for machine and device calls. BIND is the machine bind endpoint on
     * its own host, used to bind hosts without the pairing screens.
     */
    private static final String API = "https://api.vendor.example/app-api/";
    private static final String BIND = "https://api.appserver.example/device-api/machine/bind";

    /** A 34-character host code: brand, series, batch (8 digits first), type 7F, subtype 00, physical id. */
    private static String code(String physicalId) {
        // The parts are 4 + 4 + 10 + 2 + 2 characters, and with a 12-character physical id the
        // code is 34 characters long. Cutting off the first character gives the 33-character code
        // used below.
        return "STUB" + "GW01" + "2024050100" + "7F" + "00" + physicalId;
    }

    @Test
    public void addsAHostOverWifiAndNamesItInANewRoom() {
        String physicalId = "A1B2C3D4E5F1";
        HomeActivity home = homeWithFamily();
        setWifi("家里WiFi");
        // Location and camera are granted up front, so neither the Wi-Fi step nor the scanner
        // stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);

        click(home, R.id.f_home_has_family_add_icon_iv);
        AddHostActivity addHost = (AddHostActivity) follow(home);
        // A 33-character code leaves Next disabled; the scanned full code enables it.
        waitFor("the brand list", () -> {
            // Each pass types the short code, taps Next, then types the full code. The check only
            // passes once the page has its brand list, which is why the whole sequence sits inside
            // the wait.
            type(addHost, R.id.add_host_edit_etwc, code(physicalId).substring(1));
            click(addHost, R.id.add_host_next_tv);
            type(addHost, R.id.add_host_edit_etwc, code(physicalId));
            return addHost.findViewById(R.id.add_host_next_tv).isSelected();
        });
        // An unknown brand, or a letter among the batch's 8 digits, leaves it disabled too.
        for (String wrong : new String[]{"ABCD" + code(physicalId).substring(4), code(physicalId).replace("20240501", "2024O501")}) {
            // The first wrong code replaces the 4-character brand with "ABCD". The second replaces
            // the "0" after "2024" with the letter "O".
            type(addHost, R.id.add_host_edit_etwc, wrong);
            assertFalse(addHost.findViewById(R.id.add_host_next_tv).isSelected());
        }
        click(addHost, R.id.add_host_icon_scan_iv);
        Activity scanner = follow(addHost);
        ((EditText) find(scanner.getWindow().getDecorView(), EditText.class::isInstance)).setText(code(physicalId));
        // The scanner screen is driven through its first EditText and its first Button, found
        // depth first. returnTo then hands its result to the add host page.
        click(find(scanner.getWindow().getDecorView(), Button.class::isInstance));
        returnTo(scanner, addHost);
        assertTrue(addHost.findViewById(R.id.add_host_next_tv).isSelected());
        click(addHost, R.id.add_host_next_tv);

        AddHostWifiActivity wifi = (AddHostWifiActivity) follow(addHost);
        // The Wi-Fi step must not begin its own search while the earlier LAN search still holds
        // the reply port.
        lanQuiet();
        assertEquals("家里WiFi", Jobs.text(wifi, R.id.add_host_wifi_wifi_name_tv));
        click(wifi, R.id.add_host_wifi_next_tv);
        // With no password entered yet, Next starts nothing.
        assertEquals(null, shadowOf(wifi).peekNextStartedActivity());
        click(wifi, R.id.add_host_wifi_wifi_contain_ll);
        // Tapping the Wi-Fi row opens the password dialog, and confirming "pass1234" turns Next
        // selected.
        enter(ShadowDialog.getLatestDialog(), "pass1234");
        assertTrue(wifi.findViewById(R.id.add_host_wifi_next_tv).isSelected());
        click(wifi, R.id.add_host_wifi_next_tv);

        AddHostReminderActivity reminder = (AddHostReminderActivity) follow(wifi);
        click(reminder, R.id.add_host_reminder_next_tv);
        // Next does nothing until the completion row is ticked.
        assertEquals(null, shadowOf(reminder).peekNextStartedActivity());
        click(reminder, R.id.add_host_reminder_complete_contain_ll);
        click(reminder, R.id.add_host_reminder_next_tv);

        Hosts.addHost(physicalId);
        AddHostReminder2Activity pairing = (AddHostReminder2Activity) follow(reminder);
        waitFor("the host bound", pairing::isFinishing);
        // Result code 1 is what the pairing screen sets once the bind succeeds.
        assertEquals(1, shadowOf(pairing).getResultCode());
        AddHostSetRoomActivity room = (AddHostSetRoomActivity) follow(pairing);
        // Next is tapped once before any room exists; the steps below then add one.
        click(room, R.id.add_host_set_room_next_tv);
        View familyRooms = room.findViewById(R.id.add_host_set_room_family_room_contain_ll);
        waitFor("the family rooms", () -> find(familyRooms, AddHostFamilyRoomItem.class::isInstance) != null);
        // The first family room item opens a name dialog, and "宝宝房" is entered as the new room.
        click(find(familyRooms, AddHostFamilyRoomItem.class::isInstance));
        enter(ShadowDialog.getLatestDialog(), "宝宝房");
        click(room, R.id.add_host_set_room_next_tv);
        waitFor("the room set", room::isFinishing);

        AddHostSetNameActivity name = (AddHostSetNameActivity) follow(room);
        type(name, R.id.add_host_set_name_edit_etwc, "客厅网关");
        click(name, R.id.add_host_set_name_complete_tv);
        waitFor("the name set", name::isFinishing);

        // The backend now lists the new host first, with the scanned physical id and the name
        // typed on the last screen.
        JsonObject host = rest(home, API + "machine/home/default").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(physicalId, host.get("physicalId").getAsString());
        assertEquals("客厅网关", host.get("machineName").getAsString());
        // The room chosen during the add flow shows on the first device entry in the list.
        JsonObject item = rest(home, API + "device/home/list/Z").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("宝宝房", item.get("roomName").getAsString());
    }

    @Test
    public void editsThenDeletesTheSavedPasswordOfTheCurrentWifi() {
        Jobs.startStandIns();
        setWifi("家里WiFi");
        WifiDao dao = new WifiDao(RuntimeEnvironment.getApplication());
        dao.updateWifiByWifiName(wifi("办公室", "office99"));
        // A second saved network is kept so the deletion below can be shown to remove only the
        // current one.
        dao.updateWifiByWifiName(wifi("家里WiFi", "pass1234"));
        AddHostWifiActivity page = open(AddHostWifiActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddHostWifiActivity.class).putExtra("flag", 1).putExtra("addDevice", new AddDevice()));

        click(page, R.id.add_host_wifi_setting_iv);
        EditWifiActivity edit = (EditWifiActivity) follow(page);
        click(edit, R.id.edit_wifi_edit_psw_contain_ll);
        enter(ShadowDialog.getLatestDialog(), "newpass8");
        // The edit page finishes as soon as the new password is confirmed.
        assertTrue(edit.isFinishing());
        assertEquals("newpass8", saved(dao, "家里WiFi"));

        click(page, R.id.add_host_wifi_setting_iv);
        EditWifiActivity delete = (EditWifiActivity) follow(page);
        // The delete row asks for confirmation, and cancelling once must leave the page open.
        backOutThenConfirm(delete, R.id.edit_wifi_delete_wifi_contain_ll, "确认删除WLAN?");
        assertTrue(delete.isFinishing());
        assertEquals(null, saved(dao, "家里WiFi"));
        // The other saved network keeps its password.
        assertEquals("office99", saved(dao, "办公室"));

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        // A pause and resume make the Wi-Fi page read the saved passwords again. With none saved
        // for the current network, it shows the password reminder and leaves Next unselected.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertTrue(page.findViewById(R.id.add_host_wifi_pwd_reminder_tv).isShown());
        assertFalse(page.findViewById(R.id.add_host_wifi_next_tv).isSelected());

        // Wi-Fi on but joined to no network: the SSID is unknown, and the page asks to connect first.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // An empty WifiInfo gives no SSID for the current network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals("先连接路由器", Jobs.text(page, R.id.add_host_wifi_reminder_tv));
        // The Wi-Fi row is hidden while the page asks the user to connect first.
        assertFalse(page.findViewById(R.id.add_host_wifi_wifi_contain_ll).isShown());
    }

    @Test
    public void showsAHostsDevicesInRowsOfFiveAndOpensOne() {
        // Six devices in rows of five give (6 + 4) / 5 = 2 rows, the count hostScreen waits for.
        HostActivity host = hostScreen("B1B2C3D4E5F2", "0103", "0201", "0005", "0006", "0019", "0105");
        ViewGroup rows = host.findViewById(R.id.host_device_contain_ll);
        assertEquals(2, rows.getChildCount());
        assertEquals("一号主机", Jobs.text(host, R.id.title_bar_title_tv));
        // The first HostDeviceItem found depth first is tapped, and the screen it starts is
        // checked.
        click(find(rows, HostDeviceItem.class::isInstance));
        assertEquals(SocketActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renamesTheHostAndMovesItToAnotherRoom() {
        HostActivity host = hostScreen("B1B2C3D4E5F3", "0103");
        click(host, R.id.title_bar_right_fl);
        HostSettingActivity setting = (HostSettingActivity) follow(host);
        waitFor("the online status", () -> itemText(setting, R.id.host_setting_online_state_dsi).equals("在线"));
        // One paired device, so the settings page counts "1".
        assertEquals("1", itemText(setting, R.id.host_setting_all_device_dsi));

        click(setting, R.id.host_setting_host_name_dsi);
        Dialog rename = ShadowDialog.getLatestDialog();
        // A blank name is refused with an error dialog, and the same rename dialog is then used
        // for the valid name.
        enter(rename, " ");
        assertEquals("名称不能为空", Jobs.dialogText(R.id.dialog_error_reminder_tv));
        enter(rename, "主卧网关");
        waitFor("the new name", () -> itemText(setting, R.id.host_setting_host_name_dsi).equals("主卧网关"));

        click(setting, R.id.host_setting_host_location_dsi);
        DeviceLocationManagerActivity rooms = (DeviceLocationManagerActivity) follow(setting);
        // hostScreen put the host in one room, so the list starts with one row.
        waitFor("the rooms", () -> roomRows(rooms).getChildCount() == 1);
        click(rooms, R.id.device_location_manager_room_add_room_contain_ll);
        Dialog add = ShadowDialog.getLatestDialog();
        enter(add, "客厅");
        // A room name already in the list is refused.
        assertEquals("已存在", Jobs.dialogText(R.id.dialog_error_reminder_tv));
        enter(add, "主卧");
        waitFor("the new room", () -> roomRows(rooms).getChildCount() == 2);
        click(roomRows(rooms).getChildAt(0));
        // Tapping the first row leaves the page open. Tapping the row just added sets the room and
        // finishes it.
        assertFalse(rooms.isFinishing());
        click(roomRows(rooms).getChildAt(1));
        waitFor("the room set", rooms::isFinishing);
        returnTo(rooms, setting);
        assertEquals("主卧", itemText(setting, R.id.host_setting_host_location_dsi));

        setting.onBackPressed();
        // Going back returns result 1 with the chosen room name, and the backend shows the new
        // name and room on the first device entry.
        assertEquals(1, shadowOf(setting).getResultCode());
        assertEquals("主卧", shadowOf(setting).getResultIntent().getStringExtra("roomName"));
        JsonObject item = rest(host, API + "device/home/list/Z").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("主卧网关", item.get("deviceName").getAsString());
        assertEquals("主卧", item.get("roomName").getAsString());
    }

    @Test
    public void redoesTheWifiSetupOfABoundHost() {
        HostActivity host = hostScreen("B1B2C3D4E5F4");
        setWifi("家里WiFi");
        // With a password already saved for the current network, Next on the Wi-Fi page works
        // without entering one.
        new WifiDao(RuntimeEnvironment.getApplication()).updateWifiByWifiName(wifi("家里WiFi", "pass1234"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(host, R.id.title_bar_right_fl);
        HostSettingActivity setting = (HostSettingActivity) follow(host);
        click(setting, R.id.host_setting_add_wifi_dsi);
        AddHostWifiActivity wifi = (AddHostWifiActivity) follow(setting);
        lanQuiet();
        click(wifi, R.id.add_host_wifi_next_tv);
        AddHostReminderActivity reminder = (AddHostReminderActivity) follow(wifi);
        click(reminder, R.id.add_host_reminder_complete_contain_ll);
        click(reminder, R.id.add_host_reminder_next_tv);
        AddHostReminder2Activity pairing = (AddHostReminder2Activity) follow(reminder);
        waitFor("the host found", pairing::isFinishing);
        returnTo(pairing, reminder);
        // The results are passed back one screen at a time, from pairing to reminder to Wi-Fi
        // page. The Wi-Fi page then finishes with result 1.
        returnTo(reminder, wifi);
        assertTrue(wifi.isFinishing());
        assertEquals(1, shadowOf(wifi).getResultCode());
    }

    @Test
    public void checksAndUpgradesTheFirmware() {
        HostActivity host = hostScreen("B1B2C3D4E5F5");
        click(host, R.id.title_bar_right_fl);
        HostSettingActivity setting = (HostSettingActivity) follow(host);
        click(setting, R.id.host_setting_host_version_dsi);
        HostVersionActivity version = (HostVersionActivity) follow(setting);
        // The update button shows only once both versions are loaded.
        waitFor("the versions", () -> version.findViewById(R.id.host_version_update_tv).isShown());
        assertEquals("1.0.0", Jobs.text(version, R.id.host_version_current_version_text_tv));
        assertEquals("1.0.1", Jobs.text(version, R.id.host_version_newest_version_text_tv));
        click(version, R.id.host_version_update_tv);
        waitFor("the upgrade", () -> "正在更新中".equals(Jobs.toast()));

        // A fresh page with the same intent reads the version again after the upgrade. It shows
        // "1.0.1" and hides the update button.
        HostVersionActivity again = open(HostVersionActivity.class, version.getIntent());
        waitFor("the new version", () -> Jobs.text(again, R.id.host_version_current_version_text_tv).equals("1.0.1"));
        assertFalse(again.findViewById(R.id.host_version_update_tv).isShown());
    }

    @Test
    public void unbindsTheHostAfterConfirming() {
        HostActivity host = hostScreen("B1B2C3D4E5F6", "0103");
        click(host, R.id.title_bar_right_fl);
        HostSettingActivity setting = (HostSettingActivity) follow(host);
        // The confirm dialog's title is checked, and cancelling first must leave the settings page
        // open.
        backOutThenConfirm(setting, R.id.host_setting_delete_tv, "确认删除改网关");
        waitFor("the unbind", setting::isFinishing);
        returnTo(setting, host);
        // The settings page's result makes the host screen finish too.
        assertTrue(host.isFinishing());
        assertEquals(0, rest(host, API + "machine/home/default").getAsJsonArray("data").size());
        // After the unbind, the backend lists no hosts and no devices for the family.
        assertEquals(0, rest(host, API + "device/home/list/A").getAsJsonArray("data").size());
    }

    @Test
    public void addHostOrDeviceOffersTheDeviceTypesAndWantsAHostFirst() {
        HomeActivity home = homeWithFamily();
        Intent intent = new Intent(home, AddHostOrDeviceActivity.class);
        AddHostOrDeviceActivity page = open(AddHostOrDeviceActivity.class, intent);
        ViewGroup main = page.findViewById(R.id.add_host_or_device_device_main_type_contain_ll);
        ViewGroup groups = page.findViewById(R.id.add_host_or_device_device_sub_type_contain_ll);
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < main.getChildCount(); i++) {
            // Each main type label is followed by the joined texts of its group, giving the single
            // string asserted below.
            types.append(texts(main.getChildAt(i))).append(texts(groups.getChildAt(i)));
        }
        assertEquals("网关网关网关接收器接收器接收器开关开关一位二位三位插座插座插座窗帘窗帘一位二位"
                + "开窗机开窗机一位二位卷闸门卷闸门一位二位", types.toString());
        click(main.getChildAt(3));
        // Tapping a main type turns its label white, while the first label stays #333333.
        assertEquals(Color.WHITE, ((TextView) find(main.getChildAt(3), TextView.class::isInstance)).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), ((TextView) find(main.getChildAt(0), TextView.class::isInstance)).getCurrentTextColor());

        click(tile(groups, 3, 0));
        // With no host bound, a device tile opens an error dialog instead of a screen. The first
        // tile of group 0 opens AddHostActivity.
        assertEquals("先添加网关", Jobs.dialogText(R.id.dialog_error_reminder_tv));
        click(tile(groups, 0, 0));
        assertEquals(AddHostActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A host is bound directly through the backend, and a fresh page is opened to pick it up.
        rest(home, BIND, json("physicalId", "C1C2C3D4E5F8"));
        AddHostOrDeviceActivity again = open(AddHostOrDeviceActivity.class, intent);
        ViewGroup groupsAgain = again.findViewById(R.id.add_host_or_device_device_sub_type_contain_ll);
        // The device tile is tapped until the page has loaded its host list and starts a screen.
        waitFor("the host list", () -> {
            click(tile(groupsAgain, 3, 0));
            return shadowOf(again).peekNextStartedActivity() != null;
        });
        Intent addDevice = shadowOf(again).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), addDevice.getComponent().getClassName());
        // The list passed to AddDeviceActivity holds the one bound host.
        assertEquals(1, ((List<?>) addDevice.getSerializableExtra("hostList")).size());
        // Result code 1 from AddDeviceActivity makes this page finish.
        shadowOf(again).receiveResult(addDevice, 1, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void pairingReportsARefusedBindAFailedSearchAndAnAbort() {
        // The user is signed in but has no family, so the backend refuses the bind.
        Jobs.signedIn();
        lanQuiet();
        Hosts.addHost("C1C2C3D4E5F7");
        Wifi home = wifi("家里WiFi", "pass1234");
        AddDevice host = new AddDevice();
        host.setDeviceId("C1C2C3D4E5F7");
        host.setDeviceType("7F");
        host.setDeviceSubType("00");
        // Flag 1 with an addDevice extra starts the bind path.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AddHostReminder2Activity.class)
                .putExtra("flag", 1).putExtra("addDevice", host).putExtra("wifi", home);
        // No family yet: the backend refuses the bind, the page says why and offers a retry.
        AddHostReminder2Activity refused = open(AddHostReminder2Activity.class, bind);
        waitFor("the refusal", () -> "请先创建家庭".equals(Jobs.dialogText(R.id.dialog_error_reminder_tv)));
        assertTrue(refused.findViewById(R.id.add_host_reminder2_retry_tv).isShown());
        click(refused, R.id.title_bar_left_fl);
        assertTrue(refused.isFinishing());
        // Each pairing page that is left must release the reply port before the next page
        // searches.
        lanQuiet();

        Device away = new Device();
        away.setPhysicalId("C1C2C3D4E5F9");
        Intent search = new Intent(RuntimeEnvironment.getApplication(), AddHostReminder2Activity.class)
                .putExtra("flag", 2).putExtra("device", away).putExtra("wifi", home);
        AddHostReminder2Activity searching = open(AddHostReminder2Activity.class, search);
        backOutThenConfirm(searching, R.id.title_bar_left_fl, "终止主机配网");
        assertTrue(searching.isFinishing());
        // Confirming the abort finishes the page with result 2.
        assertEquals(2, shadowOf(searching).getResultCode());
        lanQuiet();
        // Left with the back key instead, the page stops the search when it goes.
        ActivityController<AddHostReminder2Activity> left = Robolectric.buildActivity(AddHostReminder2Activity.class, search).setup();
        left.get().onBackPressed();
        // The page is taken through its full lifecycle to its end; lanQuiet then shows that its
        // search released the port.
        left.pause().stop().destroy();
        lanQuiet();

        // No family, so no room list for a new host: the page says so and still offers a new room.
        AddHostSetRoomActivity room = open(AddHostSetRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddHostSetRoomActivity.class).putExtra("machineId", "1"));
        waitFor("the failure", () -> "获取房间失败".equals(Jobs.toast()));
        // Even after the failure toast, the item for adding a room is still shown.
        assertTrue(find(room.findViewById(R.id.add_host_set_room_family_room_contain_ll), AddHostFamilyRoomItem.class::isInstance).isShown());

        // A search that ran out of time (result 3) is reported, and the reminder must be ticked again.
        AddHostReminderActivity reminder = open(AddHostReminderActivity.class, search.setClass(RuntimeEnvironment.getApplication(),
                AddHostReminderActivity.class));
        click(reminder, R.id.add_host_reminder_complete_contain_ll);
        click(reminder, R.id.add_host_reminder_next_tv);
        // Result 3 is handed straight to the reminder, as if the pairing page had run out of time.
        shadowOf(reminder).receiveResult(shadowOf(reminder).getNextStartedActivity(), 3, null);
        assertEquals("配网失败", Jobs.toast());
        // The tick is cleared, so Next is no longer selected and the reminder stays open.
        assertFalse(reminder.findViewById(R.id.add_host_reminder_next_tv).isSelected());
        assertFalse(reminder.isFinishing());
    }

    @Test
    public void theHostScreensReportWhatTheBackendRefuses() {
        HomeActivity home = homeWithFamily();
        for (String name : new String[]{"客厅", "主卧"}) {
            // The two rooms are added so the room screens below have rows to choose from.
            rest(home, "https://api.vendor.example/gsdq-api/room/default", json("roomName", name));
        }
        // A host unbound on another phone: unknown to the backend, not online.
        Intent steps = new Intent(home, AddHostSetRoomActivity.class).putExtra("machineId", "999999");
        AddHostSetRoomActivity room = open(AddHostSetRoomActivity.class, steps);
        waitFor("the family rooms", () -> withText(room.getWindow().getDecorView(), "主卧") != null);
        // A room is chosen by its text before Next, so the failure comes from the backend's
        // refusal and not from an empty choice.
        clickText(room, "主卧");
        click(room, R.id.add_host_set_room_next_tv);
        waitFor("设置失败", () -> "设置失败".equals(Jobs.toast()));
        assertFalse(room.isFinishing());
        // The old toast is cleared so the next wait sees only the toast from the name screen.
        ShadowToast.reset();
        AddHostSetNameActivity name = open(AddHostSetNameActivity.class, steps.setClass(home, AddHostSetNameActivity.class));
        type(name, R.id.add_host_set_name_edit_etwc, "客厅网关");
        click(name, R.id.add_host_set_name_complete_tv);
        waitFor("设置失败", () -> "设置失败".equals(Jobs.toast()));

        Device gone = new Device();
        gone.setMachineId("999999");
        gone.setPhysicalId("C1C2C3D4E5FA");
        gone.setRoomName("客厅");
        HostSettingActivity setting = open(HostSettingActivity.class, new Intent(home, HostSettingActivity.class)
                .putExtra("device", gone).putExtra("deviceSize", 0));
        waitFor("the online status", () -> itemText(setting, R.id.host_setting_online_state_dsi).equals("不在线"));
        click(setting, R.id.host_setting_host_name_dsi);
        enter(ShadowDialog.getLatestDialog(), "主卧网关");
        waitFor("修改失败", () -> "修改失败".equals(Jobs.dialogText(R.id.dialog_error_reminder_tv)));

        DeviceLocationManagerActivity rooms = open(DeviceLocationManagerActivity.class,
                new Intent(home, DeviceLocationManagerActivity.class).putExtra("way", 1).putExtra("device", gone));
        // The page lists the two rooms added above.
        waitFor("the rooms", () -> roomRows(rooms).getChildCount() == 2);
        click(roomRows(rooms).getChildAt(1));
        waitFor("设置失败", () -> "设置失败".equals(Jobs.dialogText(R.id.dialog_error_reminder_tv)));
        assertTrue(roomRows(rooms).getChildAt(0).findViewById(R.id.widget_device_location_manager_item_check_iv).isSelected());
        // The failed move leaves row 0 checked and row 1 unchecked.
        assertFalse(roomRows(rooms).getChildAt(1).findViewById(R.id.widget_device_location_manager_item_check_iv).isSelected());

        click(setting, R.id.host_setting_delete_tv);
        tap(R.id.dialog_be_sure);
        waitFor("删除失败", () -> "删除失败".equals(Jobs.dialogText(R.id.dialog_error_reminder_tv)));
        // The failed delete shows an error dialog, and the settings page stays open.
        assertFalse(setting.isFinishing());
    }

    // ---- set-up and helpers

    /** A signed-in user with a new family, on a Home screen that shows it. */
    private static HomeActivity homeWithFamily() {
        // The family is added through the backend, and a fresh Home screen is opened to show it.
        HomeActivity home = Jobs.signedIn();
        rest(home, "https://api.smarthome.example/home-api/user/home/add", json("homeName", "我家"));
        HomeActivity shown = open(HomeActivity.class, null);
        waitFor("the family", () -> shown.findViewById(R.id.f_home_has_family_contain_sl).isShown());
        return shown;
    }

    /** A bound host with sub-devices of these types, opened from the Home screen's device grid. */
    private static HostActivity hostScreen(String physicalId, String... typeSubs) {
        HomeActivity home = homeWithFamily();
        // The bind answer's data.id is the machine id used by the name and room calls that follow.
        String machineId = rest(home, BIND, json("physicalId", physicalId)).getAsJsonObject("data").get("id").getAsString();
        rest(home, API + "machine/update/name", json("machineId", machineId, "machineName", "一号主机"));
        rest(home, API + "machine/update/room", json("machineId", machineId, "roomName", "客厅"));
        Hosts.addHost(physicalId);
        for (int i = 0; i < typeSubs.length; i++) {
            // Each device code is the two-digit index followed by six hex digits from the low 24
            // bits of the physical id's hash. For example, index 1 gives "01" plus those six
            // digits, so codes on one host differ by their prefix.
            Hosts.pair(physicalId, typeSubs[i], String.format("%02d%06X", i, physicalId.hashCode() & 0xFFFFFF), "STUBSK0120240501AB");
        }
        HomeActivity shown = open(HomeActivity.class, null);
        waitFor("the host in the grid", () -> withText(shown.getWindow().getDecorView(), "一号主机") != null);
        clickText(shown, "一号主机");
        HostActivity host = (HostActivity) follow(shown);
        waitFor("the host's devices", () -> ((ViewGroup) host.findViewById(R.id.host_device_contain_ll))
                .getChildCount() == (typeSubs.length + 4) / 5);
        return host;
    }

    private static Wifi wifi(String name, String psw) {
        Wifi wifi = new Wifi();
        wifi.setWifiName(name);
        wifi.setPsw(psw);
        return wifi;
    }

    private static String saved(WifiDao dao, String name) {
        for (Wifi wifi : dao.queryWifiList()) {
            if (wifi.getWifiName().equals(name)) {
                // This returns the first saved network with that name, or null if none, which is
                // how a deletion is checked.
                return wifi.getPsw();
            }
        }
        return null;
    }

    private static String itemText(Activity screen, int id) {
        // This reads the text view inside the setting item with that id.
        return ((TextView) screen.findViewById(id).findViewById(R.id.widget_device_setting_item_text_tv)).getText().toString();
    }

    private static ViewGroup roomRows(Activity screen) {
        return screen.findViewById(R.id.device_location_manager_room_contain_ll);
    }

    /** The texts of the TextViews under root, joined. */
    private static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup add an empty string. Children are
        // joined depth first with no separator.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The device tile of a type group on the add host or device page. */
    private static View tile(ViewGroup groups, int group, int tile) {
        // group picks the type group by position and tile picks the tile inside that group's tile
        // container. Both are zero-based.
        return ((ViewGroup) groups.getChildAt(group).findViewById(R.id.widget_add_device_sub_type_item_contain_ll)).getChildAt(tile);
    }

    /** Clicks the shown text as a user taps it: on the view around it that takes the click. */
    private static void clickText(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        // This walks up from the text to the first view with a click listener. A text that is not
        // shown leaves view null and ends in a NullPointerException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The shown TextView under root with exactly this text, or null. */
    private static View withText(View root, String text) {
        // isShown needs the view and all its ancestors visible. The first match found depth first
        // is returned.
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** Waits for the end of the LAN search that the Wi-Fi step stopped: it holds the find reply port up to 2 s. */
    private static void lanQuiet() {
        waitFor("the Home screen's LAN search to end", () -> {
            // The bind only succeeds once no other socket holds port 8689. Closing it at once
            // leaves the port free for the app's next search.
            try (DatagramSocket socket = new DatagramSocket(8689)) {
                return true;
            } catch (SocketException e) {
                // A failed bind means the port is still held, so the wait tries again.
                return false;
            }
        });
    }

    /** The phone is on the Wi-Fi ssid. */
    private static void setWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set in quotes, the form WifiInfo uses for named networks.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A JSON body from key, value pairs. */
    private static String json(String... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are read two at a time and every value is added as a JSON string. An odd count
            // throws on the last key.
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body.toString();
    }

    private static JsonObject rest(Activity screen, String url) {
        // A null body makes the call below a GET.
        return rest(screen, url, null);
    }

    /** GET, or POST json, through the app's GSTask with the signed-in token; the whole answer. */
    private static JsonObject rest(Activity screen, String url, String json) {
        AtomicReference<Object> answer = new AtomicReference<>();
        GSTask.IHttpCallback callback = new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // A success stores the whole answer object. A failure stores its message string,
                // so the check below tells them apart by type.
                answer.set(result);
            }

            @Override
            public void onFailure(String msg) {
                answer.set(msg);
            }
        };
        if (json == null) {
            new GSTask().getHttpRequest(screen, url, callback);
        } else {
            new GSTask().postHttpRequest(screen, url, json, callback);
        }
        waitFor(url, () -> answer.get() != null);
        // Any non-object answer, which here is a failure message, ends the test with the URL and
        // that message.
        if (!(answer.get() instanceof JsonObject)) {
            throw new AssertionError(url + ": " + answer.get());
        }
        return (JsonObject) answer.get();
    }

    /** Hands the result of a finished screen to the screen that started it, as the system does. */
    private static void returnTo(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Idling the main looper runs the work posted by the receiving screen's result handler
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an edit dialog and taps its confirm button. */
    private static void enter(Dialog dialog, String text) {
        ((EditTextWithClear) dialog.findViewById(R.id.dialog_title_with_title_edit_text_etwc)).getEditText().setText(text);
        // The text goes into the EditText inside the dialog's clear-button widget, and the
        // dialog's right button confirms it.
        click(dialog.findViewById(R.id.dialog_edit_with_title_right_text_tv));
    }

    /** Opens the confirm dialog of a view, backs out once (nothing happens), then confirms. */
    private static void backOutThenConfirm(Activity screen, int id, String title) {
        click(screen, id);
        assertEquals(title, Jobs.dialogText(R.id.dialog_title));
        tap(R.id.dialog_cancel);
        // Cancelling must leave the screen open. The same view is then tapped again to reopen the
        // dialog and confirm.
        assertFalse(screen.isFinishing());
        click(screen, id);
        tap(R.id.dialog_be_sure);
    }

    /** Taps a view of the dialog shown last. */
    private static void tap(int id) {
        // This always acts on the most recent dialog, so it must be called right after the dialog
        // it targets opens.
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The first view under root, depth first, that fits, or null. */
    private static View find(View root, Predicate<View> fits) {
        if (fits.test(root)) {
            return root;
        }
        // The root is tested before its children, and children are visited in order. A non-group
        // view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), fits);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
