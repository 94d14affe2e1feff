/*
 * Robolectric tests that work a switch's lower key timers the way a user does: each test walks
 * from Home through the device's settings and 定时 to that key's timer list, drives the add, edit,
 * delete and on/off screens, then checks both the drawn rows and what the backend returns for the
 * key. Household.call sets up timers and reads them back, addressed by the key id from the timer
 * screen's intent. The private helpers share no state: each finds the latest dialog or the list
 * again, and each step waits until its screen has finished or redrawn before the next begins.
 */
package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.click;
import static com.caldelio.littlebabysitter.Jobs.dialogText;
import static com.caldelio.littlebabysitter.Jobs.follow;
import static com.caldelio.littlebabysitter.Jobs.tap;
import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.Jobs.withText;
import static com.caldelio.littlebabysitter.ui.room.Household.SWITCH;
import static com.caldelio.littlebabysitter.ui.room.Household.call;
import static com.caldelio.littlebabysitter.ui.room.Household.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.room.Household;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The timers' jobs on the lower key of a two-key switch, from Home as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class TimingJobsTest {

    /**
     * Runs after each test and calls Jobs.stopPolling, so polling started by one test's screens
     * does not run on into the next.
     */
    @After
    public void closeApp() {
        Jobs.stopPolling();
    }

    /** On at 07:30 on Monday and Wednesday, off daily at 22:05; ✓ without a time or without days is refused. */
    @Test
    public void setTimers() {
        // A fresh household has no timers, so the list starts empty and the two timers added here
        // are rows 0 and 1.
        Activity timing = timingOfLowerKey(Household.home());
        Activity set = add(timing, R.id.dialog_add_timing_open_tv);
        click(set, R.id.title_bar_right_fl);
        assertEquals("请先设置时间", dialogText(R.id.dialog_error_reminder_tv));
        time(set, 7, 30);
        repeat(set, "自定义");
        // Cancelling the custom-days dialog leaves no day chosen, which is why the next save is
        // refused with the second message.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_timing_repeat_custom_cancel_tv));
        click(set, R.id.title_bar_right_fl);
        assertEquals("请先选择星期", dialogText(R.id.dialog_error_reminder_tv));
        repeat(set, "自定义");
        tap(dialog(), "周一");
        tap(dialog(), "周三");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_timing_repeat_custom_be_sure_tv));
        // Each chosen day is followed by a space, so two days give "周一 周三 " with a trailing space.
        assertEquals("周一 周三 ", text(set, R.id.set_timing_repeat_tv));
        save(set);

        set = add(timing, R.id.dialog_add_timing_close_tv);
        time(set, 22, 5);
        repeat(set, "每天");
        save(set);
        // Back on the timer list, which is then waited on until it draws the two saved timers.
        Jobs.back(null, timing, false);
        ListView list = rows(timing, 2);
        assertEquals("07:30", rowText(list.getChildAt(0), R.id.timing_item_time_tv));
        assertEquals("周一 周三 ", rowText(list.getChildAt(0), R.id.timing_item_number_tv));
        assertEquals("开启", rowText(list.getChildAt(0), R.id.timing_item_state_tv));
        assertEquals("每天", rowText(list.getChildAt(1), R.id.timing_item_number_tv));
        assertEquals("关闭", rowText(list.getChildAt(1), R.id.timing_item_state_tv));
        JsonObject first = timers(timing).get(0).getAsJsonObject();
        // Days are numbered from Sunday as 1: 周一 is sent as 2 and 周三 as 4, and the editing test
        // shows 1 and 7 read back as 周日 and 周六.
        assertEquals("2,4", first.get("execWeeklyDay").getAsString());
        assertEquals("01", first.get("execState").getAsString());
    }

    /** A timer's time and repeat changed; another deleted, where 取消 first sends nothing. */
    @Test
    public void editAndDeleteTimers() throws InterruptedException {
        Activity timing = timingOfLowerKey(Household.home());
        String keyId = key(timing).getId();
        // Two timers are created straight on the backend: 06:45 on days 1 and 7 with state "01",
        // and 23:00 with state "00".
        call("POST", "timing", map("deviceKeyId", keyId, "execType", "3", "execWeeklyDay", new String[]{"1", "7"},
                "execState", "01", "execTime", "06:45"));
        call("POST", "timing", map("deviceKeyId", keyId, "execType", "1", "execWeeklyDay", new String[0],
                "execState", "00", "execTime", "23:00"));
        Jobs.back(null, timing, false);
        ListView list = rows(timing, 2);

        // Row 0 is the 06:45 timer, since the repeat text it opens with reads back its days 1 and
        // 7.
        Activity set = open(list, 0);
        assertEquals("周日 周六 ", text(set, R.id.set_timing_repeat_tv));
        time(set, 8, 15);
        repeat(set, "执行一次");
        save(set);

        // Row 1, the 23:00 timer, is the one deleted.
        set = open(list, 1);
        click(set, R.id.set_timing_delete_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(set, R.id.set_timing_delete_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        // The set screen finishes only once the backend has deleted the timer.
        waitFor("the timer deleted", set::isFinishing);

        // Pausing and resuming the list makes it load again; only after that does the list come
        // down to one row.
        backWhileTheListDraws(timing);
        list = rows(timing, 1);
        assertEquals("08:15", rowText(list.getChildAt(0), R.id.timing_item_time_tv));
        assertEquals("执行一次", rowText(list.getChildAt(0), R.id.timing_item_number_tv));
        // The edited timer kept its state "01", even though its time and repeat changed.
        assertEquals("01", timers(timing).get(0).getAsJsonObject().get("execState").getAsString());
    }

    /** A timer turned off and on again; when the backend refuses, the toggle goes back. */
    @Test
    public void turnTimerOffAndOn() {
        Activity timing = timingOfLowerKey(Household.home());
        call("POST", "timing", map("deviceKeyId", key(timing).getId(), "execType", "2",
                "execWeeklyDay", new String[0], "execState", "01", "execTime", "18:00"));
        Jobs.back(null, timing, false);
        View toggle = rows(timing, 1).getChildAt(0).findViewById(R.id.timing_item_on_or_off_iv);
        // A new timer with state "01" draws with its toggle selected.
        assertTrue(toggle.isSelected());
        click(toggle);
        // The backend's jobState flips to "0" on pause and "1" on resume, polled through timers
        // until the call has gone through.
        waitFor("the timer paused", () -> "0".equals(jobState(timing)));
        assertFalse(toggle.isSelected());
        click(toggle);
        waitFor("the timer resumed", () -> "1".equals(jobState(timing)));

        String timingId = timers(timing).get(0).getAsJsonObject().get("id").getAsString();
        // Deleting the timer behind the app's back makes the next toggle call fail.
        call("DELETE", "timing/" + timingId, null);
        click(toggle);
        // The toggle flips at once, before the backend answers.
        assertFalse(toggle.isSelected());
        // The row is looked up again on each poll, because the list may redraw its rows when the
        // refusal restores the toggle.
        waitFor("the toggle back on", () -> rows(timing, 1).getChildAt(0).findViewById(R.id.timing_item_on_or_off_iv).isSelected());
    }

    /** A two-key window's key list (as for a door) offers its two keys; the lower opens its timers. */
    @Test
    public void twoKeyWindowOffersTwoKeys() {
        // The device and its keys are built here, not fetched, and handed to the settings screen
        // through the intent extras "device" and "keyList".
        Device window = new Device();
        window.setDeviceType("02");
        window.setDeviceSubType("04");
        ArrayList<DeviceKey> keys = new ArrayList<>();
        for (String id : new String[]{"31", "32"}) {
            DeviceKey key = new DeviceKey();
            key.setId(id);
            keys.add(key);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra("device", window).putExtra("keyList", keys);
        Activity settings = Jobs.open(DeviceSettingActivity.class, intent);
        click(settings, R.id.device_setting_timing_dsi);
        // The third key's entry is hidden, so a device with two keys offers only two.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_list_key3_tv).getVisibility());
        tap(dialog(), "下键");
        DeviceKey chosen = shadowOf(settings).getNextStartedActivity().getParcelableExtra("key");
        // The lower key is the second in the list, so its id is "32".
        assertEquals("32", chosen.getId());
    }

    /** From Home: the switch's screen, its settings, 定时, and the lower key in the key list. */
    private static Activity timingOfLowerKey(HomeActivity home) {
        tap(home.findViewById(R.id.f_device_has_device_contain_hdv), SWITCH);
        Activity control = follow(home);
        // The control screen has loaded once the switch's name followed by " (默认房间)" appears.
        waitFor("the keys", () -> withText(control.getWindow().getDecorView(), SWITCH + " (默认房间)") != null);
        click(control, R.id.title_bar_right_fl);
        Activity settings = follow(control);
        click(settings, R.id.device_setting_timing_dsi);
        tap(dialog(), "下键");
        Activity timing = follow(settings);
        // The lower key's code begins with "01".
        assertTrue(key(timing).getKeyCode().startsWith("01"));
        waitFor("the empty list", () -> timing.findViewById(R.id.timing_no_timing_contain_ll).getVisibility() == View.VISIBLE);
        return timing;
    }

    private static DeviceKey key(Activity timing) {
        // The settings screen passes the chosen key to the timer screen as the "key" extra.
        return timing.getIntent().getParcelableExtra("key");
    }

    private static JsonArray timers(Activity timing) {
        // Each call asks the backend again; index 0 is the first timer in the order it returns
        // them.
        return call("GET", "timing/" + key(timing).getId(), null).getAsJsonArray();
    }

    private static String jobState(Activity timing) {
        return timers(timing).get(0).getAsJsonObject().get("jobState").getAsString();
    }

    private static View dialog() {
        // The decor view lets tap find a dialog row by its text.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String rowText(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The title bar's add, then 定时开启 or 定时关闭. */
    private static Activity add(Activity timing, int choice) {
        click(timing, R.id.title_bar_right_fl);
        click(ShadowDialog.getLatestDialog().findViewById(choice));
        // follow returns the screen the add dialog's choice opened.
        return follow(timing);
    }

    private static Activity open(ListView list, int row) {
        // Position and id are both the row index; the list's context is the timer screen, which
        // started the editor.
        list.performItemClick(list.getChildAt(row), row, row);
        return follow((Activity) list.getContext());
    }

    /** Turns the wheels of the time dialog to hour:minute and confirms. */
    private static void time(Activity set, int hour, int minute) {
        click(set, R.id.set_timing_time_contain_ll);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView<?>) dialog.findViewById(R.id.dialog_timing_time_hour_wv)).setSelection(hour);
        ((WheelView<?>) dialog.findViewById(R.id.dialog_timing_time_minute_wv)).setSelection(minute);
        // The wheel index is the value itself: hour 7 and minute 30 give the "07:30" the list
        // later shows.
        click(dialog.findViewById(R.id.dialog_timing_time_be_sure_tv));
    }

    private static void repeat(Activity set, String choice) {
        click(set, R.id.set_timing_repeat_contain_ll);
        // For "自定义" this opens the custom-days dialog, which the caller must confirm or cancel.
        tap(dialog(), choice);
    }

    private static void save(Activity set) {
        click(set, R.id.title_bar_right_fl);
        // The set screen finishes only after the backend accepts the timer.
        waitFor("the timer saved", set::isFinishing);
    }

    /**
     * Back on the timers, whose list draws and scrolls on the main thread: until that thread takes the
     * reload's answer, the rows under the list stay those it was told of.
     */
    private static void backWhileTheListDraws(Activity timing) throws InterruptedException {
        ListView list = timing.findViewById(R.id.timing_has_timing_contain_lv);
        int shown = list.getCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(timing);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(timing);
        Thread.sleep(2000);
        // The adapter still has the count from before the reload, 2 in editAndDeleteTimers
        // although one timer is gone, since the answer is applied only when the main thread takes
        // it; the rows call that follows waits for that.
        assertEquals(shown, list.getAdapter().getCount());
    }

    /** The list once it shows that many rows. */
    private static ListView rows(Activity timing, int count) {
        ListView list = timing.findViewById(R.id.timing_has_timing_contain_lv);
        // Child count counts drawn rows, so this waits until the list is both visible and laid out
        // with exactly that many.
        waitFor(count + " timers", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count);
        return list;
    }
}
