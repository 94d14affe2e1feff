/*
 * Application entry point that stores itself as a static instance, initializes the Matrix and Mob
 * SDKs from saved preferences, and starts the push message service at launch. It also holds
 * process-wide static fields for the current home, user and token. startTimer and stopTimer
 * control a repeating task every 3000 ms that queries local devices through MatrixLocal. That
 * query is wrapped in an RxJava Single, so the search runs on a new thread and its outcome arrives
 * on the main thread.
 */
package com.caldelio.littlebabysitter.application;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.Matrix;
import galbetia.matrix.local.LocalDevice;
import galbetia.matrix.local.MatrixLocal;
import galbetia.matrix.util.PreferencesUtils;

import android.app.Application;
import android.content.Intent;

import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.service.PushMessageService;
import com.caldelio.littlebabysitter.utils.Contants;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.mob.MobSDK;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that point.
     */
    private static MyApplication mInstance;
    private String domain; //用户的domain
    private long domainId; //用户的domainId

    public static int style;

    public static Home currentHome;
    public static String userHomeId;
    public static String userIdStr;
    public static long userId;
    public static String token;
    private Timer timer; //计时器
    /**
     * Guards startTimer so that repeated calls don't create a second timer.
     */
    boolean isRunning = false; //计时器是否在运行

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        // The stored domain and domainId fall back to a default string and Contants.MAJORDOMAINID
        // when never saved, and both must be read before Matrix.init uses them.
        domain = PreferencesUtils.getString(this, "domain", "caldelio");
        domainId = PreferencesUtils.getLong(this, "domainId", Contants.MAJORDOMAINID);
        Matrix.init(this, domain, domainId, 1, 0);

        MobSDK.init(this);
        // Registers the push receiver.
        startService(new Intent(this, PushMessageService.class));
    }

    public static MyApplication getInstance() {
        return mInstance;
    }


    public void startTimer() {
        ToastUtil.e("--开启定时器-- ");
        // When the timer is already running the call only logs. Otherwise the task fires at once
        // and then every 3000 ms on the Timer's own thread.
        if (!isRunning) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //刷新主机在线状态
                    refreshHostStatus();

                }

            }, 0, 3000);
            isRunning = true;
        }
    }

    public void stopTimer() {
        ToastUtil.e("--关闭定时器-- ");
        // A cancelled Timer can't be rescheduled, so startTimer builds a fresh one each time.
        // Calling stop before any start finds a null timer and does nothing.
        if (timer != null) {
            timer.cancel();
            isRunning = false;
        }
    }

    private void refreshHostStatus() {
        // Adapts the callback-based findDevice into a Single. Success emits the device list and
        // error emits the MatrixError, and both are delivered on the main thread.
        Single.create(new SingleOnSubscribe<List<LocalDevice>>() {
            @Override
            public void subscribe(final SingleEmitter<List<LocalDevice>> e) throws Exception {
                MatrixLocal.localDeviceManager().findDevice(new MatrixCallback<List<LocalDevice>>() {
                    @Override
                    public void success(List<LocalDevice> localDevices) {
                        e.onSuccess(localDevices);

                    }

                    @Override
                    public void error(MatrixError matrixError) {
                        e.onError(matrixError);
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalDevice>>() {
                               @Override
                               public void accept(List<LocalDevice> localDevices) throws Exception {
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                               }
                           }

                );
    }
}
