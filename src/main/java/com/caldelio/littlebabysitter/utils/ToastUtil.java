/*
 * Wraps Log calls under one tag, enabled by the compile-time isDebug switch. It also shows short
 * toasts through a single shared Toast, so a new message replaces the text of the current toast
 * instead of queueing another one.
 */
package com.caldelio.littlebabysitter.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {
    public static final String TAG = "ToastUtil";
    //是否调试阶段
    public static final boolean isDebug = true;

    public static void w(String msg) {
        if (isDebug) {

            Log.w(TAG, msg);
        }

    }

    public static void e(String msg) {
        if (isDebug) {

            Log.e(TAG, msg);
        }

    }

    public static void d(String msg) {

        if (isDebug) {

            Log.d(TAG, msg);
        }

    }


    /**
     * Created on first use from the application context rather than the caller's context, then
     * reused by setText for every later message.
     */
    static Toast toast;

    public static void showToast(Context context, String msg) {

        if (toast == null) {

            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }
}
