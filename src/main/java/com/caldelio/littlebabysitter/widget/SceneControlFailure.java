/*
 * Bottom-anchored dialog shown after a scene run reports failed devices, offering retry, detail
 * and cancel actions. Retry hands the scene back to SceneFragment for resending. Detail walks the
 * scene instruction and the result string side by side and collects a DeviceKey for each device
 * whose result code is not "00". It then opens SceneControlFailureActivity with that list and the
 * physical id. All three actions close the dialog.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.ui.home.SceneFragment;
import com.caldelio.littlebabysitter.ui.scene.SceneControlFailureActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 场景设置中控制执行失败后弹出的界面
 */

public class SceneControlFailure extends Dialog {

    private Context mContext;
    private Scene mScene;
    private String mResult;
    private SceneFragment mSceneFragment;
    private String mPhysicalId;
    private ArrayList<DeviceKey> mDeviceKeyList = new ArrayList<>();

    /**
     * count only feeds the title; the list of failing devices is rebuilt from scene and result
     * when the detail action runs.
     */
    public SceneControlFailure(Context context, int themeResId, int count, Scene scene, String result, SceneFragment sceneFragment, String physicalId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_scene_control_failure);
        getWindow().setGravity(Gravity.BOTTOM);

        TextView title_tv = findViewById(R.id.dialog_scene_control_failure_title_tv);
        // The clickListener field is already set here, because field initializers run after super
        // returns and before the rest of the constructor body.
        findViewById(R.id.dialog_scene_control_failure_again_tv).setOnClickListener(clickListener);
        findViewById(R.id.dialog_scene_control_failure_detail_tv).setOnClickListener(clickListener);
        findViewById(R.id.dialog_scene_control_failure_cancel_tv).setOnClickListener(clickListener);

        title_tv.setText("有" + count + "个设备控制失败");
        mScene = scene;
        mResult = result;
        mContext = context;
        mSceneFragment = sceneFragment;
        mPhysicalId = physicalId;
    }

    /**
     * Runs only on clicks, after the constructor has stored every field the branches read.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_scene_control_failure_again_tv:
                    mSceneFragment.toSendControlInstruction(mScene);
                    dismiss();
                    break;
                case R.id.dialog_scene_control_failure_detail_tv:
                    dealData();
                    dismiss();
                    break;
                case R.id.dialog_scene_control_failure_cancel_tv:
                    dismiss();
                    break;
            }
        }
    };

    // 处理数据
    private void dealData() {
        // Cleared so that repeated detail taps do not stack entries from an earlier parse.
        mDeviceKeyList.clear();
        // The first 10 characters of both strings are skipped as a header; everything after them
        // is per-device data.
        String instructionHead = mScene.getInstruct().substring(10);
        String result = mResult.substring(10);
        boolean isException = false;

        // Each device has a two-character result code, so a 6-character tail means 3 devices.
        int deviceNum = result.length() / 2;
        // 16 characters is the smallest record (14 fixed characters plus one two-character state),
        // so a shorter string cannot hold every device.
        if (instructionHead.length() < deviceNum * 16) {
            ToastUtil.showToast(mSceneFragment.getContext(), "数据异常");
            return;
        }

        for (int i = 0; i < deviceNum; i++) {
            int stateLength = 0;
            if (instructionHead.length() >= 16) {
                // Record layout is an 8-char key code, 2-char type, 2-char subtype, a two-digit
                // decimal state length n, then 2n state characters, 14+2n in total. A non-digit
                // length makes parseInt throw.
                stateLength = Integer.parseInt(instructionHead.substring(12, 14));
                if (instructionHead.length() < stateLength * 2 + 14) {
                    isException = true;
                }
            } else {
                isException = true;
            }

            if (!isException) {
                // 结果为 "00" 的设备已控制成功，不加入列表
                if (!result.startsWith("00")) {
                    DeviceKey deviceKey = new DeviceKey();
                    deviceKey.setKeyCode(instructionHead.substring(0, 8));
                    deviceKey.setDeviceType(instructionHead.substring(8, 10));
                    deviceKey.setDeviceSubType(instructionHead.substring(10, 12));
                    deviceKey.setDeviceState(instructionHead.substring(14, 14 + 2 * stateLength));
                    mDeviceKeyList.add(deviceKey);
                }
            } else {
                ToastUtil.showToast(mContext, "数据异常");
                break;
            }

            // Both strings advance together so the next result code lines up with the next record;
            // with n = 1, the instruction drops 16 characters and the result drops 2.
            result = result.substring(2);
            instructionHead = instructionHead.substring(14 + 2 * stateLength);

        }

        // After a malformed record, the loop has already shown its toast and broken out, and no
        // screen is opened.
        if (!isException) {
            Intent intent = new Intent(mContext, SceneControlFailureActivity.class);
            intent.putParcelableArrayListExtra("deviceKeyList", mDeviceKeyList);
            intent.putExtra("physicalId", mPhysicalId);
            mContext.startActivity(intent);
        }
    }
}
