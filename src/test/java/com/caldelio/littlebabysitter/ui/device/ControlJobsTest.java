package com.caldelio.littlebabysitter.ui.device;

import static com.caldelio.littlebabysitter.Jobs.text;
import static com.caldelio.littlebabysitter.Jobs.waitFor;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.button;
import static com.caldelio.littlebabysitter.ui.device.DeviceHome.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.mob.pushsdk.MobPush;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Hosts;

/** The control screens, opened from Home's grid, send through the host and show its pushes. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

    /**
     * OPEN and CLOSE are looked up inside the two-button switcher widgets. STOP is looked up
     * inside the three-button widget, whose open and close ids the window test names in full.
     */
    private static final int OPEN = R.id.widget_open_and_close_switcher_open_tv;
    private static final int CLOSE = R.id.widget_open_and_close_switcher_close_tv;
    private static final int STOP = R.id.widget_open_and_close_and_stop_switcher_stop_tv;

    /** A device whose host is off: the control fails and the button goes back. */
    private static void failsOffline(Activity screen, int control, int id, String toast) {
        // toastOf taps the button and returns the toast text. The button is then looked up again
        // to check that it did not stay selected after the failed send.
        assertEquals(toast, toastOf(button(screen, control, id)));
        assertFalse(button(screen, control, id).isSelected());
    }

    @After
    public void stopPolling() {
        // Without this, polling started by one test's screens would keep running into the next
        // test.
        Jobs.stopPolling();
    }

    @Test
    public void socketOnAndOffWithItsPowerData() {
        DeviceHome h = new DeviceHome();
        h.pair("0105", "台灯插座");
        Hosts.SubDevice socket = h.device;
        socket.amps = 500;
        h.offline("0103", "阳台插座");
        Activity screen = h.control("台灯插座");
        waitFor("the readings", () -> text(screen, R.id.socket_V_tv).equals("220.0 V"));
        assertEquals("0.0 A", text(screen, R.id.socket_I_tv));
        // The first key starts at off, so the close half of the switcher is the selected one.
        assertTrue(button(screen, R.id.socket_switcher_oacs, CLOSE).isSelected());

        assertEquals("控成功", toastOf(button(screen, R.id.socket_switcher_oacs, OPEN)));
        waitFor("the pushed readings", () -> text(screen, R.id.socket_I_tv).equals("5.0 A"));
        assertEquals("1100.0 瓦", text(screen, R.id.socket_P_tv));
        // The host's first key records the on command as "01". The close tap below sets it back to
        // "00".
        assertEquals("01", socket.keys[0].state);
        assertEquals("控成功", toastOf(button(screen, R.id.socket_switcher_oacs, CLOSE)));
        waitFor("off", () -> text(screen, R.id.socket_P_tv).equals("0.0 瓦"));
        assertEquals("00", socket.keys[0].state);
        screen.finish();

        failsOffline(h.control("阳台插座"), R.id.socket_switcher_oacs, OPEN, "控失败");
    }

    @Test
    public void wallSwitchKeysOnAndOff() {
        DeviceHome h = new DeviceHome();
        h.pair("0007", "客厅开关");
        Hosts.Key[] keys = h.device.keys;
        // Presetting the third key to "01" lets the wait below tell when the screen has loaded the
        // states. The third key's icon turns selected only after that load.
        keys[2].state = "01";
        h.offline("0005", "门厅开关");
        Activity screen = h.control("客厅开关");
        assertTrue(screen.findViewById(R.id.zero_fire_switch_3_contain_ll).isShown());
        waitFor("the states", () -> screen.findViewById(R.id.zero_fire_switch_3_icon_light_3_iv).isSelected());

        assertEquals("控成功", toastOf(button(screen, R.id.zero_fire_switch_3_switcher_2_oacs, OPEN)));
        assertTrue(screen.findViewById(R.id.zero_fire_switch_3_icon_light_2_iv).isSelected());
        assertEquals("控成功", toastOf(button(screen, R.id.zero_fire_switch_3_switcher_3_oacs, CLOSE)));
        assertFalse(screen.findViewById(R.id.zero_fire_switch_3_icon_light_3_iv).isSelected());
        // Only the second key was opened and the third closed, so the keys read off, on, off.
        assertEquals("00 01 00", keys[0].state + " " + keys[1].state + " " + keys[2].state);
        screen.finish();

        failsOffline(h.control("门厅开关"), R.id.zero_fire_switch_1_switcher_oacs, OPEN, "控失败");
    }

    @Test
    public void windowOpenCloseStop() {
        DeviceHome h = new DeviceHome();
        h.pair("0204", "主卧窗户");
        Hosts.Key[] keys = h.device.keys;
        // The second route starts at "01", and its icon turns selected once the states are loaded.
        keys[1].state = "01";
        h.offline("0201", "书房窗帘");
        Activity screen = h.control("主卧窗户");
        int route1 = R.id.curtain_2_switcher_1_oacss;
        int route2 = R.id.curtain_2_switcher_2_oacss;
        waitFor("the states", () -> screen.findViewById(R.id.curtain_2_icon_state_2_iv).isSelected());
        // A push of another kind, with no stateStr, is not for this screen.
        MobPush.deliverCustomMessage("{\"msg\":\"家庭邀请\"}");
        // Running the main looper delivers the push before any control is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // Each push makes the screen query the host again; no step repeats a state its route had.
        assertEquals("控制成功", toastOf(button(screen, route1, R.id.widget_open_and_close_and_stop_switcher_open_tv)));
        assertTrue(screen.findViewById(R.id.curtain_2_icon_state_1_iv).isSelected());
        assertEquals("控制成功", toastOf(button(screen, route2, R.id.widget_open_and_close_and_stop_switcher_close_tv)));
        assertEquals("控制成功", toastOf(button(screen, route2, STOP)));
        assertEquals("控制成功", toastOf(button(screen, route1, R.id.widget_open_and_close_and_stop_switcher_close_tv)));
        // Route 1 was opened and then closed, ending at "02". Route 2 was closed and then stopped,
        // ending at "00".
        assertEquals("02 00", keys[0].state + " " + keys[1].state);
        waitFor("closed and stopped", () -> !screen.findViewById(R.id.curtain_2_icon_state_1_iv).isSelected()
                && button(screen, route2, STOP).isSelected());
        screen.finish();

        // The offline device uses the one-route switcher, and its stop button is checked.
        failsOffline(h.control("书房窗帘"), R.id.curtain_1_switcher_oacs, STOP, "控制失败");
    }

    @Test
    public void receiverOnAndOff() {
        DeviceHome h = new DeviceHome();
        h.pair("0019", "热水器");
        Hosts.Key key = h.device.keys[0];
        // Both devices use the same type and subtype, so the offline one differs only in its host.
        h.offline("0019", "空调");
        Activity screen = h.control("热水器");
        waitFor("the state", () -> button(screen, R.id.receiver_switcher_oacs, CLOSE).isSelected());

        assertEquals("控成功", toastOf(button(screen, R.id.receiver_switcher_oacs, OPEN)));
        assertEquals("01", key.state);
        assertEquals("控成功", toastOf(button(screen, R.id.receiver_switcher_oacs, CLOSE)));
        assertEquals("00", key.state);
        screen.finish();

        failsOffline(h.control("空调"), R.id.receiver_switcher_oacs, OPEN, "控失败");
    }

    @Test
    public void receiverLightBlinks() {
        DeviceHome h = new DeviceHome();
        h.pair("0019", "热水器");
        h.offline("0019", "空调");
        Activity screen = h.control("热水器");
        // Tapping the find area on an online receiver gives the success toast. The same tap for
        // the offline one gives the failure toast.
        assertEquals("查找成功", toastOf(screen.findViewById(R.id.receiver_find_location_contain_ll)));
        screen.finish();
        Activity offline = h.control("空调");
        assertEquals("查找失败", toastOf(offline.findViewById(R.id.receiver_find_location_contain_ll)));
    }
}
