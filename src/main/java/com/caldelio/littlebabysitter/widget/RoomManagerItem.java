/*
 * Renders one room in the room-management list with its name and device count. setEditState
 * switches the row between a normal look with an arrow and an edit look with a check view. The
 * click handler reads mFlag at tap time, so the same row either opens the room editor for its
 * index or toggles its check view. The owner can read those check states through getCheckView.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.ui.room.RoomManagerActivity;

/**
 * 房间管理界面：列表的item项
 */

public class RoomManagerItem extends RelativeLayout {
    private Context mContext;

    private TextView mRoomName_tv;
    private TextView mDeviceNumber_tv;
    private View mRight_iv;
    private View mCheck_iv;

    //  正常状态     1    编辑状态      2
    private int mFlag;

    public RoomManagerItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_room_manager_item, this);
        mRoomName_tv = findViewById(R.id.widget_room_manager_room_name_tv);
        mDeviceNumber_tv = findViewById(R.id.widget_room_manager_device_number_tv);
        mRight_iv = findViewById(R.id.widget_room_manager_right_iv);
        mCheck_iv = findViewById(R.id.widget_room_manager_check_iv);
    }

    /**
     * Binding always resets the row to the normal state, so a row rebound while the list is in
     * edit mode needs setEditState(2) again.
     */
    public void setRoomManagerItem(final RoomManagerActivity activity, Room room, final int index) {
        mRoomName_tv.setText(room.getRoomName());
        // The count is concatenated before the text, e.g. 3 gives "3个设备" ("3 devices").
        mDeviceNumber_tv.setText(room.getDeviceNum() + "个设备");

        setEditState(1);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any flag other than 1 falls into the toggle branch.
                if (mFlag == 1) {
                    activity.startEditRoomActivity(index);
                } else {
                    // The check view's selected flag is the only record of the choice; this class
                    // never reads it back.
                    mCheck_iv.setSelected(!mCheck_iv.isSelected());
                }

            }
        });
    }

    /**
     * Values other than 1 or 2 still replace mFlag but leave the visibility of both views
     * unchanged.
     */
    public void setEditState(int flag) {
        mFlag = flag;
        if (mFlag == 1) {
            mRight_iv.setVisibility(VISIBLE);
            mCheck_iv.setVisibility(GONE);
        } else if (mFlag == 2) {
            mRight_iv.setVisibility(GONE);
            mCheck_iv.setVisibility(VISIBLE);
        }
    }

    public View getCheckView (){
        return mCheck_iv;
    }
}
