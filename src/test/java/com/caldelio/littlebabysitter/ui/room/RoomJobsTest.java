package com.caldelio.littlebabysitter.ui.room;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.tap;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.Jobs.withText;
import static com.caldelio.littlebabysitter.ui.room.Household.CURTAIN;
import static com.caldelio.littlebabysitter.ui.room.Household.SOCKET;
import static com.caldelio.littlebabysitter.ui.room.Household.SWITCH;
import static com.caldelio.littlebabysitter.ui.room.Household.roomOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.device.SocketActivity;
import com.caldelio.littlebabysitter.ui.family.FamilySettingActivity;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rooms' jobs, from Home as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

    /**
     * JUnit runs this after every test, passed or failed, so Jobs stops polling before the next
     * test starts.
     */
    @After
    public void closeApp() {
        Jobs.stopPolling();
    }

    /** A recommended room and a custom one, each with devices ticked; a name in use is refused. */
    @Test
    public void addRooms() {
        // Home comes back already showing all four devices, so every page below starts from a
        // loaded family.
        HomeActivity home = Household.home();
        // The rooms tab comes first, so that the add icon on the next line is the one that leads
        // to AddRoomActivity.
        click(home, R.id.f_home_has_family_room_tv);
        click(home, R.id.f_home_has_family_add_icon_iv);
        Activity addRoom = follow(home);
        // 卧室 is one of the names AddRoomActivity offers, and picking it opens SetRoomActivity for
        // a room of that name.
        Activity setRoom = pick(addRoom, "卧室");
        // Only the socket and the switch are ticked; the curtain keeps no room until the second
        // room below.
        tap(decor(setRoom), SOCKET);
        tap(decor(setRoom), SWITCH);
        save(addRoom, setRoom);
        // These checks read the backend, not the screen, so they hold before Home has reloaded
        // anything.
        assertEquals("卧室", roomOf(SOCKET));
        assertEquals("卧室", roomOf(SWITCH));

        // Waits until Home lists 卧室, so the next add page opens for a family that already has that
        // room.
        roomTab(home, "卧室");
        click(home, R.id.f_home_has_family_add_icon_iv);
        addRoom = follow(home);
        // A name the family uses is no longer offered.
        assertNull(withText(decor(addRoom), "卧室"));
        // 自定义 is the entry for a name the user types, which is given below through the name
        // dialog.
        setRoom = pick(addRoom, "自定义");
        name(setRoom, "卧室");
        // The taken name gets through the dialog and is refused only on ✓; the screen stays open,
        // so the same setRoom is renamed next.
        click(setRoom, R.id.title_bar_right_fl);
        assertEquals("房间名已存在", Jobs.dialogText(R.id.dialog_error_reminder_tv));
        name(setRoom, "影音室");
        tap(decor(setRoom), CURTAIN);
        save(addRoom, setRoom);
        assertEquals("影音室", roomOf(CURTAIN));
        // Adding 影音室 moved only the curtain, so the socket is still in 卧室.
        assertEquals("卧室", roomOf(SOCKET));
    }

    /** Taps a name on AddRoomActivity and waits for SetRoomActivity's device list. */
    private static Activity pick(Activity addRoom, String name) {
        // tap finds the entry by its text anywhere in the window.
        tap(decor(addRoom), name);
        Activity setRoom = follow(addRoom);
        // The new screen fills its device list after it opens, so it is returned only once the
        // rows are all there.
        waitForDevices(setRoom);
        return setRoom;
    }

    /** Names the room through the name dialog. */
    private static void name(Activity setRoom, String name) {
        // The room-name row opens a dialog, and getLatestDialog returns it because it is the
        // newest one shown.
        click(setRoom, R.id.set_room_room_name_contain_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditTextWithClear field = dialog.findViewById(R.id.dialog_title_with_title_edit_text_etwc);
        // The text goes into the EditText inside EditTextWithClear; an empty string is allowed
        // here, and editRoom uses it to test the blank check.
        field.getEditText().setText(name);
        // The right-hand button confirms; a refused name shows its message in a further dialog,
        // which Jobs.dialogText reads.
        click(dialog.findViewById(R.id.dialog_edit_with_title_right_text_tv));
    }

    /** ✓ on SetRoomActivity; its result closes AddRoomActivity. */
    private static void save(Activity addRoom, Activity setRoom) {
        // ✓ sends the room, and setRoom finishes once the save completes, which can take a while,
        // hence the wait.
        click(setRoom, R.id.title_bar_right_fl);
        waitFor("the room saved", setRoom::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself; receiveResult
        // feeds setRoom's result code to addRoom, matched by the intent that started setRoom, with
        // null data.
        shadowOf(addRoom).receiveResult(setRoom.getIntent(), shadowOf(setRoom).getResultCode(), null);
        // addRoom finishing shows that it acted on that result instead of staying open.
        assertTrue(addRoom.isFinishing());
    }

    /** Rename a room and move devices in and out; a blank name and another room's name are refused. */
    @Test
    public void editRoom() {
        HomeActivity home = Household.home();
        // Rooms made through the backend: the socket is in 卧室, the curtain in 书房, and the switch
        // in no room.
        Household.room("卧室", SOCKET);
        Household.room("书房", CURTAIN);
        Activity manager = roomManager(home);
        tap(decor(manager), "卧室");
        Activity setRoom = follow(manager);
        waitForDevices(setRoom);
        // An empty name is refused as soon as the dialog is confirmed.
        name(setRoom, "");
        assertEquals("名称不能为空", Jobs.dialogText(R.id.dialog_error_reminder_tv));
        // 书房 belongs to the other room; it gets through the dialog but is stopped on ✓.
        name(setRoom, "书房");
        click(setRoom, R.id.title_bar_right_fl);
        // Refused: no request, so no spinner over the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A free name; the two taps then untick the socket, which is already in this room, and
        // tick the switch.
        name(setRoom, "主卧");
        tap(decor(setRoom), SOCKET);
        tap(decor(setRoom), SWITCH);
        click(setRoom, R.id.title_bar_right_fl);
        waitFor("the room saved", setRoom::isFinishing);
        // Unticking took the socket out of every room, the switch moved in under the new name, and
        // the curtain in the other room was left alone.
        assertNull(roomOf(SOCKET));
        assertEquals("主卧", roomOf(SWITCH));
        assertEquals("书房", roomOf(CURTAIN));
        // The manager reloads its rows on return, so the new name is waited for instead of read at
        // once.
        Jobs.back(null, manager, false);
        waitFor("the new name", () -> withText(decor(manager), "主卧") != null);
    }

    /**
     * Delete ticked rooms; deleting with none ticked only leaves edit mode; edit mode holds
     * when the user leaves the screen and comes back.
     */
    @Test
    public void deleteRooms() {
        HomeActivity home = Household.home();
        Household.room("卧室", SOCKET);
        // Three rooms, so that both a ticked room and an unticked one can be checked: 卧室 holds the
        // socket, while 书房 and 厨房 are empty.
        Household.room("书房");
        Household.room("厨房");
        Activity manager = roomManager(home);
        // Turns edit mode on, then deletes with nothing ticked and confirms.
        click(manager, R.id.room_manager_has_room_edit_contain_ll);
        click(manager, R.id.room_manager_has_room_delete_contain_ll);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        // The edit button is visible again, so edit mode was left, and 厨房 shows that no room was
        // deleted.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.room_manager_has_room_edit_contain_ll).getVisibility());
        assertNotNull(withText(decor(manager), "厨房"));

        click(manager, R.id.room_manager_has_room_edit_contain_ll);
        LinearLayout rows = manager.findViewById(R.id.room_manager_has_room_item_contain_ll);
        // The first row view is kept so that the wait below can tell when the manager has rebuilt
        // its list after coming back.
        View first = rows.getChildAt(0);
        Jobs.back(null, manager, false);
        // A new first child means the rows were rebuilt, and the check icon on it then shows that
        // edit mode survived the trip away.
        waitFor("the rooms again", () -> rows.getChildAt(0) != first);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.widget_room_manager_check_iv).getVisibility());
        // In edit mode a tap ticks a row; 书房 stays unticked.
        tap(decor(manager), "卧室");
        tap(decor(manager), "厨房");
        click(manager, R.id.room_manager_has_room_delete_contain_ll);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("the rooms gone", () -> withText(decor(manager), "厨房") == null);
        assertNull(withText(decor(manager), "卧室"));
        assertNotNull(withText(decor(manager), "书房"));
        // Deleting 卧室 also left its socket with no room in the backend.
        assertNull(roomOf(SOCKET));
    }

    /** A room's card on Home opens its devices, and a device opens its control screen. */
    @Test
    public void viewRoomDevices() {
        HomeActivity home = Household.home();
        // The socket and the switch are in 卧室, and the curtain stays out, to check that the list
        // holds only the room's devices.
        Household.room("卧室", SOCKET, SWITCH);
        roomTab(home, "卧室");
        // The search looks only inside the rooms container, so the tap lands on the room card.
        tap(home.findViewById(R.id.f_room_has_room_contain_ll), "卧室");
        Activity devices = follow(home);
        assertEquals("卧室", text(devices, R.id.title_bar_title_tv));
        assertNotNull(withText(decor(devices), SWITCH));
        assertNull(withText(decor(devices), CURTAIN));
        tap(decor(devices), SOCKET);
        // SocketActivity is not run; the check reads the intent that Robolectric recorded for the
        // next started activity.
        assertEquals(SocketActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home's device list by category; an empty category shows the add button except for 常用设备. */
    @Test
    public void filterDevicesByCategory() {
        HomeActivity home = Household.home();
        // Each heading carries the count for its category: one socket, one switch, one host, and
        // none for 门.
        category(home, "插座", "插座（1）");
        assertNotNull(withText(decor(home), SOCKET));
        assertNull(withText(decor(home), SWITCH));
        category(home, "开关", "开关（1）");
        assertNotNull(withText(decor(home), SWITCH));
        category(home, "主机", "主机（1）");
        // 门 has no device, so the empty view with its add button shows.
        category(home, "门", "门（0）");
        assertEquals(View.VISIBLE, home.findViewById(R.id.f_device_has_no_device_add_device_contain_ll).getVisibility());
        // 常用设备 is empty as well, but here the add button is hidden.
        category(home, "常用设备", "常用设备（0）");
        assertEquals(View.GONE, home.findViewById(R.id.f_device_has_no_device_add_device_contain_ll).getVisibility());
    }

    /** Devices with no room go to a room from the banner; Next does nothing until one is ticked. */
    @Test
    public void assignDevicesWithNoRoom() {
        HomeActivity home = Household.home();
        // After these rooms the host, the switch and the curtain have no room, which is the 3 in
        // the banner.
        Household.room("卧室", SOCKET);
        Household.room("书房");
        roomTab(home, "您还有3个设备未分配房间");
        click(home, R.id.f_room_has_room_device_with_no_room_contain_rl);
        Activity noRoom = follow(home);
        // Next with nothing ticked starts no activity.
        click(noRoom, R.id.device_with_no_room_next_tv);
        assertNull(shadowOf(noRoom).getNextStartedActivity());
        // The host has no name in the backend and is listed as 未命名; it and the switch are ticked,
        // and the curtain is not.
        tap(decor(noRoom), "未命名");
        tap(decor(noRoom), SWITCH);
        click(noRoom, R.id.device_with_no_room_next_tv);
        Activity rooms = follow(noRoom);
        // Picking 书房 moves the ticked devices, and the room list finishes once the move is done.
        tap(decor(rooms), "书房");
        waitFor("the devices moved", rooms::isFinishing);
        // The result is handed back by hand, as in save, and noRoom then closes.
        shadowOf(noRoom).receiveResult(rooms.getIntent(), shadowOf(rooms).getResultCode(), null);
        assertTrue(noRoom.isFinishing());
        // roomOf(null) reads the host, the one device with no name.
        assertEquals("书房", roomOf(null));
        assertEquals("书房", roomOf(SWITCH));
        assertNull(roomOf(CURTAIN));
        // Only the curtain is left without a room, so the banner now counts 1.
        roomTab(home, "您还有1个设备未分配房间");
    }

    private static View decor(Activity screen) {
        // The decor view covers the whole window, title bar included, so text searches reach every
        // view of the screen.
        return screen.getWindow().getDecorView();
    }

    /** Home reloaded (as when a screen above it closes) on its rooms page, once the rooms show the text. */
    private static void roomTab(HomeActivity home, String shown) {
        // Going back with a null source reloads Home, and that reload is the only way rooms made
        // with Household.room reach the screen.
        Jobs.back(null, home, false);
        click(home, R.id.f_home_has_family_room_tv);
        // The wait looks only inside the rooms container, so matching text elsewhere on Home
        // cannot satisfy it.
        View rooms = home.findViewById(R.id.f_room_has_room_contain_ll);
        waitFor(shown, () -> withText(rooms, shown) != null);
    }

    /** RoomManagerActivity from the family's settings, showing the rooms. */
    private static Activity roomManager(HomeActivity home) {
        // FamilySettingActivity takes the family from the "home" extra; currentHome is the family
        // that Household.home made.
        Intent intent = new Intent(home, FamilySettingActivity.class).putExtra("home", MyApplication.currentHome);
        Activity settings = Jobs.open(FamilySettingActivity.class, intent);
        click(settings, R.id.family_setting_room_manager_contain_rl);
        Activity manager = follow(settings);
        LinearLayout rows = manager.findViewById(R.id.room_manager_has_room_item_contain_ll);
        // The rows load after the screen opens, and at least one row means the rooms are in.
        waitFor("the rooms", () -> rows.getChildCount() > 0);
        return manager;
    }

    /** Picks a category in the device list's dialog and waits for the list's heading. */
    private static void category(HomeActivity home, String name, String heading) {
        click(home, R.id.f_device_my_device_contain_rl);
        // The category list sits in the dialog's own window, outside the activity's views, so the
        // tap searches that window.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        // The heading, such as 插座（1）, changes only once the filtered list is in.
        waitFor(heading, () -> heading.equals(text(home, R.id.f_device_my_device_tv)));
    }

    private static void waitForDevices(Activity setRoom) {
        LinearLayout rows = setRoom.findViewById(R.id.add_room_room_contain_ll);
        // Four rows, matching the four devices that Household.home makes.
        waitFor("the devices", () -> rows.getChildCount() == 4);
    }
}
