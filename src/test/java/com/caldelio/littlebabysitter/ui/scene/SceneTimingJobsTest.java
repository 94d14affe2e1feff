/*
 * Takes one scene timer through its whole life from the scene's settings screens under
 * Robolectric. Each step is checked on the timing list and also in the backend through timer().
 * The steps depend on each other in order: the list starts empty, saving before a time is chosen
 * only raises an error, and then the timer is added, given custom days, paused from the list row's
 * toggle and deleted. edit() opens the list's first row in SetTimingActivity.
 */
package com.caldelio.littlebabysitter.ui.scene;

import static com.caldelio.littlebabysitter.Jobs.back;
import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.scene.SceneJobsTest.create;
import static com.caldelio.littlebabysitter.ui.scene.Family.scenes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.SetTimingActivity;
import com.caldelio.littlebabysitter.ui.device.TimingActivity;
import com.caldelio.littlebabysitter.ui.room.Household;
import com.google.gson.JsonObject;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A scene's timers, from the scene's settings. */
@RunWith(RobolectricTestRunner.class)
public class SceneTimingJobsTest {

    /** Added daily at 22:30 (not before a time is set), moved to Monday and Wednesday, paused, deleted. */
    @After
    public void closeApp() {
        // Runs after every test and stops any polling begun through Jobs.
        Jobs.stopPolling();
    }

    @Test
    public void sceneTimers() {
        Family family = new Family();
        SceneInformationActivity info = create(family, "睡觉", 6, new int[]{0, 0, 2, 0});
        click(info, R.id.title_bar_right_fl);
        SceneSettingActivity setting = (SceneSettingActivity) follow(info);
        click(setting, R.id.scene_setting_timing_dsi);
        TimingActivity timing = (TimingActivity) follow(setting);
        ListView list = timing.findViewById(R.id.timing_has_timing_contain_lv);
        View none = timing.findViewById(R.id.timing_no_timing_contain_ll);
        // With no timers, the placeholder layout is shown instead of the ListView.
        waitFor("no timer", () -> none.getVisibility() == View.VISIBLE);

        click(timing, R.id.title_bar_right_fl);
        SetTimingActivity set = (SetTimingActivity) follow(timing);
        click(set, R.id.title_bar_right_fl);
        // Saving with no time chosen keeps the screen open and shows this error text in a dialog.
        assertEquals("请先设置时间", dialogText(R.id.dialog_error_reminder_tv));
        click(set, R.id.set_timing_time_contain_ll);
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView<?>) time.findViewById(R.id.dialog_timing_time_hour_wv)).setSelection(22);
        ((WheelView<?>) time.findViewById(R.id.dialog_timing_time_minute_wv)).setSelection(30);
        // Confirming takes the wheel selections made above, 22 and 30, which the screen then shows
        // as "22:30".
        click(time.findViewById(R.id.dialog_timing_time_be_sure_tv));
        click(set, R.id.set_timing_repeat_contain_ll);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_repeat_everyday_tri));
        assertEquals("22:30 每天", text(set, R.id.set_timing_time_tv) + " " + text(set, R.id.set_timing_repeat_tv));
        click(set, R.id.title_bar_right_fl);
        // The timer is accepted once SetTimingActivity finishes itself, so isFinishing is what the
        // test waits on.
        waitFor("the timer added", set::isFinishing);
        back(null, timing, false);
        waitFor("one timer", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        // Expected backend state: execType 2 is rendered as "每天", jobState is 1 and execState is
        // "00".
        assertEquals("22:30 每天 1 00", timer());

        set = edit(timing, list);
        click(set, R.id.set_timing_repeat_contain_ll);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_repeat_custom_tri));
        Dialog days = ShadowDialog.getLatestDialog();
        click(days.findViewById(R.id.dialog_timing_repeat_custom_item_2));
        // Custom items 2 and 4 are chosen, which the backend then stores as execType 3 with
        // execWeeklyDay "2,4".
        click(days.findViewById(R.id.dialog_timing_repeat_custom_item_4));
        click(days.findViewById(R.id.dialog_timing_repeat_custom_be_sure_tv));
        click(set, R.id.title_bar_right_fl);
        waitFor("the timer changed", set::isFinishing);
        back(null, timing, false);
        waitFor("Monday and Wednesday", () -> timer().startsWith("22:30 2,4 "));

        // Under Robolectric the ListView has no child views until populateItems lays them out, so
        // getChildAt(0) needs this call.
        shadowOf(list).populateItems();
        click(list.getChildAt(0).findViewById(R.id.timing_item_on_or_off_iv));
        // The row's toggle turns jobState from 1 to 0 and leaves the time, the days and execState
        // unchanged.
        waitFor("paused", () -> timer().equals("22:30 2,4 0 00"));

        set = edit(timing, list);
        click(set, R.id.set_timing_delete_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        waitFor("the timer deleted", set::isFinishing);
        back(null, timing, false);
        waitFor("no timer", () -> none.getVisibility() == View.VISIBLE);
    }

    /**
     * Lays out the rows, clicks the first one and returns the SetTimingActivity that the click
     * started.
     */
    private static SetTimingActivity edit(TimingActivity timing, ListView list) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        return (SetTimingActivity) follow(timing);
    }

    /** The scene's timer in the backend: time, days (type 2: daily), jobState, execState. */
    private static String timer() {
        String id = scenes().get(0).getAsJsonObject().get("id").getAsString();
        JsonObject timer = Household.call("GET", "timing/scene/" + id, null).getAsJsonArray().get(0).getAsJsonObject();
        // execType "2" prints as "每天", "3" prints the weekly days (for example "2,4"), and any
        // other type prints as its raw value.
        String type = timer.get("execType").getAsString();
        return timer.get("execTime").getAsString() + " " + (type.equals("2") ? "每天" : type.equals("3")
                ? timer.get("execWeeklyDay").getAsString() : type) + " " + timer.get("jobState").getAsString()
                + " " + timer.get("execState").getAsString();
    }
}
