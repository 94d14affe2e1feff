/*
 * Builds one row of the room list used to pick a device's location. The constructor inflates the
 * layout, and binding shows the room name. When the room's name matches the current one, binding
 * also marks the row checked and reports its index. Clicks are passed to the activity by index.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.ui.device.DeviceLocationManagerActivity;

/**
 * 设备管理 - 房间管理 - 房间管理表单
 *
 */
public class DeviceLocationManagerItem extends RelativeLayout {

    private Context mContext;

    private TextView mRoomName_tv;

    private View mImage_iv;

    public DeviceLocationManagerItem(Context context) {
        super(context);
        mContext = context;
        init();
    }


    // 初始化控件
    private void init() {

        // Inflating into this view attaches the layout's children, so the lookups below find them
        // inside this row.
        inflate(mContext, R.layout.widget_device_location_manager_item, this);

        mRoomName_tv = findViewById(R.id.widget_device_location_manager_item_text_tv);

        mImage_iv = findViewById(R.id.widget_device_location_manager_item_check_iv);
    }


    /**
     * 设置房间表单
     */
    public void setDeviceLocationManagerItem(final DeviceLocationManagerActivity activity, Room room, final int index, String roomName) {
        mRoomName_tv.setText(room.getRoomName());

        // Rooms are matched by name, and a null current name leaves every row unchecked; e.g. room
        // "Bedroom" bound with roomName "Bedroom" is checked and its index reported.
        if (roomName != null && roomName.equals(room.getRoomName())) {
            activity.setIndexSelect(index);
            setItemSelected(true);
        } else {
            setItemSelected(false);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is reported; the row does not change its own check mark here,
                // setItemSelected does that.
                activity.setItemSelect(index);
            }
        });
    }


    public void setItemSelected(boolean isSelected) {
        mImage_iv.setSelected(isSelected);
    }
}
