/*
 * Drives family sharing and membership end to end under Robolectric. Each test first builds its
 * state through backend calls made as AsUser accounts, then walks the app's screens from the My
 * tab or the family settings. It checks both what the rows show and what the backend reports
 * afterwards. The private helpers chain: my opens a My-tab item and returns the screen it started,
 * and members goes one step further to a member list and waits for its rows. share and join set up
 * invitations and memberships without touching the UI.
 */
package com.caldelio.littlebabysitter.ui.family;

import static com.caldelio.littlebabysitter.Jobs.back;
import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.family.FamilyJobsTest.familyHome;
import static com.caldelio.littlebabysitter.ui.family.FamilyJobsTest.manager;
import static com.caldelio.littlebabysitter.ui.family.FamilyJobsTest.map;
import static com.caldelio.littlebabysitter.ui.family.FamilyJobsTest.setting;
import static org.junit.Assert.assertEquals;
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
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.my.FamilyMemberWayActivity;
import com.caldelio.littlebabysitter.ui.my.InstructionActivity;
import com.caldelio.littlebabysitter.ui.my.ShareNoticeActivity;
import com.caldelio.littlebabysitter.ui.my.ShareWayActivity;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import galbetia.matrix.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * Runs after every test so that polling begun by that test's home screen does not outlive it.
     */
    @After
    public void stopPolling() {
        Jobs.stopPolling();
    }


    /**
     * 我的 → 分享 → the current family shared with a friend's phone, who gets a pending notice;
     * a number of no account is refused.
     */
    @Test
    public void shareFamily() {
        AsUser friend = AsUser.known();
        HomeActivity home = familyHome("老家");
        ShareWayActivity way = (ShareWayActivity) my(home, R.id.f_my_mi3);
        click(way, R.id.share_way_share_to_other_user_contain_rl);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditTextWithClear phone = edit.findViewById(R.id.dialog_title_with_title_and_reminder_edit_text_etwc);
        View share = edit.findViewById(R.id.dialog_edit_with_title_and_reminder_right_text_tv);
        // substring(1) drops the first character, so the number is one digit short and the dialog
        // rejects it without asking the backend. That is why the error is asserted at once rather
        // than awaited.
        phone.getEditText().setText(friend.phone.substring(1));
        click(share);
        assertEquals("账号错误", dialogText(R.id.dialog_error_reminder_tv));

        // A well-formed number with no account passes the local check and is refused only by the
        // backend, so the failure dialog has to be awaited.
        phone.getEditText().setText("13800000000");
        click(share);
        waitFor("unknown account", () -> "分享失败".equals(dialogText(R.id.dialog_error_reminder_tv)));

        phone.getEditText().setText(friend.phone);
        click(share);
        waitFor("shared", () -> "分享成功".equals(Jobs.toast()));
        // Reads the friend's share notices from the backend as the friend. Entry 0 is the share
        // just sent, and status "0" means it has not been answered yet, unlike the "1" that join
        // posts to accept.
        JsonObject notice = friend.call("GET", "home/share", null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("老家", notice.get("homeName").getAsString());
        assertEquals("0", notice.get("status").getAsString());
    }

    /**
     * 分享通知 lists three invitations: one whose family went meanwhile fails, one is ignored,
     * one accepted, whose family the user joins.
     */
    @Test
    public void answerInvitations() {
        AsUser owner = AsUser.known();
        HomeActivity home = Jobs.signedIn();
        // The phone the app stored at sign-in is the account the owner shares to.
        String me = PreferencesUtils.getString(home, "phone", null);
        // The families are created and shared in this order. The notice rows are expected in the
        // same order, with 奶奶家 in row 0 and 姑姑家 in row 2.
        for (String family : new String[]{"奶奶家", "舅舅家", "姑姑家"}) {
            owner.call("POST", "user/home/add", map("homeName", family));
            share(owner, family, me);
        }
        ShareWayActivity way = (ShareWayActivity) my(home, R.id.f_my_mi3);
        click(way, R.id.share_way_share_by_other_user_contain_rl);
        ShareNoticeActivity notices = (ShareNoticeActivity) follow(way);
        ViewGroup rows = notices.findViewById(R.id.share_notice_item_contain_ll);
        waitFor("notices", () -> rows.getChildCount() == 3);
        assertEquals("名称: 奶奶家", rowText(rows, 0, R.id.widget_share_notice_family_name_tv));
        assertEquals("分享来源: " + owner.phone, rowText(rows, 0, R.id.widget_share_notice_share_account_tv));

        // The owner deletes 姑姑家 before the user answers, so accepting row 2 must fail with 设置失败.
        owner.call("POST", "user/home/delete", map("userHomeId", owner.home("姑姑家").get("userHomeId").getAsString()));
        click(rows.getChildAt(2).findViewById(R.id.widget_share_notice_sure_tv));
        waitFor("gone", () -> "设置失败".equals(dialogText(R.id.dialog_error_reminder_tv)));
        // Ignoring row 0 leaves a single row, so the failed notice has also gone from the list and
        // only 舅舅家 remains.
        click(rows.getChildAt(0).findViewById(R.id.widget_share_notice_ignore_tv));
        waitFor("one left", () -> rows.getChildCount() == 1);
        click(rows.getChildAt(0).findViewById(R.id.widget_share_notice_sure_tv));
        waitFor("none left", () -> rows.getChildCount() == 0);
        // Checks the outcome from the backend as the app's user: the ignored family was not
        // joined, and 舅舅家 is held with manager "0", which means plain member.
        AsUser mine = AsUser.app();
        assertNull(mine.home("奶奶家"));
        assertEquals("0", mine.home("舅舅家").get("manager").getAsString());
    }

    /** 我的 → 家庭成员 → 查看成员 lists the manager and the member. */
    @Test
    public void viewMembers() {
        AsUser friend = AsUser.known();
        HomeActivity home = familyHome("老家");
        // Makes the friend a member through the backend before the screen opens, so the list loads
        // with two rows.
        join(friend, "老家");
        FamilyMemberActivity members = members((FamilyMemberWayActivity) my(home, R.id.f_my_mi2),
                R.id.family_member_way_query_contain_rl);
        ViewGroup rows = members.findViewById(R.id.family_member_member_contain_ll);
        // Row 0 is the signed-in manager with the （管理员） suffix, and row 1 is the friend.
        assertEquals(PreferencesUtils.getString(home, "phone", null) + "（管理员）",
                rowText(rows, 0, R.id.widget_family_member_member_name_tv));
        assertEquals(friend.phone, rowText(rows, 1, R.id.widget_family_member_member_name_tv));
        // On the query way the member row has no action image, whereas the transfer and delete
        // ways make that image tappable.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.widget_family_member_image_iv).getVisibility());
    }

    /**
     * From the family's settings, the manager role handed to the member after the confirm
     * dialog (cancelled once); the settings then open the plain member list.
     */
    @Test
    public void transferManager() {
        AsUser friend = AsUser.known();
        HomeActivity home = familyHome("老家");
        join(friend, "老家");
        FamilySettingActivity setting = setting(manager(home), 0);
        click(setting, R.id.family_setting_family_member_contain_rl);
        FamilyMemberWayActivity way = (FamilyMemberWayActivity) follow(setting);
        FamilyMemberActivity members = members(way, R.id.family_member_way_transfer_contain_rl);
        ViewGroup rows = members.findViewById(R.id.family_member_member_contain_ll);
        // The manager's own row has no action image, so the role can only be handed to another
        // member.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.widget_family_member_image_iv).getVisibility());
        click(rows.getChildAt(1).findViewById(R.id.widget_family_member_image_iv));
        // Cancelling the confirm dialog must leave the friend with manager "0".
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertEquals("0", friend.home("老家").get("manager").getAsString());

        click(rows.getChildAt(1).findViewById(R.id.widget_family_member_image_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        // Confirming makes the member screen set result code 1 and reload its rows, after which
        // the friend in row 1 carries the （管理员） suffix.
        waitFor("transferred", () -> shadowOf(members).getResultCode() == 1);
        waitFor("list again", () -> rowText(rows, 1, R.id.widget_family_member_member_name_tv).endsWith("（管理员）"));
        assertEquals("成员列表", text(members, R.id.title_bar_title_tv));
        // The screen stays open as a plain list, and the backend now has the app user as a member
        // with manager "0".
        assertEquals("0", AsUser.app().home("老家").get("manager").getAsString());

        // Finishing the list finishes the way screen as well, so going back lands on the settings.
        // Because the user is no longer manager, the member entry there now opens
        // FamilyMemberActivity directly instead of the way screen.
        members.finish();
        back(members, way, true);
        assertTrue(way.isFinishing());
        back(way, setting, true);
        click(setting, R.id.family_setting_family_member_contain_rl);
        assertTrue(follow(setting) instanceof FamilyMemberActivity);
    }

    /** Two members removed one after the other; each row goes and so does the membership. */
    @Test
    public void removeMembers() {
        AsUser friend = AsUser.known();
        AsUser cousin = AsUser.known();
        HomeActivity home = familyHome("老家");
        join(friend, "老家");
        join(cousin, "老家");
        FamilyMemberActivity members = members((FamilyMemberWayActivity) my(home, R.id.f_my_mi2),
                R.id.family_member_way_delete_contain_rl);
        ViewGroup rows = members.findViewById(R.id.family_member_member_contain_ll);
        // Waits for three rows, the manager plus both members, because the members helper only
        // waits for more than one.
        waitFor("members", () -> rows.getChildCount() == 3);
        // Row 1 is the first member after the manager. Once it goes, the cousin moves up into row
        // 1, so the same position is tapped again.
        click(rows.getChildAt(1).findViewById(R.id.widget_family_member_image_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("removed", () -> rows.getChildCount() == 2);
        // home returns null once the friend has left the family.
        assertNull(friend.home("老家"));
        assertEquals(cousin.phone, rowText(rows, 1, R.id.widget_family_member_member_name_tv));

        click(rows.getChildAt(1).findViewById(R.id.widget_family_member_image_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("removed again", () -> rows.getChildCount() == 1);
        assertNull(cousin.home("老家"));
    }

    /** 我的 → 说明书. */
    @Test
    public void readInstructions() {
        Activity instructions = my(Jobs.signedIn(), R.id.f_my_mi1);
        assertTrue(instructions instanceof InstructionActivity);
        assertEquals("说明书", text(instructions, R.id.title_bar_title_tv));
    }

    /** Opens the 我的 tab and taps one of its items; returns the screen it opens. */
    private static Activity my(HomeActivity home, int item) {
        // Child 2 of the tab bar is the My tab. The item only exists while that tab shows, and
        // follow returns the activity that Home started from it.
        click(((ViewGroup) home.findViewById(R.id.home_tab_contain_ll)).getChildAt(2));
        click(home, item);
        return follow(home);
    }

    /** 家庭成员 (a manager's way screen) → one of its ways, with the members loaded. */
    private static FamilyMemberActivity members(FamilyMemberWayActivity way, int wayId) {
        click(way, wayId);
        FamilyMemberActivity members = (FamilyMemberActivity) follow(way);
        ViewGroup rows = members.findViewById(R.id.family_member_member_contain_ll);
        // More than one row means the manager and at least one member have loaded, so the caller
        // never reads a list that is still filling.
        waitFor("members", () -> rows.getChildCount() > 1);
        return members;
    }

    /** The owner shares a family with the account; the account's user accepts when given. */
    private static void share(AsUser owner, String homeName, String account) {
        // Looks up the family's homeId as the owner sees it and posts a share to the account.
        // Nothing is accepted here; join does that separately.
        owner.call("POST", "home/share", map("homeId", owner.home(homeName).get("homeId").getAsString(),
                "shareAccount", account));
    }

    /** The friend joins the app user's family, as sharing and accepting do. */
    private static void join(AsUser friend, String homeName) {
        share(AsUser.app(), homeName, friend.phone);
        // Accepts every notice the friend holds by posting status "1". If the friend has several
        // pending shares, they all get accepted, not only the one for homeName.
        for (JsonElement notice : friend.call("GET", "home/share", null).getAsJsonArray()) {
            friend.call("POST", "home/share/status", map("id", notice.getAsJsonObject().get("id").getAsString(),
                    "status", "1"));
        }
    }

    private static String rowText(ViewGroup rows, int row, int id) {
        // Assumes the row exists and that id names a TextView inside it. A missing row makes
        // getChildAt return null and the lookup throw.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
