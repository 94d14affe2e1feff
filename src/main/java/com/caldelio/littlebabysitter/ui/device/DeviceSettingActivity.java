/*
 * Shows and edits the settings of one device handed in through the intent, together with its key
 * list. A row click opens another screen, shows a dialog, or asks for confirmation. Confirmations
 * share one bottom dialog whose buttons report back to onClick, where mFlag, set just before the
 * dialog opened, picks the action. The switch and timing rows first store mWay, then choose a key
 * directly or through a key-list dialog before the next screen opens. Requests show a progress
 * dialog and post view changes with runOnUiThread, and results from child screens update the room
 * name or close this screen with result code 2.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.DeviceSettingItem;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.KeyListDialog;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSettingActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private DeviceSettingItem mDeviceName_dsi;
    private DeviceSettingItem mLocationManager_dsi;
    private DeviceSettingItem mKeySetting_dsi;
    private DeviceSettingItem mSwitcher_dsi;
    private DeviceSettingItem mTiming_dsi;
    private DeviceSettingItem mCommonDevice_dsi;
    private DeviceSettingItem mEClear_dsi;
    private DeviceSettingItem mDeviceProblem_dsi;
    private Dialog dialog;
    private KeyListDialog keyListDialog;
    private EditDialogWithTitle editDialogWithTitle;
    private ShowDialog showDialog;

    /**
     * Key list received from the caller; selectKey reads it by index and the key setting screen
     * receives it unchanged.
     */
    private ArrayList<DeviceKey> mKeyList;
    private Device mDevice;
    /**
     * Decides which screen a chosen key opens: 1 for the switch screen, 2 for timing. The row
     * click sets it just before dealSwitcherAndTiming runs.
     */
    private int mWay;
    /**
     * Pending confirmation action read when the confirm button is clicked: 1 toggles the
     * common-device mark, 2 deletes the device, 3 runs toEClear. Each row click overwrites it, so
     * only the most recently opened dialog counts.
     */
    private int mFlag;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.device_setting_title_tb);
        mTitle_tb.getTitle().setText("设置");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mDeviceName_dsi = findViewById(R.id.device_setting_device_name_dsi);
        mDeviceName_dsi.setDeviceSettingItem("设备名称", false);
        mLocationManager_dsi = findViewById(R.id.device_setting_location_manager_dsi);
        mLocationManager_dsi.setDeviceSettingItem("位置管理", true);
        mKeySetting_dsi = findViewById(R.id.device_setting_key_setting_dsi);
        mKeySetting_dsi.setDeviceSettingItem("按键设置", true);
        mSwitcher_dsi = findViewById(R.id.device_setting_switcher_dsi);
        mSwitcher_dsi.setDeviceSettingItem("动能开关", true);
        mTiming_dsi = findViewById(R.id.device_setting_timing_dsi);
        mTiming_dsi.setDeviceSettingItem("定时", true);
        mCommonDevice_dsi = findViewById(R.id.device_setting_common_device_dsi);
        mCommonDevice_dsi.setDeviceSettingItem("常用设备", true);
        mEClear_dsi = findViewById(R.id.device_setting_e_clear_dsi);
        mEClear_dsi.setDeviceSettingItem("电量清零", true);
        mDeviceProblem_dsi = findViewById(R.id.device_setting_device_problem_dsi);
        mDeviceProblem_dsi.setDeviceSettingItem("异常处理", true);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mDeviceName_dsi.setOnClickListener(this);
        mLocationManager_dsi.setOnClickListener(this);
        mKeySetting_dsi.setOnClickListener(this);
        mSwitcher_dsi.setOnClickListener(this);
        mTiming_dsi.setOnClickListener(this);
        mCommonDevice_dsi.setOnClickListener(this);
        mEClear_dsi.setOnClickListener(this);
        mDeviceProblem_dsi.setOnClickListener(this);
        findViewById(R.id.device_setting_delete_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // Both extras must be present, because setShowView dereferences mDevice at once and
        // selectKey indexes into mKeyList.
        Intent intent = getIntent();
        mKeyList = intent.getParcelableArrayListExtra("keyList");
        mDevice = intent.getParcelableExtra("device");
        setShowView();
    }

    private void setShowView() {
        mDeviceName_dsi.setDeviceSettingItemText(mDevice.getName());
        mLocationManager_dsi.setDeviceSettingItemText(mDevice.getRoomName());
        setCommonView();
        setItem();
    }

    private void setCommonView() {
        // The row shows the local flag, which setCommonDevice flips only after a successful
        // request.
        if (mDevice.isCommonFlag()) {
            mCommonDevice_dsi.setDeviceSettingItemText("是");
        } else {
            mCommonDevice_dsi.setDeviceSettingItemText("否");
        }
    }

    private void setItem(){
        // The type and subtype are joined as text into one key that must equal a listed
        // four-character case. Any other combination leaves every row as initViews set it up.
        String switch_type = mDevice.getDeviceType()+mDevice.getDeviceSubType();
        switch (switch_type){
            case "0005":
            case "0006":
            case "0007":
                break;
            case "0019":
                mKeySetting_dsi.setDeviceSettingItem("连接设备设置",true);
                mEClear_dsi.setVisibility(View.GONE);
                break;
            case "0103":
            case "0105":
                mKeySetting_dsi.setVisibility(View.GONE);
                break;
            case "0201":
            case "0202":
            case "0203":
            case "0204":
            case "0205":
            case "0206":
                mSwitcher_dsi.setVisibility(View.GONE);
                mEClear_dsi.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.device_setting_device_name_dsi:
                // The dialog receives this activity, mode 3 as it stands, and the device.
                // updateDeviceNameSuccess is the public method that applies a new name on this
                // screen.
                editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, this, 3,mDevice);
                editDialogWithTitle.show();
                break;
            case R.id.device_setting_location_manager_dsi:
                Intent roomIntent = new Intent(this, DeviceLocationManagerActivity.class);
                roomIntent.putExtra("way", 2);
                roomIntent.putExtra("device", mDevice);
                // Request code 1 is matched in onActivityResult, which reads the chosen room name
                // back.
                startActivityForResult(roomIntent, 1);
                break;
            case R.id.device_setting_key_setting_dsi:
                Intent keySettingIntent = new Intent(this, KeySettingActivity.class);
                keySettingIntent.putExtra("device",mDevice);
                keySettingIntent.putExtra("keyList",mKeyList);
                keySettingIntent.putExtra("way",2);
                // Started without a result, so nothing from the key screen is read back here.
                startActivity(keySettingIntent);
                break;
            case R.id.device_setting_switcher_dsi:
                mWay = 1;
                dealSwitcherAndTiming();
                break;
            case R.id.device_setting_timing_dsi:
                mWay = 2;
                dealSwitcherAndTiming();
                break;
            case R.id.device_setting_common_device_dsi:
                mFlag = 1;
                showDialog();
                break;
            case R.id.device_setting_e_clear_dsi:
                mFlag = 3;
                showDialog();
                break;
            case R.id.device_setting_device_problem_dsi:
                Intent deviceProblemIntent = new Intent(this, DeviceProblemActivity.class);
                deviceProblemIntent.putExtra("device",mDevice);
                // Request code 2: if that screen returns result 2, this screen passes 2 on to its
                // caller and closes as well.
                startActivityForResult(deviceProblemIntent,2);
                break;
            case R.id.device_setting_delete_tv:
                mFlag = 2;
                showDialog();
                break;
            // Both dialog buttons use this activity as their listener, so the confirmation arrives
            // here. The dialog is dismissed first, then mFlag picks which action starts.
            case R.id.dialog_be_sure:
                dialogDismiss();
                if (mFlag == 1) {
                    setCommonDevice();
                } else if (mFlag == 2) {
                    deleteDevice();
                } else if (mFlag == 3) {
                    toEClear();
                }
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // A progress dialog, type 2 with no message, stays up until either callback dismisses it.
        showShowDialog(2,null);
        // The device id is appended to the delete path. On success, result code 2 tells the caller
        // that the device is gone, the same code forwarded from the problem screen.
        new GSTask().deleteHttpRequest(this, "https://api.home.example/app-api/device/delete/" + mDevice.getDeviceId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                setResult(2);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                showDialogRunInUi("删除失败");
            }
        });
    }

    /**
     * 电量清零
     */
    private void toEClear() {
        // The instruction joins a fixed prefix, the device code and a fixed suffix as text. It is
        // then sent through the host to the device's physical id.
        String instruction = "7412"+mDevice.getDeviceCode()+"00FFFFFF03";
        ToastUtil.w("---电量清零--发送数据--"+instruction);
        showShowDialog(2,null);
        HostCommunicationManager.sendInstruction(instruction, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack(){

            @Override
            public void OnSuccess(String response) {
                dismissShowDialog();
                ToastUtil.w("---电量清零--成功--"+response);
                // Only a reply that equals exactly 74120000 counts as success; every other reply
                // shows the failure toast.
                if(response.length()==8 && "74120000".equals(response)){
                    ToastUtil.showToast(DeviceSettingActivity.this,"电量清零成功");
                }else {
                    ToastUtil.showToast(DeviceSettingActivity.this,"电量清零失败");
                }
            }

            @Override
            public void OnFailure(Throwable error) {
                dismissShowDialog();
                ToastUtil.e("---电量清零--失败--"+error.getMessage());
                ToastUtil.showToast(DeviceSettingActivity.this,"电量清零失败");
            }
        });

    }

    /**
     * 设置常用设备 或取消
     */
    private void setCommonDevice() {
        String url = "";
        // The endpoint follows the current flag: a device already marked common is removed, any
        // other is added.
        if (mDevice.isCommonFlag()) {
            url = "https://api.home.example/app-api/device/setting/common/remove";
        } else {
            url = "https://api.home.example/app-api/device/setting/common";
        }
        showShowDialog(2,null);
        HashMap<String, Object> body = new HashMap<>();
        // The body carries the current home id, so MyApplication.currentHome must be set, plus the
        // device id, serialized with Gson.
        body.put("homeId", MyApplication.currentHome.getHomeId());
        body.put("id", mDevice.getDeviceId());
        String jsonStr = new Gson().toJson(body);
        new GSTask().postHttpRequest(this, url, jsonStr, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                // The flag flips only after the server accepts, so a failed request leaves the
                // model and the row unchanged. The row refresh is posted to the UI thread because
                // the callback is not assumed to run there.
                mDevice.setCommonFlag(!mDevice.isCommonFlag());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCommonView();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                showDialogRunInUi("设置失败");
            }
        });
    }

    /**
     * Failure messages pass through here so that the error dialog, type 1, is shown on the UI
     * thread.
     */
    private void showDialogRunInUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, msg);
            }
        });
    }

    /**
     * 动能开关和定时处理
     */
    private void dealSwitcherAndTiming() {
        String switch_type = mDevice.getDeviceType()+mDevice.getDeviceSubType();
        // For the first group, the next screen opens with key 0 without asking. The second group
        // shows KeyListDialog, which receives the device and this activity. A combination in
        // neither group does nothing.
        switch (switch_type){
            case "0005":
            case "0019":
            case "0103":
            case "0105":
            case "0201":
            case "0203":
            case "0205":
                selectKey(0);
                break;
            case "0006":
            case "0007":
            case "0202":
            case "0204":
            case "0206":
                keyListDialog = new KeyListDialog(this,R.style.BackgroundDialogStyle,mDevice,this);
                keyListDialog.show();
                break;
        }
    }

    /**
     * 为动能开关或定时选择按键
     *
     * @param position 按键下标
     */
    public void selectKey(int position) {
        // mWay picks the target screen; with any other value nothing starts. position must be a
        // valid index into mKeyList, so position 0 needs at least one key.
        if (mWay == 1) {
            Intent switcherIntent = new Intent(this, SwitcherActivity.class);
            switcherIntent.putExtra("key",mKeyList.get(position));
            switcherIntent.putExtra("device",mDevice);
            startActivity(switcherIntent);
        } else if (mWay == 2) {
            Intent timingIntent = new Intent(this, TimingActivity.class);
            // The timing screen gets way 1 and the key, but not the device.
            timingIntent.putExtra("way",1);
            timingIntent.putExtra("key",mKeyList.get(position));
            startActivity(timingIntent);
        }
    }

    /**
     * Builds a new confirmation dialog on every call and keeps only the newest one in dialog. The
     * title follows mFlag, so mFlag must be set before the call. For flag 1 the wording depends on
     * whether the device is already common.
     */
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView cancel = view.findViewById(R.id.dialog_cancel);
        TextView sure = view.findViewById(R.id.dialog_be_sure);
        if (mFlag == 1) {
            title.setText(mDevice.isCommonFlag() ? "是否取消常用设备" : "是否设为常用设备");
        } else if (mFlag == 2) {
            title.setText("确定删除设备");
        }else if (mFlag == 3) {
            title.setText("确定电量清零");
        }
        cancel.setText("取消");
        sure.setText("确定");
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Also closes the key list dialog, so confirming or cancelling clears any open picker.
     */
    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if(keyListDialog != null){
            keyListDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        // Every dialog this screen may still hold is closed, so none stays attached to the
        // destroyed window.
        super.onDestroy();
        dialogDismiss();
        dismissShowDialog();
        if(editDialogWithTitle != null){
            editDialogWithTitle.dismiss();
        }
    }

    /**
     * 更新设备名称回调
     * @param deviceName
     */
    public void updateDeviceNameSuccess(final String deviceName) {
        // The in-memory device is updated first so that later dialogs and results use the new
        // name. The row change is posted to the UI thread, which lets callers on any thread use
        // this method.
        mDevice.setName(deviceName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceName_dsi.setDeviceSettingItemText(deviceName);
            }
        });
    }

    private void showShowDialog(int type, String msg){
        // One ShowDialog is created lazily and reused. Type 2 with a null message is used while a
        // request runs and type 1 with text for failures, and each call replaces the previous
        // content.
        if(showDialog == null){
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, msg);
        showDialog.show();
    }

    private void dismissShowDialog(){
        if(showDialog != null){
            showDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            // Result 1 from the location screen carries the chosen roomName extra, so data must
            // not be null in that case.
            if(resultCode == 1){
                String roomName = data.getStringExtra("roomName");
                mDevice.setRoomName(roomName);
                mLocationManager_dsi.setDeviceSettingItemText(roomName);
            }
        }else if(requestCode == 2){
            if(resultCode == 2){
                setResult(2);
                finish();
            }
        }
    }
}
