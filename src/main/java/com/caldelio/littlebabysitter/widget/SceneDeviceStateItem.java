/*
 * Shows one device key in the scene's device list as its name, room and an on/off label. Tapping
 * the row opens SceneDeviceStateSettingActivity for that key. Both constructors inflate the
 * layout, so the row works whether it is created from code or from XML.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.ui.scene.SceneDeviceStateSettingActivity;

/**
 * 场景设置时点击添加设备后出现的界面的列表的item项
 *
 */

public class SceneDeviceStateItem extends RelativeLayout {
    private Context mContext;

    private TextView mDeviceInformation_tv;
    private TextView mDeviceState_tv;
    private View mTopLine_v;

    public SceneDeviceStateItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SceneDeviceStateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_scene_device_state_item, this);
        mTopLine_v = findViewById(R.id.widget_scene_device_state_item_top_line_v);
        mDeviceState_tv = findViewById(R.id.widget_scene_device_state_item_text_tv);
        mDeviceInformation_tv = findViewById(R.id.widget_scene_device_state_item_device_information_tv);

    }

    /**
     * Only index 0 keeps its top divider, so the divider appears once, above the first row.
     */
    public void setSceneDeviceStateItem(final DeviceKey deviceKey, int index) {
        if (index != 0) {
            mTopLine_v.setVisibility(GONE);
        }

        String information = "";
        // The fallback name here carries a leading space, and a present room is wrapped in
        // parentheses with no inner spaces.
        if (deviceKey.getKeyName() != null&&!deviceKey.getKeyName().equals("")) {
            information += deviceKey.getKeyName();
        } else {
            information += " 未命名";
        }
        if (deviceKey.getRoomName() != null&&!deviceKey.getRoomName().equals("")) {
            information += "(" + deviceKey.getRoomName() + ")";
        } else {
            information += "( 默认房间 )";
        }

        mDeviceInformation_tv.setText(information);

        // Only the exact state "01" reads as "开" (on); every other state, including longer state
        // strings, reads as "关" (off).
        if (deviceKey.getDeviceState().equals("01")) {
            mDeviceState_tv.setText("开");
        } else {
            mDeviceState_tv.setText("关");
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SceneDeviceStateSettingActivity.class);
                // DeviceKey goes in as a Parcelable extra, the same way the failure dialog passes
                // its list.
                intent.putExtra("deviceKey",deviceKey);
                mContext.startActivity(intent);
            }
        });
    }
}
