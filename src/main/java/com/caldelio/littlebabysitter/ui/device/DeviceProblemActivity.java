/*
 * Offers a forced delete of the device passed in the "device" extra. The delete text opens a
 * confirmation dialog anchored at the bottom of the screen, and its buttons are routed back into
 * this activity's onClick. Confirming closes the dialog and sends a DELETE request with the device
 * id in the path. Success returns result code 2 and closes the screen; failure shows "删除失败" and
 * leaves the screen open.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonObject;

public class DeviceProblemActivity extends BaseActivity {
    private TitleBar mTitle_tb;

    private Device mDevice;
    private Dialog dialog;

    private ShowDialog showDialog;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(DeviceProblemActivity.this, Color.parseColor("#fafafa"));//状态栏颜色

        mTitle_tb = findViewById(R.id.device_problem_title_tb);
        mTitle_tb.getTitle().setText("异常处理");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.device_problem_delete_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // The device's id is only read when the delete request is built.
        mDevice = intent.getParcelableExtra("device");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_problem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.device_problem_delete_tv:
                // Each tap inflates a new confirmation dialog and replaces the field, so
                // dialogDismiss acts on the latest one.
                showDialog();
                break;
            // These ids belong to the dialog's buttons, which showDialog wires to this activity as
            // their listener.
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                // The confirmation is closed first, so only the progress dialog shows while the
                // delete runs.
                dialogDismiss();
                deleteDevice();
                break;
        }
    }



    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        TextView dialog_be_sure = view.findViewById(R.id.dialog_be_sure);

        dialog_title.setText("确定强制删除设备");
        dialog_cancel.setText("取消");
        dialog_be_sure.setText("确定");

        // Both buttons use this activity as listener, so their clicks reach onClick's switch.
        dialog_cancel.setOnClickListener(this);
        dialog_be_sure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);//点击外面区域可关闭dialog
        dialog.setCancelable(true);//按返回键可关闭dialog
        dialog.show();
        Window window = dialog.getWindow();
        // The window is taken from the dialog after show and its content pinned to the bottom
        // edge.
        window.setGravity(Gravity.BOTTOM);
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void deleteDevice() {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        // The device id is appended to the path and no body is sent.
        gsTask.deleteHttpRequest(this, "https://api.smarthome.example/home-api/device/delete/force/" + mDevice.getDeviceId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();

                // Uses result code 2, unlike the code 1 returned by the location and room screens
                // in this package.
                setResult(2);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();

                showDialogRunInUi("删除失败");
            }
        });
    }

    /**
     * Failure callbacks post the message to the UI thread before changing the dialog.
     */
    private void showDialogRunInUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, message);
            }
        });
    }

    /**
     * One ShowDialog is created on first use and reused for the progress and failure states.
     */
    private void showShowDialog(int status, String message) {
        if (showDialog == null) {
            showDialog = new ShowDialog(DeviceProblemActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(status, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
