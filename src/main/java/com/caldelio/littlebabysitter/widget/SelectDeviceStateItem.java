/*
 * Lets the user pick an open, close or no state for one device key in a scene, and converts the
 * pick into a state code. setSelectDeviceStateItem stores the key and decides whether it counts as
 * isCurtain. It writes the key name with its room and attaches this view as the click handler for
 * both buttons. onClick moves mFlag between the three values, and setStateSelect mirrors mFlag
 * onto the buttons' selected state. getDeviceState turns mFlag into a code string.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;

/**
 * 选择设备状态Item
 */

public class SelectDeviceStateItem extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mDeviceInformation_tv;
    private View mTopLine_v;
    private View mOpen_tv;
    private View mClose_tv;

    private DeviceKey mSceneDeviceState;
    // 1: 开, 2: 关, 3: 未选择
    private int mFlag;
    private boolean isCurtain;


    public SelectDeviceStateItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SelectDeviceStateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_select_device_state_item, this);

        mDeviceInformation_tv = findViewById(R.id.widget_select_device_state_item_device_information_tv);
        mTopLine_v = findViewById(R.id.widget_select_device_state_item_top_line_v);
        mOpen_tv = findViewById(R.id.widget_select_device_state_item_open_tv);
        mClose_tv = findViewById(R.id.widget_select_device_state_item_close_tv);
    }

    public void setSelectDeviceStateItem(DeviceKey sceneDeviceState, int index) {
        mSceneDeviceState = sceneDeviceState;

        // The device type and subtype are concatenated as strings, and the prefix "02" of the
        // joined string sets isCurtain. For example, type "02" with subtype "05" gives "0205",
        // which sets it. Type "01" with subtype "02" gives "0102", which does not.
        String device = sceneDeviceState.getDeviceType() + sceneDeviceState.getDeviceSubType();
        if (device.startsWith("02")) {
            isCurtain = true;
        } else {
            isCurtain = false;
        }

        if (index != 0) {
            mTopLine_v.setVisibility(View.GONE);
        }

        String information = sceneDeviceState.getKeyName();
        // A null or empty room name is replaced by the fixed default-room label. The text reads as
        // "key name ( room )".
        if (sceneDeviceState.getRoomName() == null || sceneDeviceState.getRoomName().equals("")) {
            information = information + " ( " + "默认房间" + " ) ";
        } else {
            information = information + " ( " + sceneDeviceState.getRoomName() + " ) ";
        }
        mDeviceInformation_tv.setText(information);

        mOpen_tv.setOnClickListener(this);
        mClose_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_select_device_state_item_open_tv:
                // Tapping the button that is already chosen clears the choice to 3. Tapping the
                // other button switches to it, so at most one of open and close is ever selected.
                if (mFlag == 1) {
                    mFlag = 3;
                    setStateSelect();
                } else {
                    mFlag = 1;
                    setStateSelect();
                }
                break;
            case R.id.widget_select_device_state_item_close_tv:
                if (mFlag == 2) {
                    mFlag = 3;
                    setStateSelect();
                } else {
                    mFlag = 2;
                    setStateSelect();
                }
                break;
        }
    }

    private void setStateSelect() {
        if (mFlag == 1) {
            mOpen_tv.setSelected(true);
            mClose_tv.setSelected(false);
        } else if (mFlag == 2) {
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(true);
        } else if (mFlag == 3) {
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(false);
        }
    }

    /**
     * Open maps to "01". Close maps to "02" when isCurtain is set and to "00" otherwise. No
     * choice, whether mFlag is 0 or 3, leaves the result null.
     */
    public String getDeviceState() {
        String state = null;
        if (mFlag == 1) {
            state = "01";
        } else if (mFlag == 2) {
            if (isCurtain) {
                state = "02";
            } else {
                state = "00";
            }
        }

        return state;
    }
}
