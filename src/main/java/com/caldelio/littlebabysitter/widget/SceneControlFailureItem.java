/*
 * Shows one row of the failed-device list with the key's name and room, plus an execute button.
 * The button resends a single-device control instruction to the host named by mPhysicalId. A
 * loading dialog covers the request. The row asks SceneControlFailureActivity to remove the entry
 * at mIndex only when the host echoes the expected success reply. setSceneControlFailureItem must
 * be called before a tap, since the click path reads the key, id, index and activity it stores.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.ui.scene.SceneControlFailureActivity;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;

public class SceneControlFailureItem extends LinearLayout {
    private Context mContext;
    private TextView mDeviceInformation_tv;
    private View mTopLine_v;

    private SceneControlFailureActivity mSceneControlFailureActivity;

    private DeviceKey mDeviceKey;
    private int mIndex;
    private String mPhysicalId;

    private ShowDialog showDialog;


    public SceneControlFailureItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SceneControlFailureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        inflate(mContext, R.layout.widget_scene_control_failure_item, this);
        mDeviceInformation_tv = findViewById(R.id.widget_scene_control_failure_item_device_information_tv);
        mTopLine_v = findViewById(R.id.widget_scene_control_failure_item_top_line_v);
    }

    /**
     * index is the row's position as the activity knows it, and it is passed back unchanged to
     * deleteItem.
     */
    public void setSceneControlFailureItem(DeviceKey deviceKey, String physicalId, int index, SceneControlFailureActivity sceneControlFailureActivity) {
        mDeviceKey = deviceKey;
        mPhysicalId = physicalId;
        mIndex = index;
        mSceneControlFailureActivity = sceneControlFailureActivity;

        String information = "";
        // Null and empty names both fall back to the "unnamed" label, and a missing room to the
        // default-room label, giving text like "Lamp ( Kitchen )" or "未命名 ( 默认房间 )".
        if (deviceKey.getKeyName() != null && !deviceKey.getKeyName().equals("")) {
            information +=  deviceKey.getKeyName();
        } else {
            information += "未命名";
        }
        if (deviceKey.getRoomName() != null && !deviceKey.getRoomName().equals("")) {
            information += " ( "+deviceKey.getRoomName()+" )";
        } else {
            information += " ( 默认房间 )";
        }

        mDeviceInformation_tv.setText(information);

        findViewById(R.id.widget_scene_control_failure_item_perform_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.e("---点击了执行  " + mDeviceKey.getDeviceType()+mDeviceKey.getDeviceSubType());
                // The joined type and subtype choose the instruction head; a code with no case
                // sends nothing.
                switch (mDeviceKey.getDeviceType() + mDeviceKey.getDeviceSubType()) {
                    case "0005":
                    case "0006":
                    case "0007":
                    case "0019":
                        sendControlInstruction("7401");
                        break;
                    case "0201":
                    case "0202":
                    case "0203":
                    case "0204":
                    case "0205":
                    case "0206":
                        sendControlInstruction("7410");
                        break;
                    case "0105":
                    case "0103":
                        sendControlInstruction("7412");
                        break;
                }
            }
        });
    }

    private void sendControlInstruction(final String instructionHead) {
        // Built as the head, the key code, "00", "FFFFFF", then the stored state characters, so
        // the key's saved state is sent unchanged.
        String instruction = instructionHead + mDeviceKey.getKeyCode() + "00" + "FFFFFF" + mDeviceKey.getDeviceState();
        ToastUtil.w("--控制 --发送数据  "+instruction);
        // The dialog is shown before sending and dismissed in both callbacks, so it stays up until
        // the host replies or the request fails.
        showShowDialog(2, null);
        HostCommunicationManager.sendInstruction(instruction, mPhysicalId, new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String response) {
                dismissShowDialog();
                ToastUtil.e("--控制成功 -  "+response);
                // Success needs an 8-character reply equal to the head plus "0000". For head
                // "7401" only "74010000" counts, and anything else reports failure.
                if (response.length() == 8){
                    if ((instructionHead + "0000").equals(response)){
                        ToastUtil.showToast(mContext, "控制成功");
                        mSceneControlFailureActivity.deleteItem(mIndex);
                    }else {
                        ToastUtil.showToast(mContext, "控制失败");
                    }
                }else {
                    ToastUtil.showToast(mContext, "控制失败");
                }
            }

            @Override
            public void OnFailure(Throwable e) {
                dismissShowDialog();
                ToastUtil.showToast(mContext, "控制失败");
                ToastUtil.e("--控制收到异常数据:   异常信息：" + e.getMessage());
            }
        });


    }

    /**
     * One ShowDialog is created lazily and reused for every later request from this row.
     */
    private void showShowDialog(int flag, String s) {
        if (showDialog == null) {
            showDialog = new ShowDialog(mContext, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, s);
        showDialog.show();
    }

    private void dismissShowDialog() {
        // Guarded because no request may have been sent yet, in which case the dialog does not
        // exist.
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
