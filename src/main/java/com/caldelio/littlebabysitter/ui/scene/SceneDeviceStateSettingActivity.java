/*
 * Edits the on or off state of one scene device entry passed as the "deviceKey" extra, or deletes
 * that entry. setShowView reads the starting state, and the open and close buttons toggle isOpen.
 * Saving sends a PUT only when the state differs from the one loaded. Both save and delete show a
 * loading dialog and finish on success, or show a message on failure.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class SceneDeviceStateSettingActivity extends BaseActivity {

    private TitleBar mTitle_tb;

    private ShowDialog showDialog;

    private TextView mDeviceInformation_tv;
    private View mOpen_tv;
    private View mClose_tv;

    /**
     * The state currently chosen by the user.
     */
    private boolean isOpen;
    /**
     * The state loaded from the intent, used by toCheckData to tell whether anything changed.
     */
    private boolean isOpenFirst;

    private DeviceKey mDeviceKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_device_state_setting;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_device_state_setting_title_tb);
        mTitle_tb.getTitle().setText("设置");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);

        mDeviceInformation_tv = findViewById(R.id.scene_device_state_setting_device_information_tv);
        mOpen_tv = findViewById(R.id.scene_device_state_setting_open_tv);
        mClose_tv = findViewById(R.id.scene_device_state_setting_close_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.scene_device_state_setting_delete_tv).setOnClickListener(this);
        mOpen_tv.setOnClickListener(this);
        mClose_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        mDeviceKey = getIntent().getParcelableExtra("deviceKey");
        setShowView();
    }

    private void setShowView() {
        // Example: keyName "Lamp" and roomName "Bedroom" give "Lamp(Bedroom)". An empty or null
        // room shows the name alone.
        String showName = mDeviceKey.getKeyName();
        if (mDeviceKey.getRoomName() != null && !mDeviceKey.getRoomName().equals("")) {
            showName += "(" + mDeviceKey.getRoomName() + ")";
        }
        mDeviceInformation_tv.setText(showName);
        // Only "01" counts as open, and any other state code starts as closed. getDeviceState must
        // be non-null.
        if (mDeviceKey.getDeviceState().equals("01")) {
            isOpenFirst = true;
            isOpen = true;
            setState();
        } else {
            isOpenFirst = false;
            isOpen = false;
            setState();
        }
    }

    private void setState() {
        if (isOpen) {
            mOpen_tv.setSelected(true);
            mClose_tv.setSelected(false);
        } else {
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.scene_device_state_setting_open_tv:
                // Tapping the button that is already selected does nothing.
                if (!isOpen) {
                    isOpen = true;
                    setState();
                }
                break;
            case R.id.scene_device_state_setting_close_tv:
                if (isOpen) {
                    isOpen = false;
                    setState();
                }
                break;
            case R.id.title_bar_right_fl:
                toCheckData();
                break;
            case R.id.scene_device_state_setting_delete_tv:
                deleteSceneDeviceState();
                break;
        }
    }

    private void toCheckData() {
        // An unchanged state closes the screen without a request.
        if (isOpen == isOpenFirst) {
            finish();
            return;
        }
        updateSceneDeviceState();
    }

    private void updateSceneDeviceState() {
        showShowDialog(2, null);
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put("id", mDeviceKey.getId());
        // Open is always sent as "01". The closed code depends on the device type: "02" for type
        // "02", otherwise "00".
        if (isOpen) {
            sendData.put("deviceState", "01");
        } else {
            if (mDeviceKey.getDeviceType().equals("02")) {
                sendData.put("deviceState", "02");
            } else {
                sendData.put("deviceState", "00");
            }
        }
        Gson gson = new Gson();
        // Example: a type "02" key loaded as "01" and switched to closed sends {"id":…,
        // "deviceState":"02"}.
        String json = gson.toJson(sendData);

        GSTask task = new GSTask();
        task.putHttpRequest(this, "https://api.smarthome.example/app-api/scene/device", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                dismissShowDialog();
                showDialogRunInUi("修改失败");
            }
        });
    }

    private void deleteSceneDeviceState() {
        showShowDialog(2, null);
        GSTask task = new GSTask();
        // The entry is removed by its id in the path, and no body is sent.
        task.deleteHttpRequest(this, "https://api.smarthome.example/app-api/scene/device/" + mDeviceKey.getId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                dismissShowDialog();
                showDialogRunInUi("删除失败");
            }
        });
    }

    /**
     * Callbacks can arrive off the main thread, so the failure message is shown there.
     */
    private void showDialogRunInUi(final String reminder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, reminder);
            }
        });
    }

    //********处理提示框********//

    //显示自定义提示框
    private void showShowDialog(int type, String message) {
        // One dialog is created lazily and reused. Type 2 with a null message is the loading
        // state, and type 1 shows text.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
