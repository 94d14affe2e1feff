/*
 * One row of the home list. It binds a Home's name, room count and device count into labels and
 * makes the whole row open the settings screen for its position through
 * FamilyManagerActivity.startSettingActivity.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.ui.family.FamilyManagerActivity;

/**
 * 家庭管理界面，列表的一个 item
 */

public class FamilyManagerItem extends RelativeLayout {
    private Context mContext;

    private TextView mFamilyName_tv;
    private TextView mRoomNumber_tv;
    private TextView mDeviceNumber_tv;

    public FamilyManagerItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_family_manager_item, this);

        mFamilyName_tv = findViewById(R.id.widget_family_manager_family_name_tv);
        mRoomNumber_tv = findViewById(R.id.widget_family_manager_room_number_tv);
        mDeviceNumber_tv = findViewById(R.id.widget_family_manager_device_number_tv);
    }

    /**
     * @param index Item在List中的位置
     */
    public void setFamilyManagerItem(final FamilyManagerActivity activity, Home home, final int index) {
        mFamilyName_tv.setText(home.getHomeName());
        // Each count is followed by a fixed unit suffix; for example, 3 rooms shows "3个房间".
        mRoomNumber_tv.setText(home.getRoomNum() + "个房间");
        mDeviceNumber_tv.setText(home.getDeviceNum() + "个设备");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is fixed at bind time, so the activity's list must keep the same order
                // until the row is tapped.
                activity.startSettingActivity(index);
            }
        });
    }

    /**
     * Updates only the name label, leaving the counts and the click target as they were bound.
     */
    public void setFamilyName(String name){
        mFamilyName_tv.setText(name);
    }

}
