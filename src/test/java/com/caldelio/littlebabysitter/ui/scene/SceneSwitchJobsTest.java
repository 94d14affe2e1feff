/*
 * Drives the scene-switch screens under Robolectric against the household backend. Each test
 * builds a Family, moves between activities by clicking views and taking the activity that was
 * started with follow, and pairs a switch through Family.pair. It then checks both the labels on
 * screen and what the backend stores for the scene's switch buttons. buttons() carries a device
 * search on to the loaded button screen. switches() reads the first scene's bound buttons back as
 * one compact string, so a whole binding is compared in a single assertion. Jobs.stopPolling runs
 * after each test.
 */
package com.caldelio.littlebabysitter.ui.scene;

import static com.caldelio.littlebabysitter.Jobs.back;
import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.toast;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.scene.SceneJobsTest.create;
import static com.caldelio.littlebabysitter.ui.scene.Family.scenes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;
import com.caldelio.littlebabysitter.ui.room.Household;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Scene switches: a scene made for a switch's button, a scene's switches, SceneSwitcherCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchJobsTest {

    /** The switch pairs while the search waits; its third button gets a new scene, and is then taken. */
    @After
    public void closeApp() {
        // Runs after every test, whether it passed or failed, so polling begun through Jobs is
        // stopped before the next test builds its Family.
        Jobs.stopPolling();
    }

    @Test
    public void createSceneBoundToASwitchButton() {
        Family family = new Family();
        family.brands();
        // The add icon opens a popup window whose content is not part of the activity's view tree,
        // so the option is looked up in the application's latest popup window instead.
        click(family.home, R.id.f_scene_add_iv);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_has_switcher_has_tv));
        // follow returns the activity that the given activity started, here the device search.
        FindDeviceActivity find = (FindDeviceActivity) follow(family.home);
        // pair returns the paired switch's code, and the expected backend values below are built
        // from it.
        String code = family.pair("0014");
        SceneSwitcherActivity buttons = buttons(find);
        click(buttons, R.id.scene_switcher_key_3_tv);
        SceneNameAndImageActivity naming = (SceneNameAndImageActivity) follow(buttons);
        create(naming, "会客", 2, new int[]{0, 1, 0, 0});
        // Both codes keep the switch code from its third character on. With code "AB123456" the
        // expected string is "[{02123456,00123456,00,14}]": the key code takes "02" for the third
        // button, the device code takes "00", and these are followed by type 00 and subtype 14.
        assertEquals("[{02" + code.substring(2) + ",00" + code.substring(2) + ",00,14}]", switches());

        // Back on the button screen the label is filled in asynchronously, so the test polls for
        // the scene name instead of reading it once.
        back(null, buttons, false);
        waitFor("the button taken", () -> "会客".equals(text(buttons, R.id.scene_switcher_key_3_tv)));
        click(buttons, R.id.scene_switcher_key_3_tv);
        // A button that already carries a scene no longer opens the naming screen: clicking it
        // starts no activity.
        assertNull(shadowOf(buttons).getNextStartedActivity());
    }

    /** A switch's first button added to a scene from its settings, then removed (cancelled once). */
    @Test
    public void manageASceneSwitches() {
        Family family = new Family();
        family.brands();
        // This create overload makes the scene and returns its information screen.
        SceneInformationActivity info = create(family, "观影", 5, new int[]{0, 0, 0, 1});
        click(info, R.id.title_bar_right_fl);
        SceneSettingActivity setting = (SceneSettingActivity) follow(info);
        click(setting, R.id.scene_setting_scene_switcher_dsi);
        SceneSwitcherListActivity list = (SceneSwitcherListActivity) follow(setting);
        // The list's title-bar action starts the same device search that pairing uses.
        click(list, R.id.title_bar_right_fl);
        FindDeviceActivity find = (FindDeviceActivity) follow(list);
        String code = family.pair("0014");
        SceneSwitcherActivity buttons = buttons(find);
        click(buttons, R.id.scene_switcher_key_1_tv);
        // Both must hold in the same poll: the toast "添加成功" and the first button's label changed
        // to the scene name.
        waitFor("添加成功", () -> "添加成功".equals(toast()) && "观影".equals(text(buttons, R.id.scene_switcher_key_1_tv)));

        back(null, list, false);
        ViewGroup rows = list.findViewById(R.id.scene_switcher_list_item_contain_ll);
        // The list fills its rows from the backend after returning, so the test waits for exactly
        // one row.
        waitFor("the switch listed", () -> rows.getChildCount() == 1);
        // The row shows the device code: the switch code with its first two characters replaced by
        // "00", the same value switches() reports as energyCode.
        assertEquals("00" + code.substring(2), text(list, R.id.widget_switcher_item_switcher_id_tv));
        click(list, R.id.widget_switcher_item_delete_iv);
        assertEquals("确认删除此开关", dialogText(R.id.dialog_title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        // Cancelling the confirmation must leave the row in place.
        assertEquals(1, rows.getChildCount());
        click(list, R.id.widget_switcher_item_delete_iv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("the switch removed", () -> rows.getChildCount() == 0);
        // After confirmed removal the backend returns no rows, which switches() renders as "[]".
        assertEquals("[]", switches());
    }

    /**
     * SceneSwitcherCodeActivity, which nothing opens, started for a scene: the search hands back the
     * switch it found and its sixth button joins the scene; a typed code opens the same buttons
     * only when it names a scene switch.
     */
    @Test
    public void sceneSwitcherCodeFindsOrTakesTheSwitch() {
        Family family = new Family();
        create(family, "就餐", 8, new int[]{0, 1, 0, 0});
        // The first scene's JSON is turned into a Scene with Gson so that it can travel as the
        // Parcelable "scene" extra.
        Scene scene = new Gson().fromJson(scenes().get(0), Scene.class);
        SceneSwitcherCodeActivity codeScreen = Jobs.open(SceneSwitcherCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneSwitcherCodeActivity.class)
                        .putExtra("flag", 2).putExtra("scene", scene));
        // Polls until Family.brandsKept reports true, before the find button is used.
        waitFor("the brand list", Family::brandsKept);
        click(codeScreen, R.id.scene_switcher_code_find_tv);
        FindDeviceActivity find = (FindDeviceActivity) follow(codeScreen);
        String code = family.pair("0014");
        View next = find.findViewById(R.id.find_device_next_tv);
        waitFor("the switch found", () -> next.getVisibility() == View.VISIBLE);
        click(next);
        // Here Next ends the search with result code 1 instead of opening the buttons.
        assertEquals(1, shadowOf(find).getResultCode());
        // Delivering the search's result to the code screen makes that screen start the button
        // screen, which is taken next.
        back(find, codeScreen, true);
        SceneSwitcherActivity buttons = (SceneSwitcherActivity) follow(codeScreen);
        waitFor("the buttons", () -> "未设置".equals(text(buttons, R.id.scene_switcher_key_6_tv)));
        click(buttons, R.id.scene_switcher_key_6_tv);
        waitFor("添加成功", () -> "添加成功".equals(toast()) && "就餐".equals(text(buttons, R.id.scene_switcher_key_6_tv)));
        // The sixth button's key code uses the prefix "10", where the third button used "02"; the
        // rest of the row is the same.
        assertEquals("[{10" + code.substring(2) + ",00" + code.substring(2) + ",00,14}]", switches());

        View typedNext = codeScreen.findViewById(R.id.scene_switcher_code_next_tv);
        type(codeScreen, R.id.scene_switcher_code_edit_etwc, "STUB00031234567890" + "0006" + code);
        // A code carrying "0006" in that position leaves Next unselected.
        assertFalse("a wall switch's code", typedNext.isSelected());
        type(codeScreen, R.id.scene_switcher_code_edit_etwc, "STUB00031234567890" + "0014" + code.toLowerCase());
        click(typedNext);
        Intent opened = shadowOf(codeScreen).getNextStartedActivity();
        // The code was typed in lower case, yet the "switchId" extra equals the code as pair
        // returned it.
        assertEquals(code, opened.getStringExtra("switchId"));
        // Ids are compared because the Parcelable extra is a new object, not the one that was
        // passed in.
        assertEquals(scene.getId(), ((Scene) opened.getParcelableExtra("scene")).getId());
    }

    /** Next on the search once the switch shows; the switch's buttons, once loaded. */
    private static SceneSwitcherActivity buttons(FindDeviceActivity find) {
        View next = find.findViewById(R.id.find_device_next_tv);
        waitFor("the switch found", () -> next.getVisibility() == View.VISIBLE);
        click(next);
        SceneSwitcherActivity buttons = (SceneSwitcherActivity) follow(find);
        // The first button showing "未设置" marks the button screen as loaded.
        waitFor("the buttons", () -> "未设置".equals(text(buttons, R.id.scene_switcher_key_1_tv)));
        return buttons;
    }

    /** The family's first scene's switch buttons in the backend: {energyKeyCode,energyCode,type,subType}. */
    private static String switches() {
        // Only the family's first scene is read, which is the one each test created.
        String id = scenes().get(0).getAsJsonObject().get("id").getAsString();
        JsonArray list = Household.call("GET", "scene/switch/" + id, null).getAsJsonArray();
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            text.append(i == 0 ? "{" : ",{");
            // Fields are written in this fixed order, with no comma before the first one. One row
            // gives "[{k,c,t,s}]", two rows give "[{..},{..}]", and no rows give "[]".
            for (String key : new String[]{"energyKeyCode", "energyCode", "energyType", "energySubType"}) {
                text.append(key.equals("energyKeyCode") ? "" : ",")
                        .append(list.get(i).getAsJsonObject().get(key).getAsString());
            }
            text.append("}");
        }
        return text.append("]").toString();
    }
}
