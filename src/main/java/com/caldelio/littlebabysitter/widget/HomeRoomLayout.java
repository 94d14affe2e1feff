/*
 * Fills a room summary card with the room's name, a device count and previews of up to six of its
 * devices, placed in fixed slots. Tapping the card opens RoomDeviceActivity with the Room attached
 * under the "room" extra.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.ui.room.RoomDeviceActivity;

import java.util.List;

public class HomeRoomLayout extends RelativeLayout {
    /**
     * Kept from the constructor and also used to start RoomDeviceActivity from the click listener.
     */
    private Context mContext;

    private TextView mRoomName_tv;
    private TextView mDeviceNum_tv;
    private HomeRoomItem mHri1;
    private HomeRoomItem mHri2;
    private HomeRoomItem mHri3;
    private HomeRoomItem mHri4;
    private HomeRoomItem mHri5;
    private HomeRoomItem mHri6;

    public HomeRoomLayout(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public HomeRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.widget_home_room_layout, this);
        mRoomName_tv = findViewById(R.id.widget_home_room_layout_room_name_tv);
        mDeviceNum_tv = findViewById(R.id.widget_home_room_layout_device_num_tv);
        mHri1 = findViewById(R.id.widget_home_room_layout_hri1);
        mHri2 = findViewById(R.id.widget_home_room_layout_hri2);
        mHri3 = findViewById(R.id.widget_home_room_layout_hri3);
        mHri4 = findViewById(R.id.widget_home_room_layout_hri4);
        mHri5 = findViewById(R.id.widget_home_room_layout_hri5);
        mHri6 = findViewById(R.id.widget_home_room_layout_hri6);
    }

    public void setHomeRoomLayout(final Room room) {
        mRoomName_tv.setText(room.getRoomName());
        // The count text comes from getDeviceNum, which is independent of the list size used for
        // the previews.
        mDeviceNum_tv.setText(room.getDeviceNum() + "个设备");
        List<Device> deviceList = room.getDeviceList();
        // Caps the previews at six. For example, a room with 8 devices fills slots 1 to 6, and the
        // last two are not previewed.
        int num = deviceList.size() >= 6 ? 6 : deviceList.size();
        // Each case binds slots 1 to num in order. num 0 matches no case. Slots beyond num are not
        // touched, so they keep whatever the layout or a previous bind left in them.
        switch (num) {
            case 1:
                mHri1.setHomeRoomItem(deviceList.get(0));
                break;
            case 2:
                mHri1.setHomeRoomItem(deviceList.get(0));
                mHri2.setHomeRoomItem(deviceList.get(1));
                break;
            case 3:
                mHri1.setHomeRoomItem(deviceList.get(0));
                mHri2.setHomeRoomItem(deviceList.get(1));
                mHri3.setHomeRoomItem(deviceList.get(2));
                break;
            case 4:
                mHri1.setHomeRoomItem(deviceList.get(0));
                mHri2.setHomeRoomItem(deviceList.get(1));
                mHri3.setHomeRoomItem(deviceList.get(2));
                mHri4.setHomeRoomItem(deviceList.get(3));
                break;
            case 5:
                mHri1.setHomeRoomItem(deviceList.get(0));
                mHri2.setHomeRoomItem(deviceList.get(1));
                mHri3.setHomeRoomItem(deviceList.get(2));
                mHri4.setHomeRoomItem(deviceList.get(3));
                mHri5.setHomeRoomItem(deviceList.get(4));
                break;
            case 6:
                mHri1.setHomeRoomItem(deviceList.get(0));
                mHri2.setHomeRoomItem(deviceList.get(1));
                mHri3.setHomeRoomItem(deviceList.get(2));
                mHri4.setHomeRoomItem(deviceList.get(3));
                mHri5.setHomeRoomItem(deviceList.get(4));
                mHri6.setHomeRoomItem(deviceList.get(5));
                break;
        }

        // room is final so the listener can capture it; each call replaces the earlier listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RoomDeviceActivity.class);
                intent.putExtra("room", room);
                mContext.startActivity(intent);
            }
        });
    }
}
