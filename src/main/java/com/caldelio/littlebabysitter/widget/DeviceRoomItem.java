/*
 * Builds one row of the room picker used to move a device. The constructor inflates the layout and
 * hides the right arrow. Binding shows the room name and device count. A click checks the row at
 * once and asks the activity to move the device to that index, and onSelectedFailure clears the
 * check again when the move fails.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.ui.device.DeviceRoomActivity;

/**
 * <pre>
 *     description : 房间选择列表
 * </pre>
 */
public class DeviceRoomItem extends RelativeLayout {

    private Context mContext;

    private TextView mRoomName_tv;
    private TextView mDeviceNumber_tv;
    private View mCheck_iv;
    private View mRight_iv;

    public DeviceRoomItem(Context context) {
        super(context);
        mContext = context;
        init();
    }


    // 初始化控件
    private void init() {

        inflate(mContext, R.layout.widget_room_manager_item, this);

        mRoomName_tv = findViewById(R.id.widget_room_manager_room_name_tv);

        mDeviceNumber_tv = findViewById(R.id.widget_room_manager_device_number_tv);

        mRight_iv = findViewById(R.id.widget_room_manager_right_iv);

        mCheck_iv = findViewById(R.id.widget_room_manager_check_iv);

        // GONE removes the arrow from the layout entirely, so it takes no space in this row.
        mRight_iv.setVisibility(GONE);
    }


    /**
     * 设置房间列表
     */
    public void setDeviceRoomItem(final DeviceRoomActivity activity, Room room, final int index) {
        mRoomName_tv.setText(room.getRoomName());
        // The count is joined with a fixed suffix, so a room with 3 devices shows "3个设备".
        mDeviceNumber_tv.setText(room.getDeviceNum() + "个设备");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is set before the activity is asked to move the device, so it is
                // already visible when the request starts.
                mCheck_iv.setSelected(true);
                activity.moveDeviceToRoom(index);
            }
        });
    }

    /**
     *  选择房间失败。消除选中状态
     */
    public void onSelectedFailure() {
        mCheck_iv.setSelected(false);
    }
}
