/*
 * A settings screen for one gateway, which comes in the launching intent's "device" extra along
 * with a "deviceSize" count. It shows the name, room and device count, and refreshes the online
 * state on each resume through the Matrix bind manager, bridged into an RxJava Single whose result
 * lands on the main thread. Clicks open child screens: device search, room management (for a
 * result), version info, and Wi-Fi setup, which may first need location permission. Clicks also
 * open a rename dialog and a delete confirmation. A confirmed delete posts an unbind request and
 * finishes with result 2, while a changed room is reported with result 1 when the user leaves.
 */
package com.caldelio.littlebabysitter.ui.device;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.Matrix;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.DeviceSettingItem;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class HostSettingActivity extends BaseActivity {


    private TitleBar mTitle_tb;
    private DeviceSettingItem mHostName_dsi;
    private DeviceSettingItem mOnLineState_dsi;
    private DeviceSettingItem mHostLocation_dsi;
    private DeviceSettingItem mAddDevice_dsi;
    private DeviceSettingItem mAllDevice_dsi;
    private DeviceSettingItem mAddWifi_dsi;
    private DeviceSettingItem mHostVersion_dsi;
    /**
     * Device count from the "deviceSize" extra, 0 when absent; it is only displayed, so 3 shows as
     * "3".
     */
    private int mDeviceSize;

    /**
     * Read from the intent in initDates and changed in place by the rename callback and the room
     * result, so screens opened later are handed the updated name and room.
     */
    private Device mDevice;
    private EditDialogWithTitle editDialogWithTitle;
    private Dialog dialog;
    /**
     * Built once on first use and reused, both as the progress dialog during delete (flag 2) and
     * as the failure message (flag 1).
     */
    private ShowDialog showDialog;
    /** The online-status queries, disposed at destroy so none updates the views after it. */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Becomes true once the room screen returns a room, and decides whether finishing sets a
     * result.
     */
    boolean mIsEditRoom = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_setting;
    }

    @Override
    protected void initViews() {

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.host_setting_title_tb);
        mTitle_tb.getTitle().setText("设置");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);


        mHostName_dsi = findViewById(R.id.host_setting_host_name_dsi);
        mHostName_dsi.setDeviceSettingItem("设备名称", false);

        mOnLineState_dsi = findViewById(R.id.host_setting_online_state_dsi);
        mOnLineState_dsi.setDeviceSettingItem("在线情况", true);

        mHostLocation_dsi = findViewById(R.id.host_setting_host_location_dsi);
        mHostLocation_dsi.setDeviceSettingItem("位置管理", true);

        mAddDevice_dsi = findViewById(R.id.host_setting_add_device_dsi);
        mAddDevice_dsi.setDeviceSettingItem("添加设备", true);

        mAllDevice_dsi = findViewById(R.id.host_setting_all_device_dsi);
        mAllDevice_dsi.setDeviceSettingItem("全部设备数量", true);
        mAllDevice_dsi.setRightIconInvisible();

        mAddWifi_dsi = findViewById(R.id.host_setting_add_wifi_dsi);
        mAddWifi_dsi.setDeviceSettingItem("配网", true);


        mHostVersion_dsi = findViewById(R.id.host_setting_host_version_dsi);
        mHostVersion_dsi.setDeviceSettingItem("版本", true);
    }


    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mHostName_dsi.setOnClickListener(this);
        mHostLocation_dsi.setOnClickListener(this);
        mAddDevice_dsi.setOnClickListener(this);
        mAddWifi_dsi.setOnClickListener(this);
        mHostVersion_dsi.setOnClickListener(this);
        findViewById(R.id.host_setting_delete_tv).setOnClickListener(this);
    }


    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("device");
        mDeviceSize = intent.getIntExtra("deviceSize", 0);

        setShowView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the state after returning from Wi-Fi setup or any
        // other child screen.
        getOnLineState();
    }

    private void getOnLineState() {
        // The callback API is wrapped in a Single so that the work runs on a new thread and the
        // labels are set on the main thread. Any error, including a failure in the callback, shows
        // the "unknown" label instead.
        mDisposables.add(Single.create((SingleOnSubscribe<Boolean>) e -> Matrix.bindManager().getOnlineStatus(mDevice.getPhysicalId(), "2001", new MatrixCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                e.onSuccess(aBoolean);
            }

            @Override
            public void error(MatrixError matrixError) {
                e.onError(matrixError);
            }
        })).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {

                    if (aBoolean) {
                        mOnLineState_dsi.setDeviceSettingItemText("在线");
                    } else {
                        mOnLineState_dsi.setDeviceSettingItemText("不在线");
                    }

                }, throwable -> mOnLineState_dsi.setDeviceSettingItemText("未知")));

    }

    private void setShowView() {
        // A null name or room leaves that item's text as initViews set it.
        if (mDevice.getName() != null) {
            mHostName_dsi.setDeviceSettingItemText(mDevice.getName());
        }

        if (mDevice.getRoomName() != null) {
            mHostLocation_dsi.setDeviceSettingItemText(mDevice.getRoomName());
        }

        mAllDevice_dsi.setDeviceSettingItemText(mDeviceSize + "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two ids belong to the confirmation dialog built in showDialog, which registers
            // this activity as their listener. The dialog is closed before the unbind starts.
            case R.id.dialog_be_sure:
                dialogDismiss();
                deleteHost();
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;

            case R.id.host_setting_add_device_dsi:

                // The search screen gets a Host holding just the device's machine and physical
                // ids, with way 1.
                Intent intent = new Intent(this, FindDeviceActivity.class);
                Host host = new Host();
                host.setMachineId(mDevice.getMachineId());
                host.setPhysicalId(mDevice.getPhysicalId());

                intent.putExtra("host", host);
                intent.putExtra("way", 1);
                startActivity(intent);
                break;


            case R.id.host_setting_add_wifi_dsi:
                // When CommonUtil.isMNC() is true, location permission is checked before Wi-Fi
                // setup opens; otherwise setup opens directly.
                if (CommonUtil.isMNC()) {
                    getLocation();
                } else {
                    doNextStep();
                }
                break;
            case R.id.host_setting_delete_tv:
                showDialog();
                break;
            case R.id.host_setting_host_location_dsi:
                Intent locationIntent = new Intent(this, DeviceLocationManagerActivity.class);
                locationIntent.putExtra("way", 1);
                locationIntent.putExtra("device", mDevice);
                // Request code 1 is the one onActivityResult matches, together with result code 1.
                startActivityForResult(locationIntent, 1);
                break;
            case R.id.host_setting_host_name_dsi:

               // A new dialog is built on each click and handed this activity and mDevice.
               editDialogWithTitle= new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, this, 9, mDevice);
                editDialogWithTitle.show();
                break;
            case R.id.host_setting_host_version_dsi:
                Intent versionIntent = new Intent(this, HostVersionActivity.class);
                versionIntent.putExtra("device", mDevice);
                startActivity(versionIntent);
                break;
            case R.id.title_bar_left_fl:
                dealFinishWithRoomChange();
                break;
            default:
                break;
        }
    }

    /**
     * The room name is returned with result code 1 only after a room change; otherwise no result
     * is set and the caller gets the platform default. Back and the title bar's left button both
     * end here.
     */
    private void dealFinishWithRoomChange() {
        if (mIsEditRoom) {
            Intent intent = new Intent();
            intent.putExtra("roomName", mDevice.getRoomName());
            setResult(1, intent);
        }

        this.finish();
    }


    public void getLocation() {
        // Request code 200 is the one onRequestPermissionsResult looks for, and a grant there
        // leads to the same doNextStep.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);


        } else {
            ToastUtil.e("----已开启定位权限");
            doNextStep();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only one permission is requested, so only the first entry is checked. An empty array, as
        // when the request is interrupted, falls into the denied branch and shows the
        // manual-settings hint.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 200:
                    doNextStep();
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {

                case 200:
                    ToastUtil.showToast(HostSettingActivity.this, "未开启定位权限,请手动到设置去开启权限");
                    break;
                default:
                    break;
            }
        }
    }


    private void doNextStep() {
        Intent intent = new Intent(this, AddHostWifiActivity.class);
        intent.putExtra("flag", 2);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }

    private void deleteHost() {
      // The progress dialog (flag 2, no message) stays up until the request's callback closes it.
      showShowDialog(2,null);

        new GSTask()
                .postHttpRequest(this, "https://api.vendor.example/gsdq-api/machine/unbind/" + mDevice.getMachineId(), "", new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        dismissShowDialog();
                        // Result code 2 tells the caller the gateway was unbound, apart from code
                        // 1, which reports a room change.
                        HostSettingActivity.this.setResult(2);
                        HostSettingActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String content) {
                        dismissShowDialog();
                        runUiShowFailureMsg();

                    }

                });
    }

    private void runUiShowFailureMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting to the UI thread lets the failure dialog show whichever thread calls
                // onFailure.
                showShowDialog(1,"删除失败");
            }
        });
    }

    private void showShowDialog(int flag, String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }

        // The shared dialog is reconfigured before each show, so the failure state replaces the
        // earlier progress state.
        showDialog.setShowDialog(flag,msg);

        showDialog.show();
    }


    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


    /**
     * 编辑名称的回调函数
     *
     * @param hostName
     */
    public void updateHostNameSuccess(String hostName) {
        // The name goes on mDevice at once, while the label is updated on the UI thread so that
        // callers on any thread can use this.
        mDevice.setName(hostName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHostName_dsi.setDeviceSettingItemText(hostName);
            }
        });

    }

    private void showDialog() {
        // Inflated without a parent; the dialog takes the view as its content below.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView title_tv = view.findViewById(R.id.dialog_title);
        TextView cancel_tv = view.findViewById(R.id.dialog_cancel);
        TextView sure_tv = view.findViewById(R.id.dialog_be_sure);

        title_tv.setText("确认删除改网关");
        cancel_tv.setText("返回");
        sure_tv.setText("删除");


        cancel_tv.setOnClickListener(this);
        sure_tv.setOnClickListener(this);

        // A new Dialog is made on each delete click, and the field keeps only the latest one,
        // which dialogDismiss closes.
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        //获取dialog布局
        Window window = dialog.getWindow();
        // Gravity is set on the window after show, placing the sheet at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still open are closed along with the activity.
        dialogDismiss();
        dismissShowDialog();
        mDisposables.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the room screen's answer, request 1 with result 1, is handled. It updates mDevice
        // and the label and marks the room as edited, so leaving reports it.
        if (requestCode == 1 && resultCode == 1) {
            String roomName = data.getStringExtra("roomName");
            mDevice.setRoomName(roomName);
            mHostLocation_dsi.setDeviceSettingItemText(roomName);
            mIsEditRoom = true;
        }
    }

    @Override
    public void onBackPressed() {
        dealFinishWithRoomChange();
    }
}
