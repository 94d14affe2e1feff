/*
 * Registers a single MobPush receiver when the service is created. Each of the five push callbacks
 * only passes a message to ToastUtil.e, prefixed with the callback's name. These callbacks cover
 * custom messages, notification arrival, notification opening, and tag and alias results.
 */
package com.caldelio.littlebabysitter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

public class PushMessageService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens in onCreate, so callbacks arrive only after the service has been
        // started.
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                ToastUtil.e("------PushMessageService  ----onCustomMessageReceive  " + mobPushCustomMessage.toString());
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("------PushMessageService  ----onNotifyMessageReceive  " + mobPushNotifyMessage.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("------PushMessageService  ----onNotifyMessageOpenedReceive  " + mobPushNotifyMessage.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                // Only the tag array is placed in the message; neither int argument is included.
                ToastUtil.e("------PushMessageService  ----onTagsCallback  " + strings);
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
                ToastUtil.e("------PushMessageService  ----onAliasCallback  " + s);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }
}
