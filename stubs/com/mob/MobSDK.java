// Stand-in for MobSDK of the MobTech SDK, a push service that is not rebuilt here: it keeps the
// application context that MobPush hands to its receivers. Nothing is sent off this machine.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
