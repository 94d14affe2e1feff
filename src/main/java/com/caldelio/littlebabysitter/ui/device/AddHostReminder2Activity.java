/*
 * Runs the second host-pairing step: it starts an ESP8266 SmartConfig with the Wi-Fi name and
 * password from the "wifi" extra, while an AbleFind search waits for a local device whose physical
 * id matches the expected host. In flow 1 (a host from a scan) a match leads to a bind request to
 * the server and then to AddHostSetRoomActivity; in flow 2 (an existing Device) the match alone
 * ends the screen. The result code tells the caller how it ended: 1 paired, 2 stopped by the user,
 * 3 pairing failed. Every place that cancels the search also stops the activator, and mRetry_tv
 * restarts both after a failed bind.
 */
package com.caldelio.littlebabysitter.ui.device;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;
import galbetia.matrix.activator.DeviceActivator;
import galbetia.matrix.activator.DeviceType;
import galbetia.matrix.local.AbleFind;
import galbetia.matrix.local.LocalDevice;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class AddHostReminder2Activity extends BaseActivity {

    /**
     * Scanned host data from the "addDevice" extra; bindHost builds its request body from it, so
     * flow 1 needs it set.
     */
    private AddDevice mAddDevice;
    private Wifi mWifi;
    /**
     * Physical id the search must match. It stays null when the flag is neither 1 nor 2, and then
     * no found device can match, since equals(null) is false.
     */
    private String mHostId;
    private TitleBar mTitle_tb;
    private View mRetry_tv;
    private ShowDialog showDialog;
    private Dialog dialog;
    private DeviceActivator activator;
    private AbleFind ableFind;
    /**
     * Set true by deviceActive and false only after a failed bind; while true, the back button
     * asks for confirmation instead of closing.
     */
    private boolean isRunning;
    /**
     * 1 means a newly scanned host that must be bound on the server, 2 an existing Device; it
     * decides what a matching device leads to.
     */
    private int mFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_reminder2;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.add_host_reminder2_title_tb);
        mTitle_tb.getTitle().setText("添加主机");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mRetry_tv = findViewById(R.id.add_host_reminder2_retry_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mRetry_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // A missing extra gives 0, which sets no host id.
        mFlag = intent.getIntExtra("flag", 0);
        if (mFlag == 1) {
            mAddDevice = intent.getParcelableExtra("addDevice");
            mHostId = mAddDevice.getDeviceId();
        } else if (mFlag == 2) {
            mHostId = ((Device) intent.getParcelableExtra("device")).getPhysicalId();
        }
        mWifi = intent.getParcelableExtra("wifi");
        mAddDevice = intent.getParcelableExtra("addDevice");
        // Retry stays hidden until a bind fails.
        mRetry_tv.setVisibility(View.GONE);
        deviceActive();
    }

    private void deviceActive() {
        ToastUtil.e("---配网开始--账号  " + mWifi.getWifiName());
        isRunning = true;
        activator = DeviceActivator.of(DeviceType.ESP8266);
        // SmartConfig keeps running alongside the search and is stopped only together with it;
        // 60000 is also the first figure given to AbleFind.
        activator.startSmartConfig(mWifi.getWifiName(), mWifi.getPsw(), 60000);
        ableFind = new AbleFind(60000, 500, new MatrixReceiver<LocalDevice>() {
            @Override
            public void onReceive(LocalDevice localDevice) {
                ToastUtil.e("----配网--ableFind--onReceive-  " + localDevice.physicalDeviceId);
                ToastUtil.e("----mHostId-  " + mHostId);
                // Devices with any other id are ignored and the search goes on.
                if (localDevice.physicalDeviceId.equals(mHostId)) {
                    ableFind.cancel();
                    activator.stopSmartConfig();
                    if (mFlag == 1) {
                        // bindHost is posted to the UI thread because its outcome starts an
                        // activity or shows a dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindHost();
                            }
                        });
                    } else {
                        // Flow 2 needs no server call: finding the device on the network completes
                        // it.
                        setResult(1);
                        finish();
                    }

                }
            }
        });
        // An error from the search ends the screen with code 3 via showDialogRunInUi, and the
        // caller shows the failure toast.
        ableFind.execute(new MatrixCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                ToastUtil.e("----配网--ableFind--execute--success-  ");
            }

            @Override
            public void error(MatrixError matrixError) {
                ToastUtil.e("----配网--ableFind--execute--error-  " + matrixError.getMessage());
                ableFind.cancel();
                activator.stopSmartConfig();
                showDialogRunInUi(1, "配网失败");
            }
        });
    }

    private void bindHost() {
        HashMap<String, String> map = new HashMap<>();
        map.put("physicalId", mAddDevice.getDeviceId());
        map.put("machineType", mAddDevice.getDeviceType());
        map.put("machineSubType", mAddDevice.getDeviceSubType());
        map.put("brand", mAddDevice.getBrandIdentity());
        map.put("productNo", mAddDevice.getProductSeries());
        map.put("leaveFactoryNo", mAddDevice.getFactoryBatch());
        // productType and productId both join type and subtype, e.g. type "A" and subtype "01"
        // give "A01".
        map.put("productType", mAddDevice.getDeviceType() + mAddDevice.getDeviceSubType());
        map.put("productId", mAddDevice.getDeviceType() + mAddDevice.getDeviceSubType());
        String jsonStr = new Gson().toJson(map);
        GSTask gsTask = new GSTask();
        String url = "https://api.appserver.example/device-api/machine/bind";
        gsTask.postHttpRequest(this, url, jsonStr, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // The response must hold data.id; that id is passed on as "machineId" for the room
                // step.
                JsonObject data = result.get("data").getAsJsonObject();
                String id = data.get("id").getAsString();
                Intent intent = new Intent(AddHostReminder2Activity.this, AddHostSetRoomActivity.class);
                intent.putExtra("machineId", id);
                startActivity(intent);
                // Code 1 also makes the reminder screen close itself, so back from the room step
                // skips both pairing screens.
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String errorMeg) {
                // A failed bind keeps the screen open with the retry button, unlike a failed
                // search.
                showDialogRunInUi(2, errorMeg);
            }
        });
    }

    private void showDialogRunInUi(int flag, final String reminder) {
        // Flag 1 (search failed) closes the screen with code 3; any other flag (bind failed) stops
        // the running state and shows retry plus the error dialog.
        if (flag == 1) {
            setResult(3);
            finish();
        } else {
            isRunning = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRetry_tv.setVisibility(View.VISIBLE);
                    showShowDialog(reminder);
                }
            });
        }
    }

    private void showShowDialog(String content) {
        // One ShowDialog is created lazily and reused for every message.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(1, content);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While pairing runs, back asks the user to confirm stopping; otherwise it closes at
            // once.
            case R.id.title_bar_left_fl:
                if (isRunning) {
                    showDialog();
                } else {
                    finish();
                }
                break;
            // Retry restarts both SmartConfig and the search from scratch, and deviceActive sets
            // isRunning true again.
            case R.id.add_host_reminder2_retry_tv:
                mRetry_tv.setVisibility(View.GONE);
                deviceActive();
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            // Confirming the stop ends pairing and reports code 2, which the reminder screen
            // passes up to its own caller.
            case R.id.dialog_be_sure:
                dialogDismiss();
                ableFind.cancel();
                activator.stopSmartConfig();
                setResult(2);
                finish();
                break;
        }
    }

    /**
     * A new Dialog is built on each call; the dialog field holds the latest one so dialogDismiss
     * and onDestroy can close it.
     */
    private void showDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView dialog_title = inflate.findViewById(R.id.dialog_title);
        TextView dialog_cancel = inflate.findViewById(R.id.dialog_cancel);
        TextView dialog_be_sure = inflate.findViewById(R.id.dialog_be_sure);

        dialog_title.setText("终止主机配网");
        dialog_cancel.setText("取消");
        dialog_be_sure.setText("确定");
        dialog_cancel.setOnClickListener(this);
        dialog_be_sure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The gravity is applied after show, putting the confirmation at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows do not outlive the activity, and a
        // pairing still running (left with the back key, or the activity recreated) is stopped.
        dialogDismiss();
        dismissShowDialog();
        if (ableFind != null) {
            ableFind.cancel();
            activator.stopSmartConfig();
        }
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
