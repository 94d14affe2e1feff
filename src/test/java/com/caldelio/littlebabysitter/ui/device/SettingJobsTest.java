/*
 * Robolectric tests that drive a paired device's settings screen against a stubbed home and host.
 * Each test builds a fresh DeviceHome, pairs one device, opens its control screen and reaches
 * settings through settings(). It then acts through dialogs and follow-on screens, and checks both
 * the visible rows or toasts and the stored state, read back with call or the stub's key lists.
 * Asynchronous results are awaited with waitFor rather than assumed, and polling is stopped after
 * every test.
 */
package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.toast;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.back;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.button;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.call;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.right;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.str;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.tap;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.toastOf;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Hosts;

/** A device's settings screen, opened from its control screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * The label view inside each setting row, which row() reads to get the row's current value.
     */
    private static final int ROW_TEXT = R.id.widget_device_setting_item_text_tv;

    /**
     * Uses right on the control screen, then follows the activity it started; the cast fails the
     * test with ClassCastException if that screen is not a DeviceSettingActivity.
     */
    private static DeviceSettingActivity settings(Activity control) {
        right(control);
        return (DeviceSettingActivity) follow(control);
    }

    /** Taps a button of the dialog shown last. */
    private static void inDialog(int id) {
        // Takes the most recent dialog, so it must run before any other dialog opens, or it would
        // press a button on the wrong one.
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Types into an EditDialogWithTitle and taps its 确定. */
    private static void enter(Dialog dialog, String text) {
        ((EditTextWithClear) dialog.findViewById(R.id.dialog_title_with_title_edit_text_etwc)).getEditText().setText(text);
        // Sets the field's text directly, not key by key; the tests reuse the same Dialog after a
        // rejected entry, so a refusal leaves it open for the next try.
        click(dialog.findViewById(R.id.dialog_edit_with_title_right_text_tv));
    }

    /** Taps button, reads the question, cancels (nothing happens), taps it again and confirms. */
    private static void confirmAfterCancel(Activity screen, View button, String question) {
        click(button);
        // The cancel step comes first and must leave the screen open; the second click opens a new
        // dialog, which inDialog then finds as the latest.
        assertEquals(question, dialogText(R.id.dialog_title));
        inDialog(R.id.dialog_cancel);
        assertFalse(screen.isFinishing());
        click(button);
        inDialog(R.id.dialog_be_sure);
    }

    private static String row(Activity settings, int row) {
        // Finds the label view inside the given row and returns its text, so a row's value can be
        // compared as a plain string.
        return ((TextView) button(settings, row, ROW_TEXT)).getText().toString();
    }

    @After
    public void stopPolling() {
        // Runs after every test so polling started by one screen does not carry into the next
        // test.
        Jobs.stopPolling();
    }

    @Test
    public void renameADevice() {
        DeviceHome h = new DeviceHome();
        // The returned id forms the device/<id> path used to check the stored name.
        String id = h.pair("0006", "餐厅开关");
        DeviceSettingActivity settings = settings(h.control("餐厅开关"));
        assertEquals("餐厅开关", row(settings, R.id.device_setting_device_name_dsi));
        click(settings, R.id.device_setting_device_name_dsi);
        Dialog rename = ShadowDialog.getLatestDialog();
        // A name of only a space is refused with the empty-name error, and the dialog stays open.
        enter(rename, " ");
        assertEquals("名称不能为空", dialogText(R.id.dialog_error_reminder_tv));
        enter(rename, "吊灯");
        // The rename finishes asynchronously, so the row is polled before the stored deviceName is
        // checked.
        waitFor("renamed", () -> row(settings, R.id.device_setting_device_name_dsi).equals("吊灯"));
        assertEquals("吊灯", str(call(settings, "GET", "device/" + id, null), "deviceName"));
    }

    @Test
    public void moveADeviceToAnotherRoom() {
        DeviceHome h = new DeviceHome();
        String id = h.pair("0005", "玄关开关", "主卧");
        // A second room gives the list something besides the current one; seeing it appear shows
        // the list has loaded.
        h.room("车库");
        DeviceSettingActivity settings = settings(h.control("玄关开关"));
        assertEquals("主卧", row(settings, R.id.device_setting_location_manager_dsi));
        click(settings, R.id.device_setting_location_manager_dsi);
        Activity rooms = follow(settings);
        View list = rooms.findViewById(R.id.device_location_manager_room_contain_ll);
        waitFor("the rooms", () -> withText(list, "车库") != null);
        // Tapping the room the device is already in does not close the room screen.
        tap(list, "主卧");
        assertFalse(rooms.isFinishing());

        click(rooms, R.id.device_location_manager_room_add_room_contain_ll);
        Dialog add = ShadowDialog.getLatestDialog();
        enter(add, "车库");
        // A name that already exists is refused inside the dialog; the next entry adds a new room.
        assertEquals("已存在", dialogText(R.id.dialog_error_reminder_tv));
        enter(add, "阳台");
        waitFor("the new room", () -> withText(list, "阳台") != null);
        tap(list, "阳台");
        // Choosing the new room finishes the screen; back then hands its result to settings, and
        // the row and stored roomName both show the new room.
        waitFor("moved", rooms::isFinishing);
        back(settings, rooms);
        assertEquals("阳台", row(settings, R.id.device_setting_location_manager_dsi));
        assertEquals("阳台", str(call(settings, "GET", "device/" + id, null), "roomName"));
    }

    @Test
    public void markAndUnmarkAsCommon() {
        DeviceHome h = new DeviceHome();
        String id = h.pair("0019", "鱼缸");
        DeviceSettingActivity settings = settings(h.control("鱼缸"));
        assertEquals("否", row(settings, R.id.device_setting_common_device_dsi));
        confirmAfterCancel(settings, settings.findViewById(R.id.device_setting_common_device_dsi), "是否设为常用设备");
        waitFor("common", () -> row(settings, R.id.device_setting_common_device_dsi).equals("是"));
        // After confirming, the device is the first entry of list B.
        assertEquals(id, str(call(settings, "GET", "device/home/list/B", null).getAsJsonArray().get(0), "deviceId"));
        click(settings, R.id.device_setting_common_device_dsi);
        inDialog(R.id.dialog_be_sure);
        waitFor("not common", () -> row(settings, R.id.device_setting_common_device_dsi).equals("否"));
        // After the second confirm, without the cancel step, list B is empty again.
        assertEquals(0, call(settings, "GET", "device/home/list/B", null).getAsJsonArray().size());
    }

    @Test
    public void clearASocketsEnergyCount() {
        DeviceHome h = new DeviceHome();
        h.pair("0103", "电暖器");
        // Sets the stub's current so that switching on and off builds up a nonzero energy count.
        h.device.amps = 9000000;
        Activity socket = h.control("电暖器");
        // A fresh socket starts at zero energy, so the later non-zero check shows real use.
        waitFor("the readings", () -> text(socket, R.id.socket_E_tv).equals("0.00 度"));
        assertEquals("控成功", toastOf(button(socket, R.id.socket_switcher_oacs, R.id.widget_open_and_close_switcher_open_tv)));
        assertEquals("控成功", toastOf(button(socket, R.id.socket_switcher_oacs, R.id.widget_open_and_close_switcher_close_tv)));
        // Power reads zero once switched off, while energy keeps what was used.
        waitFor("energy used", () -> text(socket, R.id.socket_P_tv).equals("0.0 瓦"));
        assertNotEquals("0.00 度", text(socket, R.id.socket_E_tv));

        DeviceSettingActivity settings = settings(socket);
        confirmAfterCancel(settings, settings.findViewById(R.id.device_setting_e_clear_dsi), "确定电量清零");
        waitFor("cleared", () -> "电量清零成功".equals(toast()));
        // Both screens are closed so the reopened control screen reads the count afresh; zero
        // there shows the clear was stored.
        settings.finish();
        socket.finish();
        Activity again = h.control("电暖器");
        waitFor("the cleared count", () -> text(again, R.id.socket_E_tv).equals("0.00 度"));
    }

    @Test
    public void deleteADevice() {
        DeviceHome h = new DeviceHome();
        String id = h.pair("0201", "纱帘");
        Activity curtain = h.control("纱帘");
        DeviceSettingActivity settings = settings(curtain);
        confirmAfterCancel(settings, settings.findViewById(R.id.device_setting_delete_tv), "确定删除设备");
        // Deleting finishes settings; passing that back also finishes the control screen, and the
        // host returns JSON null for the id.
        waitFor("deleted", settings::isFinishing);
        back(curtain, settings);
        assertTrue(curtain.isFinishing());
        assertTrue(call(h.home, "GET", "device/" + id, null).isJsonNull());
    }

    @Test
    public void forceDeleteAFaultyDevice() {
        DeviceHome h = new DeviceHome();
        String id = h.pair("0005", "坏开关");
        Activity control = h.control("坏开关");
        DeviceSettingActivity settings = settings(control);
        click(settings, R.id.device_setting_device_problem_dsi);
        Activity problem = follow(settings);
        // Force delete lives on the problem screen one level below settings, with the same
        // cancel-then-confirm dialog.
        confirmAfterCancel(problem, problem.findViewById(R.id.device_problem_delete_tv), "确定强制删除设备");
        waitFor("deleted", problem::isFinishing);
        back(settings, problem);
        // The result settings hands back is 2, and passing it on makes the control screen finish
        // as well.
        assertEquals(2, shadowOf(settings).getResultCode());
        back(control, settings);
        assertTrue(control.isFinishing());
        assertTrue(call(h.home, "GET", "device/" + id, null).isJsonNull());
    }

    @Test
    public void listAndRemoveTheWirelessSwitchesOfAKey() {
        DeviceHome h = new DeviceHome();
        h.pair("0006", "卧室开关");
        // keys[1] is the key the dialog shows second, so its switches are the ones listed after
        // tapping key2.
        Hosts.Key lower = h.device.keys[1];
        lower.switches.addAll(Arrays.asList("0A1B2C3D", "0E0F1A2B"));
        DeviceSettingActivity settings = settings(h.control("卧室开关"));
        click(settings, R.id.device_setting_switcher_dsi);
        assertEquals("下键", dialogText(R.id.dialog_key_list_key2_tv));
        // For this device the third key entry is hidden, leaving two keys to choose from.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_list_key3_tv).getVisibility());
        inDialog(R.id.dialog_key_list_key2_tv);
        Activity switches = follow(settings);
        View list = switches.findViewById(R.id.switcher_item_contain_ll);
        // Waiting for the second id shows both seeded rows have loaded.
        waitFor("the switches", () -> withText(list, "0E0F1A2B") != null);
        // A reply whose count does not fit its ids leaves the rows, and what they delete, as they were.
        lower.switches.add("0C0D0E0F1A");
        // The list is asked for again after the extra id is added, so the host answers with three
        // ids.
        Jobs.back(null, switches, false);
        // The rows stay the same, leaving nothing to poll, so the test waits two seconds of
        // wall-clock time for the reply.
        long answered = System.currentTimeMillis() + 2000;
        waitFor("the host's answer", () -> System.currentTimeMillis() > answered);
        // Removing the extra id restores the host to the two original switches before the delete.
        lower.switches.remove("0C0D0E0F1A");

        // The first row is the switch 0A1B2C3D, which the following checks confirm is the one
        // deleted.
        confirmAfterCancel(switches, ((ViewGroup) list).getChildAt(0).findViewById(R.id.widget_switcher_item_delete_iv),
                "确认删除此开关");
        waitFor("removed", () -> "删除成功".equals(toast()));
        waitFor("the list again", () -> withText(list, "0A1B2C3D") == null);
        assertNotNull(withText(list, "0E0F1A2B"));
        // The host's key keeps only the other switch, so the delete went to the right id.
        assertEquals(Arrays.asList("0E0F1A2B"), lower.switches);
    }

    @Test
    public void bindANewWirelessSwitchToAKey() {
        DeviceHome h = new DeviceHome();
        h.pair("0007", "书桌开关");
        // On this device keys[1] is the middle key, shown as key2 in the dialog.
        Hosts.Key middle = h.device.keys[1];
        DeviceSettingActivity settings = settings(h.control("书桌开关"));
        click(settings, R.id.device_setting_switcher_dsi);
        assertEquals("中键", dialogText(R.id.dialog_key_list_key2_tv));
        inDialog(R.id.dialog_key_list_key2_tv);
        Activity switches = follow(settings);
        right(switches);
        Activity type = follow(switches);
        click(type, R.id.add_switcher_type_switcher_2_contain_ll);
        AddSwitcherActivity add = (AddSwitcherActivity) follow(type);
        // For this switch type the middle section of the add screen is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.add_switcher_middle_contain_rl).getVisibility());
        // Reads the private brand list by reflection and waits until it is filled before a number
        // is entered.
        waitFor("the brands", () -> !((List<?>) DeviceHome.field(add, "mBrandList")).isEmpty());

        // The first number is refused with 编号错误 and the screen stays open; the second is accepted.
        type(add, R.id.add_switcher_edit_etwc, "STUB0001202401010000020C0FFEE");
        right(add);
        assertEquals("编号错误", dialogText(R.id.dialog_error_reminder_tv));
        type(add, R.id.add_switcher_edit_etwc, "STUB00012024010100000200C0FFEE");
        // The left option is chosen before confirming; the bind then finishes the screen.
        click(add, R.id.add_switcher_left_contain_rl);
        right(add);
        waitFor("bound", add::isFinishing);
        back(type, add);
        // Going back from the add screen also finishes the type screen.
        assertTrue(type.isFinishing());
        // The host's middle key now holds exactly one switch id, the one shown.
        assertEquals(Arrays.asList("01C0FFEE"), middle.switches);
    }
}
