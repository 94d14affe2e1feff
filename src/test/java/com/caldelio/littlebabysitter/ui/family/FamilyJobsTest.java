/*
 * Robolectric tests that work the family screens from Home as a user does: creating a family with
 * the address dialog or with "帮我定位", switching between families, listing, renaming, relocating and
 * deleting them. AsUser reads and writes the backend as the signed-in user, both to set families
 * up before a screen loads and to check what a screen sent. The static helpers chain: familyHome
 * signs in and waits for Home to show one family, manager goes from Home through the switch screen
 * to the family list, and setting opens one row's settings. located gives the location manager a
 * fix and a geocoder an answer, and the @After method clears that geocoder again.
 */
package com.caldelio.littlebabysitter.ui.family;

import static com.caldelio.littlebabysitter.Jobs.back;
import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.type;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Each test begins with a newly signed-in account, so families made by one test do not appear in
 * another.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    /** A family made from Home's no-family panel, its region picked in the address dialog. */
    @Test
    public void createFamily() {
        HomeActivity home = Jobs.signedIn();
        View none = home.findViewById(R.id.f_home_no_family_contain_rl);
        // A new account has no family, so Home's no-family panel shows once it has loaded.
        waitFor("no family", () -> none.getVisibility() == View.VISIBLE);
        click(home, R.id.f_home_no_family_add_family_contain_ll);
        CreateFamilyActivity create = (CreateFamilyActivity) follow(home);
        click(create, R.id.create_family_create_tv);
        // Creating with an empty name is refused with an error dialog before anything is sent.
        assertEquals("名称不能为空", dialogText(R.id.dialog_error_reminder_tv));

        click(create, R.id.create_family_family_location_contain_rl);
        // Each pick moves the dialog's list one level down, so province, city and district must be
        // picked in that order.
        pick("四川省");
        pick("成都市");
        pick("武侯区");
        // This screen joins the levels with "•" and no spaces; the settings screen later shows " •
        // " with spaces.
        assertEquals("四川省•成都市•武侯区", text(create, R.id.create_family_family_location_tv));
        type(create, R.id.create_family_family_name_etwc, "我的家");
        click(create, R.id.create_family_create_tv);
        waitFor("created", create::isFinishing);

        back(create, home, false);
        waitFor("family shown", () -> none.getVisibility() == View.GONE);
        assertEquals("我的家", text(home, R.id.f_home_has_family_family_name_tv));
        JsonObject family = AsUser.app().home("我的家");
        // The backend stores the three levels as separate province, city and county fields.
        assertEquals("四川省/成都市/武侯区", family.get("province").getAsString() + "/" + family.get("city").getAsString()
                + "/" + family.get("county").getAsString());
    }

    /** Home shows the current family's devices, rooms and scenes and caches them for that family. */
    @Test
    public void homeShowsFamily() {
        HomeActivity home = Jobs.signedIn();
        AsUser me = AsUser.app();
        // The family, room, device and scene are made on the backend after sign-in, so Home sees
        // them only when it loads again.
        me.call("POST", "user/home/add", map("homeName", "老家"));
        String homeId = me.home("老家").get("homeId").getAsString();
        me.call("POST", "room", map("homeId", homeId, "roomName", "客厅", "deviceIds", new String[0]));
        me.call("POST", "machine/bind", map("physicalId", "STUB00000009"));
        me.call("POST", "scene", map("sceneName", "回家", "imgId", "1"));

        // Back on Home, which loads the new family's data; the scene row is waited on before the
        // other panels are read directly.
        back(null, home, false);
        ViewGroup scenes = home.findViewById(R.id.f_scene_has_scene_item_contain_ll);
        waitFor("scenes", () -> scenes.getChildCount() == 1);
        assertEquals("老家", text(home, R.id.f_home_has_family_family_name_tv));
        assertEquals("我的设备（1）", text(home, R.id.f_device_my_device_tv));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.f_room_has_room_room_contain_ll)).getChildCount());
        // The cache keeps each list's raw text under a name, so a match on the device id, room
        // name or scene name shows it was stored.
        ServerDataDao cache = new ServerDataDao(home);
        assertTrue(cache.getDataByUrlName("deviceListData").contains("STUB00000009"));
        assertTrue(cache.getDataByUrlName("roomListData").contains("客厅"));
        assertTrue(cache.getDataByUrlName("sceneList").contains("回家"));
    }

    /** The family chosen in the switch list becomes the one Home shows. */
    @Test
    public void switchFamily() {
        HomeActivity home = familyHome("老家");
        AsUser.app().call("POST", "user/home/add", map("homeName", "新家"));

        click(home, R.id.f_home_has_family_family_switch_tv);
        SwitchFamilyActivity switcher = (SwitchFamilyActivity) follow(home);
        ViewGroup rows = switcher.findViewById(R.id.switch_family_family_contain_ll);
        waitFor("rows", () -> rows.getChildCount() == 2);
        assertEquals("共2个家庭账号", text(switcher, R.id.switch_family_family_number_tv));
        click(rows.getChildAt(1));
        // The switch screen sets result code 1 once the chosen family is saved, and only then
        // moves the check mark.
        waitFor("switched", () -> shadowOf(switcher).getResultCode() == 1);
        assertTrue(rows.getChildAt(1).findViewById(R.id.widget_switch_family_check_iv).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.widget_switch_family_check_iv).isSelected());

        switcher.finish();
        back(switcher, home, true);
        // Home reads the current family again on return and shows the one just chosen.
        waitFor("new family", () -> "新家".equals(text(home, R.id.f_home_has_family_family_name_tv)));
    }

    /**
     * A family created with "帮我定位": the location is read once the permission is granted; with
     * no fix it fails; with one it fills the region.
     */
    @Test
    public void createFamilyLocated() {
        CreateFamilyActivity create = Jobs.open(CreateFamilyActivity.class, null);
        // With location turned off no fix can be had, so the first attempt fails.
        shadowOf(create.getSystemService(LocationManager.class)).setLocationEnabled(false);
        click(create, R.id.create_family_family_location_contain_rl);
        pick("帮我定位");
        // The permission request is answered by hand with its request code 200, since the test
        // must grant the permission and deliver the result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        create.onRequestPermissionsResult(200, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("no fix", () -> "定位失败".equals(dialogText(R.id.dialog_error_reminder_tv)));
        // After the failure the location text stays at its prompt.
        assertEquals("点击定位", text(create, R.id.create_family_family_location_tv));

        // The permission is already granted, so the second "帮我定位" reads the fix without asking
        // again.
        located(create, "北京市", "北京市", "海淀区");
        click(create, R.id.create_family_family_location_contain_rl);
        pick("帮我定位");
        waitFor("located", () -> text(create, R.id.create_family_family_location_tv).equals("北京市•北京市•海淀区"));
    }

    /** The family list from the switch screen; a family added there; a row opens its settings. */
    @Test
    public void manageFamilies() {
        HomeActivity home = familyHome("老家");
        click(home, R.id.f_home_has_family_family_switch_tv);
        SwitchFamilyActivity switcher = (SwitchFamilyActivity) follow(home);
        ViewGroup switchRows = switcher.findViewById(R.id.switch_family_family_contain_ll);
        waitFor("rows", () -> switchRows.getChildCount() == 1);
        click(switcher, R.id.switch_family_family_room_manager_tv);
        FamilyManagerActivity manager = (FamilyManagerActivity) follow(switcher);
        ViewGroup rows = manager.findViewById(R.id.family_manager_family_contain_ll);
        // The manager draws its one row without waiting, unlike the other lists.
        assertEquals(1, rows.getChildCount());

        click(manager, R.id.title_bar_right_fl);
        CreateFamilyActivity create = (CreateFamilyActivity) follow(manager);
        type(create, R.id.create_family_family_name_etwc, "新家");
        click(create, R.id.create_family_create_tv);
        waitFor("created", create::isFinishing);
        back(create, manager, true);
        // The manager reloads its list when the create screen returns, and the new family comes
        // second.
        waitFor("two rows", () -> rows.getChildCount() == 2);
        assertEquals("新家", ((TextView) rows.getChildAt(1).findViewById(R.id.widget_family_manager_family_name_tv)).getText().toString());

        click(rows.getChildAt(0));
        FamilySettingActivity setting = (FamilySettingActivity) follow(manager);
        assertEquals("老家", text(setting, R.id.family_setting_family_name_tv));
        setting.finish();
        back(setting, manager, true);
        click(manager, R.id.title_bar_left_fl);
        back(manager, switcher, true);
        // Closing the manager makes the switch screen load again, now with two families.
        waitFor("two families", () -> switchRows.getChildCount() == 2);
    }

    /** A family renamed in its settings; the family list shows the new name. */
    @Test
    public void renameFamily() {
        FamilyManagerActivity manager = manager(familyHome("老家"));
        FamilySettingActivity setting = setting(manager, 0);
        click(setting, R.id.family_setting_family_name_contain_rl);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditTextWithClear name = edit.findViewById(R.id.dialog_title_with_title_edit_text_etwc);
        assertEquals("老家", name.getEditText().getText().toString());
        // A lone space counts as empty and is refused with the same message as an empty name.
        name.getEditText().setText(" ");
        click(edit.findViewById(R.id.dialog_edit_with_title_right_text_tv));
        assertEquals("名称不能为空", dialogText(R.id.dialog_error_reminder_tv));

        name.getEditText().setText("外婆家");
        click(edit.findViewById(R.id.dialog_edit_with_title_right_text_tv));
        waitFor("renamed", () -> text(setting, R.id.family_setting_family_name_tv).equals("外婆家"));
        // user/home gives the current family, which here is the only one.
        assertEquals("外婆家", AsUser.app().call("GET", "user/home", null).getAsJsonObject().get("homeName").getAsString());
        click(setting, R.id.title_bar_left_fl);
        back(setting, manager, true);
        // findViewById returns the first name view in the list, here that of the only family.
        assertEquals("外婆家", ((TextView) manager.findViewById(R.id.widget_family_manager_family_name_tv)).getText().toString());
    }

    /**
     * A family's location from the address dialog (a city with no city level: the province is
     * not sent), then from "帮我定位".
     */
    @Test
    public void setFamilyLocation() {
        FamilySettingActivity setting = setting(manager(familyHome("老家")), 0);
        click(setting, R.id.family_setting_family_location_contain_rl);
        // The dialog's footer closes it without changing the location.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_address_footer_tv));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(setting, R.id.family_setting_family_location_contain_rl);
        // 北京市 has no city level: two picks complete it, the screen shows 北京市 as both province and
        // city, and the backend gets 北京市 as the city.
        pick("北京市");
        pick("海淀区");
        waitFor("location", () -> text(setting, R.id.family_setting_family_location_tv).equals("北京市 • 北京市 • 海淀区"));
        JsonObject home = AsUser.app().home("老家");
        assertEquals("北京市", home.get("city").getAsString());
        assertEquals("海淀区", home.get("county").getAsString());

        click(setting, R.id.family_setting_family_location_contain_rl);
        pick("湖北省");
        pick("武汉市");
        pick("江汉区");
        waitFor("location", () -> text(setting, R.id.family_setting_family_location_tv).equals("湖北省 • 武汉市 • 江汉区"));
        // A three-level pick stores the picked city, here 武汉市.
        assertEquals("武汉市", AsUser.app().home("老家").get("city").getAsString());

        located(setting, "广东省", "深圳市", "南山区");
        // Granting first means "帮我定位" reads the fix at once, without a permission request.
        shadowOf(setting.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(setting, R.id.family_setting_family_location_contain_rl);
        pick("帮我定位");
        waitFor("located", () -> text(setting, R.id.family_setting_family_location_tv).equals("广东省 • 深圳市 • 南山区"));
        // The province comes from the geocoder's admin area.
        assertEquals("广东省", AsUser.app().home("老家").get("province").getAsString());
    }

    /** A family deleted from its settings after the confirm dialog; its row leaves the list. */
    @Test
    public void deleteFamily() {
        HomeActivity home = familyHome("老家");
        // A second family means one row is left in the list once the first is deleted.
        AsUser.app().call("POST", "user/home/add", map("homeName", "新家"));
        FamilyManagerActivity manager = manager(home);
        FamilySettingActivity setting = setting(manager, 0);
        click(setting, R.id.family_setting_family_delete_contain_rl);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertFalse(setting.isFinishing());

        click(setting, R.id.family_setting_family_delete_contain_rl);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("deleted", setting::isFinishing);
        // The settings screen sets result code 2 for a deleted family, and the manager then
        // reloads its list.
        assertEquals(2, shadowOf(setting).getResultCode());
        back(setting, manager, true);
        ViewGroup rows = manager.findViewById(R.id.family_manager_family_contain_ll);
        waitFor("one row", () -> rows.getChildCount() == 1);
        // home returns null once no family has that name.
        assertNull(AsUser.app().home("老家"));
    }

    /** A new account signed in, with one family, which Home shows. */
    static HomeActivity familyHome(String homeName) {
        HomeActivity home = Jobs.signedIn();
        AsUser.app().call("POST", "user/home/add", map("homeName", homeName));
        back(null, home, false);
        // Home has loaded the family once its name shows.
        waitFor("family", () -> homeName.equals(text(home, R.id.f_home_has_family_family_name_tv)));
        return home;
    }

    /** Home → 切换家庭 → 家庭管理, with the family list loaded. */
    static FamilyManagerActivity manager(HomeActivity home) {
        click(home, R.id.f_home_has_family_family_switch_tv);
        SwitchFamilyActivity switcher = (SwitchFamilyActivity) follow(home);
        ViewGroup rows = switcher.findViewById(R.id.switch_family_family_contain_ll);
        // Waiting for at least one row means the switch screen has loaded before its 家庭管理 entry is
        // used.
        waitFor("families", () -> rows.getChildCount() > 0);
        click(switcher, R.id.switch_family_family_room_manager_tv);
        return (FamilyManagerActivity) follow(switcher);
    }

    static FamilySettingActivity setting(FamilyManagerActivity manager, int row) {
        ViewGroup rows = manager.findViewById(R.id.family_manager_family_contain_ll);
        // Waits until the list has a row at that index, so setting(manager, 0) needs at least one
        // family.
        waitFor("families", () -> rows.getChildCount() > row);
        click(rows.getChildAt(row));
        return (FamilySettingActivity) follow(manager);
    }

    /** Where this machine's location service and geocoder place the user. */
    private static void located(Context context, String province, String city, String district) {
        // A last-known GPS fix with the current time; the coordinates do not matter, because the
        // geocoder below answers every lookup with the one address.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(113.9);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager manager = shadowOf(context.getSystemService(LocationManager.class));
        manager.setLocationEnabled(true);
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Admin area, locality and sub-locality come back as province, city and district, which is
        // how "广东省", "深圳市", "南山区" become the settings screen's "广东省 • 深圳市 • 南山区".
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        Geocoder geocoder = new Geocoder(context);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The app's LocationClient takes this geocoder for its lookups.
        LocationClient.setGeocoder(geocoder);
    }

    @After
    public void forgetGeocoder() {
        // Clears the geocoder so no later test gets this test's address, then stops polling as the
        // timer tests do.
        LocationClient.setGeocoder(null);
        Jobs.stopPolling();
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // The arguments alternate key and value: map("homeName", "老家") gives {homeName=老家}. An odd
        // count throws on the missing value, a key that is not a String fails the cast, and a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_address_city_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // The click passes no row view, only the index, and the address dialog acts on the
                // index alone.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A name missing from the current level fails the test and names the entry it could not
        // find.
        throw new AssertionError("no " + name);
    }
}
