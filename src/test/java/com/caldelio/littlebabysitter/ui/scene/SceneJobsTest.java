package com.caldelio.littlebabysitter.ui.scene;

import static com.caldelio.littlebabysitter.Jobs.back;
import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.toast;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.scene.Family.scenes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.widget.SelectDeviceStateItem;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Hosts;

/** The scene jobs, each from the scene tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    /** Name, picture, the host, on for the switch's first key and close for the curtain; a taken name. */
    @After
    public void closeApp() {
        // JUnit runs this after every test, passed or failed, so Jobs stops polling before the
        // next test starts.
        Jobs.stopPolling();
    }

    @Test
    public void createScene() {
        Family family = new Family();
        // {0, 1, 0, 2} leaves the socket out, turns the switch's first key on, leaves its second
        // key out and closes the curtain.
        SceneInformationActivity info = create(family, "回家", 3, new int[]{0, 1, 0, 2});
        assertEquals("回家", text(info, R.id.title_bar_title_tv));
        // The host is shown by its physical id, the value Family read from the backend.
        assertEquals(family.host, text(info, R.id.scene_information_host_name_tv));
        // Two keys were chosen, so there are two state texts: on for the switch key and off for
        // the curtain.
        assertEquals("开 关", states(info));
        JsonObject scene = scenes().get(0).getAsJsonObject();
        // Picture 3 is stored as sceneImage_3.
        assertEquals("sceneImage_3", scene.get("imgId").getAsString());
        // For each chosen key the instruction holds the device code, its type as paired (0006 for
        // the switch, 0201 for the curtain), 01, and then the action: 01 for on, 02 for closing
        // the curtain.
        assertEquals("754000" + "0002" + family.wallSwitch + "0006" + "01" + "01"
                + family.curtain + "0201" + "01" + "02", scene.get("instruct").getAsString());

        // A second scene goes through the same path, to test a taken name.
        SceneNameAndImageActivity again = naming(family);
        type(again, R.id.scene_name_and_image_scene_name_edit_etwc, "回家");
        click(again, R.id.scene_name_and_image_create_tv);
        // The refusal appears some time after the click, hence the wait.
        waitFor("the name refused", () -> "该情景名称已存在".equals(dialogText(R.id.dialog_error_reminder_tv)));
        // Refused, so no scene screen is started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The scene runs; with the curtain gone from the host, its retry fails, then works once it is back. */
    @Test
    public void runSceneAndRetryTheDeviceThatFailed() {
        Family family = new Family();
        // The same keys as in createScene: the switch's first key on and the curtain closed.
        create(family, "离家", 1, new int[]{0, 1, 0, 2});
        // backHome(1) waits until exactly one card shows; this is its perform button.
        View perform = family.backHome(1).getChildAt(0).findViewById(R.id.widget_scene_item_perform_tv);
        assertEquals(View.VISIBLE, perform.getVisibility());
        click(perform);
        waitFor("执行成功", () -> "执行成功".equals(toast()));
        Hosts.Host host = Hosts.host(family.host);
        assertEquals("01", host.devices.get(family.wallSwitch).keys[0].state);
        assertEquals("02", host.devices.get(family.curtain).keys[0].state);

        // Taking the curtain off the host makes its part of the scene fail; the object is kept so
        // it can be put back later.
        Hosts.SubDevice curtain = host.devices.remove(family.curtain);
        click(perform);
        // One of the two keys failed, so the dialog counts 1.
        waitFor("the failure dialog", () -> "有1个设备控制失败".equals(
                dialogText(R.id.dialog_scene_control_failure_title_tv)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_scene_control_failure_detail_tv));
        // The failure screen is started from Home, so it is followed from there.
        SceneControlFailureActivity failed = (SceneControlFailureActivity) follow(family.home);
        ViewGroup rows = failed.findViewById(R.id.scene_control_failure_item_contain_ll);
        assertEquals(1, rows.getChildCount());
        View retry = rows.getChildAt(0).findViewById(R.id.widget_scene_control_failure_item_perform_tv);
        // The curtain is still missing, so the retry fails and its row stays.
        click(retry);
        waitFor("控制失败", () -> "控制失败".equals(toast()));
        // Reset to 00 so that the 02 checked at the end can only come from the retry and not from
        // the first run.
        curtain.keys[0].state = "00";
        host.devices.put(family.curtain, curtain);
        click(rows.getChildAt(0).findViewById(R.id.widget_scene_control_failure_item_perform_tv));
        // A successful retry removes the row, so both the toast and the empty list are waited for.
        waitFor("控制成功", () -> "控制成功".equals(toast()) && rows.getChildCount() == 0);
        assertEquals("02", curtain.keys[0].state);
    }

    /**
     * A scene's card opens it; keys are added (a window's "off" closes it, as a
     * curtain's), one's action changed and another removed.
     */
    @Test
    public void viewSceneAddDevicesChangeAndRemoveOne() {
        Family family = new Family();
        // {0, 1, 0, 0} chooses only the switch's first key, so the scene starts with one key.
        create(family, "起床", 1, new int[]{0, 1, 0, 0});
        // The window is paired after the scene exists, and its code is kept for the instruction
        // check.
        String window = family.pair("0203");
        click(family.backHome(1).getChildAt(0));
        SceneInformationActivity info = (SceneInformationActivity) follow(family.home);
        ViewGroup items = info.findViewById(R.id.scene_information_item_contain_ll);
        waitFor("the scene's key", () -> items.getChildCount() == 1);

        // Once the window is paired the list shows four keys; confirming with nothing chosen just
        // closes it.
        SelectDeviceStateActivity select = select(info, 4);
        click(select, R.id.title_bar_right_fl);
        assertTrue("nothing chosen: closes", select.isFinishing());
        select = select(info, 4);
        ViewGroup keys = select.findViewById(R.id.select_device_state_item_contain_ll);
        // Rows 1 to 3 get off, on and off, and row 0 is left alone, so three keys join the scene.
        click(keys.getChildAt(1).findViewById(R.id.widget_select_device_state_item_close_tv));
        click(keys.getChildAt(2).findViewById(R.id.widget_select_device_state_item_open_tv));
        click(keys.getChildAt(3).findViewById(R.id.widget_select_device_state_item_close_tv));
        click(select, R.id.title_bar_right_fl);
        waitFor("the keys added", select::isFinishing);
        back(null, info, false);
        // The list grows from one key to four.
        waitFor("four keys", () -> items.getChildCount() == 4);
        // The existing key is on, followed by the three new keys in the order they were chosen.
        assertEquals("开 关 开 关", states(info));
        // The window's part ends the instruction, with 02 as its off, the same value a curtain's
        // close has.
        assertTrue(scenes().get(0).getAsJsonObject().get("instruct").getAsString().endsWith(window + "0203" + "01" + "02"));

        // Row 0 is the switch key that was on; ✓ with nothing changed closes the screen at once.
        SceneDeviceStateSettingActivity setting = setting(info, 0);
        click(setting, R.id.title_bar_right_fl);
        assertTrue("unchanged: closes", setting.isFinishing());
        setting = setting(info, 0);
        // Turning that key off makes the scene screen start with 关.
        click(setting, R.id.scene_device_state_setting_close_tv);
        click(setting, R.id.title_bar_right_fl);
        waitFor("the action changed", setting::isFinishing);
        back(null, info, false);
        waitFor("off", () -> states(info).startsWith("关"));
        // Row 2 is the new key that was on; removing it leaves three keys, all off.
        setting = setting(info, 2);
        click(setting, R.id.scene_device_state_setting_delete_tv);
        waitFor("the key removed", setting::isFinishing);
        back(null, info, false);
        waitFor("three keys", () -> items.getChildCount() == 3);
        assertEquals("关 关 关", states(info));
    }

    /** Rename (a blank name refused), a new picture, then delete (cancelled once). */
    @Test
    public void renameChangePictureAndDelete() {
        Family family = new Family();
        // Picture 4 here, so that the switch to 7 below is a real change.
        SceneInformationActivity info = create(family, "看书", 4, new int[]{0, 1, 0, 0});
        click(info, R.id.title_bar_right_fl);
        SceneSettingActivity setting = (SceneSettingActivity) follow(info);

        click(setting, R.id.scene_setting_scene_name_dsi);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The dialog opens filled with the current name.
        TextView name = ((EditTextWithClear) edit.findViewById(R.id.dialog_title_with_title_edit_text_etwc)).getEditText();
        assertEquals("看书", name.getText().toString());
        // A single space counts as blank and is refused just like an empty name.
        name.setText(" ");
        click(edit.findViewById(R.id.dialog_edit_with_title_right_text_tv));
        assertEquals("名称不能为空", dialogText(R.id.dialog_error_reminder_tv));
        name.setText("阅读");
        click(edit.findViewById(R.id.dialog_edit_with_title_right_text_tv));
        View nameRow = setting.findViewById(R.id.scene_setting_scene_name_dsi);
        // The row's text changes only after the rename completes, hence the wait.
        waitFor("the new name", () -> "阅读".equals(
                ((TextView) nameRow.findViewById(R.id.widget_device_setting_item_text_tv)).getText().toString()));

        click(setting, R.id.scene_setting_scene_image_contain_rl);
        SceneImageActivity images = (SceneImageActivity) follow(setting);
        // Picture 7 sits in the fourth row, first slot; picking it closes the picture screen once
        // the choice is saved.
        picture(images, 7);
        waitFor("the picture changed", images::isFinishing);
        back(images, setting, true);
        // The backend holds both changes.
        JsonObject scene = scenes().get(0).getAsJsonObject();
        assertEquals("阅读", scene.get("sceneName").getAsString());
        assertEquals("sceneImage_7", scene.get("imgId").getAsString());

        click(setting, R.id.scene_setting_delete_tv);
        assertEquals("确定删除此情景", dialogText(R.id.dialog_title));
        // Cancel keeps both the scene and the screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertFalse(setting.isFinishing());
        click(setting, R.id.scene_setting_delete_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("the scene deleted", setting::isFinishing);
        // Once the scene is deleted its own screen closes too, and Home then shows the no-scene
        // view.
        back(setting, info, true);
        assertTrue(info.isFinishing());
        family.backHome(0);
        assertEquals(0, scenes().size());
    }

    /** A key is chosen on or off, and left out again by a second tap; "off" closes a curtain or window ("02"). */
    @Test
    public void keyStatesOfANewScene() {
        // A switch key and a window-type key, each built without a screen.
        SelectDeviceStateItem key = item("00", "06");
        SelectDeviceStateItem window = item("02", "04");
        // A new key has no state until it is tapped.
        assertNull(key.getDeviceState());
        StringBuilder states = new StringBuilder();
        // The taps go open, open, close, open; the second tap on open clears the choice.
        for (int tap : new int[]{R.id.widget_select_device_state_item_open_tv, R.id.widget_select_device_state_item_open_tv,
                R.id.widget_select_device_state_item_close_tv, R.id.widget_select_device_state_item_open_tv}) {
            click(key.findViewById(tap));
            states.append(key.getDeviceState()).append(' ');
        }
        // Traced: 01 for on, null for left out, 00 for off, then 01 again.
        assertEquals("01 null 00 01 ", states.toString());
        click(window.findViewById(R.id.widget_select_device_state_item_close_tv));
        // For this window type, off is 02 and not 00.
        assertEquals("02", window.getDeviceState());
    }

    private static SelectDeviceStateItem item(String type, String subType) {
        // Only the type and subtype are set on the key; the item is built from the application
        // context and bound at position 0.
        DeviceKey key = new DeviceKey();
        key.setDeviceType(type);
        key.setDeviceSubType(subType);
        SelectDeviceStateItem item = new SelectDeviceStateItem(RuntimeEnvironment.getApplication());
        item.setSelectDeviceStateItem(key, 0);
        return item;
    }

    /** The scene tab's add icon, then the popup's "no scene switch" entry. */
    static SceneNameAndImageActivity naming(Family family) {
        click(family.home, R.id.f_scene_add_iv);
        // The popup lives in its own window outside the activity's views, so it is found through
        // Robolectric's latest popup window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_has_switcher_no_tv));
        return (SceneNameAndImageActivity) follow(family.home);
    }

    /**
     * Creates a scene from the scene tab: name, the picture of that number, then per key of the host
     * 1 on, 2 off, 0 left out. Returns the new scene's screen.
     */
    static SceneInformationActivity create(Family family, String name, int picture, int[] states) {
        // The usual start from the scene tab; the other overload begins from a naming screen the
        // caller already holds.
        return create(naming(family), name, picture, states);
    }

    /** Goes on from the name and picture screen. */
    static SceneInformationActivity create(SceneNameAndImageActivity naming, String name, int picture, int[] states) {
        // The picture is picked first, then the name is typed, then Create is pressed.
        click(naming, R.id.scene_name_and_image_image_iv);
        SceneImageActivity images = (SceneImageActivity) follow(naming);
        picture(images, picture);
        back(images, naming, true);
        type(naming, R.id.scene_name_and_image_scene_name_edit_etwc, name);
        click(naming, R.id.scene_name_and_image_create_tv);
        // The scene screen starts some time after the click, so follow is called only once its
        // start is queued.
        waitFor("the scene's screen", () -> shadowOf(naming).peekNextStartedActivity() != null);
        SceneInformationActivity info = (SceneInformationActivity) follow(naming);
        // states.length must equal the number of keys listed, because select waits for exactly
        // that many.
        SelectDeviceStateActivity select = select(info, states.length);
        ViewGroup keys = select.findViewById(R.id.select_device_state_item_contain_ll);
        for (int i = 0; i < states.length; i++) {
            // 0 leaves a key out, 1 taps on, and any other value taps off.
            if (states[i] != 0) {
                click(keys.getChildAt(i).findViewById(states[i] == 1
                        ? R.id.widget_select_device_state_item_open_tv : R.id.widget_select_device_state_item_close_tv));
            }
        }
        click(select, R.id.title_bar_right_fl);
        // The list closes once the scene's keys are saved.
        waitFor("the new scene", select::isFinishing);
        back(select, info, true);
        ViewGroup items = info.findViewById(R.id.scene_information_item_contain_ll);
        // Returns only once the scene screen shows its keys.
        waitFor("the scene's keys", () -> items.getChildCount() > 0);
        return info;
    }

    /** The scene screen's add button, once its host shows; the key list, once count keys show. */
    static SelectDeviceStateActivity select(SceneInformationActivity info, int count) {
        View add = info.findViewById(R.id.scene_information_add_tv);
        // The add button shows once the scene's host is loaded.
        waitFor("the hosts", () -> add.getVisibility() == View.VISIBLE);
        click(add);
        SelectDeviceStateActivity select = (SelectDeviceStateActivity) follow(info);
        ViewGroup keys = select.findViewById(R.id.select_device_state_item_contain_ll);
        // The wait is for exactly count rows, so callers pass the number of keys the list will
        // offer.
        waitFor(count + " keys", () -> keys.getChildCount() == count);
        return select;
    }

    /** Taps the picture of that number (from 1). */
    static void picture(SceneImageActivity images, int number) {
        ViewGroup rows = images.findViewById(R.id.scene_image_image_contain_ll);
        // Two pictures per row, numbered from 1: 7 is row index 3, first slot; 4 is row index 1,
        // second slot; 3 is row index 1, first slot.
        click(rows.getChildAt((number - 1) / 2).findViewById(number % 2 == 1
                ? R.id.widget_scene_image_layout_sii1 : R.id.widget_scene_image_layout_sii2));
    }

    private static SceneDeviceStateSettingActivity setting(SceneInformationActivity info, int row) {
        // Tapping a key's row opens its state setting screen.
        click(((ViewGroup) info.findViewById(R.id.scene_information_item_contain_ll)).getChildAt(row));
        return (SceneDeviceStateSettingActivity) follow(info);
    }

    /** The on/off texts of the scene's keys, in order. */
    private static String states(SceneInformationActivity info) {
        ViewGroup items = info.findViewById(R.id.scene_information_item_contain_ll);
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Single spaces between texts and none before the first, which gives strings such as 开
            // 关 开 关.
            states.append(i == 0 ? "" : " ").append(
                    ((TextView) items.getChildAt(i).findViewById(R.id.widget_scene_device_state_item_text_tv)).getText());
        }
        return states.toString();
    }
}
