// Stand-in for MobPush (MobTech push service, not rebuilt here): it keeps the alias and the added
// receivers, and hands each custom message given to deliverCustomMessage to the receivers on the
// main thread, as the service hands on what the cloud pushes. Nothing is sent off this machine.
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    private static final List<MobPushReceiver> sReceivers = new CopyOnWriteArrayList<>();
    private static volatile String sAlias;

    public static void addPushReceiver(MobPushReceiver receiver) {
        sReceivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        sReceivers.remove(receiver);
    }

    public static void setAlias(String alias) {
        sAlias = alias;
    }

    public static void deleteAlias() {
        sAlias = null;
    }

    /**
     * The alias this phone is known by, or null when none is set.
     */
    public static String getAlias() {
        return sAlias;
    }

    /**
     * Delivers a pushed custom message, e.g. a host's JSON {"physicalId": ..., "stateStr": ...}, to
     * the receivers that are added when it reaches the main thread. Callable from any thread.
     */
    public static void deliverCustomMessage(String content) {
        final MobPushCustomMessage message = new MobPushCustomMessage(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver receiver : sReceivers) {
                    receiver.onCustomMessageReceive(MobSDK.getContext(), message);
                }
            }
        });
    }
}
