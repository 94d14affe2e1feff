package com.caldelio.littlebabysitter.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Wifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Hosts;

/** After SmartConfig the page finds the host it waits for on the local network (loopback here). */
@RunWith(RobolectricTestRunner.class)
public class AddHostReminder2ActivityTest {

    @Test
    public void aPoweredOnHostIsFoundOnTheLanAndEndsThePage() throws Exception {
        Hosts.addHost("0A1B2C3D4E5F");
        Device device = new Device();
        device.setPhysicalId("0A1B2C3D4E5F");
        Wifi wifi = new Wifi();
        wifi.setWifiName("home");
        wifi.setPsw("12345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddHostReminder2Activity.class)
                .putExtra("flag", 2).putExtra("device", device).putExtra("wifi", wifi);
        AddHostReminder2Activity page = Robolectric.buildActivity(AddHostReminder2Activity.class, intent).setup().get();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, shadowOf(page).getResultCode());
    }
}
