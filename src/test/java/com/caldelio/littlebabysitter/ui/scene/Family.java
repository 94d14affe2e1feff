package com.caldelio.littlebabysitter.ui.scene;

import static com.caldelio.littlebabysitter.Jobs.waitFor;

import android.view.View;
import android.view.ViewGroup;

import com.caldelio.littlebabysitter.Jobs;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.AddHostActivity;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.room.Household;
import com.google.gson.JsonArray;

import java.util.Random;

import org.robolectric.RuntimeEnvironment;

import stubs.host.Hosts;

/**
 * What the scene jobs start from: the rooms' household (a family with a host bound and a socket, a
 * two-key wall switch and a curtain paired, in this order the host's keys), with Home showing the
 * scene tab's add icon.
 */
final class Family {

    private static final Random CODES = new Random();

    final HomeActivity home = Household.home();
    final String host = Household.device(null).get("physicalId").getAsString();
    final String wallSwitch = Household.device(Household.SWITCH).get("deviceCode").getAsString();
    final String curtain = Household.device(Household.CURTAIN).get("deviceCode").getAsString();

    Family() {
        View add = home.findViewById(R.id.f_scene_add_iv);
        waitFor("the scene add icon", () -> add.getVisibility() == View.VISIBLE);
    }

    /** Back on Home, which reloads the family and its scenes; returns the scene cards once count show. */
    ViewGroup backHome(int count) {
        Jobs.back(null, home, false);
        ViewGroup cards = home.findViewById(R.id.f_scene_has_scene_item_contain_ll);
        View none = home.findViewById(R.id.f_scene_no_scene_contain_ll);
        waitFor(count + " scenes", () -> count == 0 ? none.getVisibility() == View.VISIBLE
                : cards.getChildCount() == count && none.getVisibility() == View.GONE);
        return cards;
    }

    /** The brand list the app keeps from adding the host (AddHostActivity), which the switch search reads. */
    void brands() {
        Jobs.open(AddHostActivity.class, null);
        waitFor("the brand list", Family::brandsKept);
    }

    /** Whether the app keeps the brand list (for the family shown). */
    static boolean brandsKept() {
        ServerDataDao dao = new ServerDataDao(RuntimeEnvironment.getApplication());
        try {
            return dao.getDataByUrlName("brandList") != null;
        } finally {
            dao.closeDB();
        }
    }

    /**
     * A sub-device of that type + subtype paired with the host (a scene switch is "0014"); returns its
     * code, which starts with "00": the first key's code is the device code.
     */
    String pair(String typeSub) {
        String code = String.format("00%06X", CODES.nextInt(0x1000000));
        Hosts.pair(host, typeSub, code, "STUB00031234567890");
        return code;
    }

    /** The family's scenes, as the backend gives them to the scene tab. */
    static JsonArray scenes() {
        return Household.call("GET", "scene", null).getAsJsonArray();
    }
}
