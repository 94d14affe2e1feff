/*
 * One tile in the room picker of AddRoomActivity. A null room name binds it as the custom-room
 * tile: the icon is hidden, a fixed label is shown, and a tap calls toAddCustomRoom. Any other
 * name hides the add view, shows the name with an icon chosen by that name, and on a tap hands the
 * name to hasSelectRoom.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.room.AddRoomActivity;

public class AddRoomItem extends LinearLayout {
    private ImageView mImage_iv;
    private View mAdd_iv;
    private TextView mText_tv;
    /**
     * This field is set during the bind and read by the click listener at click time to choose
     * between the two actions.
     */
    private boolean isAdd; // 是否是自定义房间

    public AddRoomItem(Context context) {
        super(context);
        initView(context);
    }

    public AddRoomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_add_room_item, this);
        mImage_iv = findViewById(R.id.add_room_item_image_iv);
        mAdd_iv = findViewById(R.id.add_room_item_add_iv);
        mText_tv = findViewById(R.id.add_room_item_text_tv);
    }

    /**
     * A null roomName is the only signal for the custom tile; an empty string is treated as an
     * ordinary room name.
     */
    public void setAddRoomItem(final AddRoomActivity addRoomActivity, final String roomName) {
        if (roomName == null) {
            isAdd = true;
            mImage_iv.setVisibility(GONE);
            mText_tv.setText("自定义");
        } else {
            // Only the add view is hidden here; the image view stays visible so that setImageView
            // can fill it.
            mAdd_iv.setVisibility(GONE);
            mText_tv.setText(roomName);
            setImageView(roomName);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    addRoomActivity.toAddCustomRoom();
                } else {
                    addRoomActivity.hasSelectRoom(roomName);
                }
            }
        });
    }

    /**
     * Maps a room name to its icon by exact match; a name not listed here leaves the image view as
     * it was.
     */
    private void setImageView(String name) {
        // A switch on a String compares with equals, so matching is exact. The name cannot be null
        // here, since the null case took the other branch in setAddRoomItem, so the switch cannot
        // throw.
        switch (name) {
            case "卧室":
                mImage_iv.setImageResource(R.mipmap.icon_room_10);
                break;
            case "后庭":
                mImage_iv.setImageResource(R.mipmap.icon_room_4);
                break;
            case "花园":
                mImage_iv.setImageResource(R.mipmap.icon_room_5);
                break;
            case "阳台":
                mImage_iv.setImageResource(R.mipmap.icon_room_8);
                break;
            case "阁楼":
                mImage_iv.setImageResource(R.mipmap.icon_room_7);
                break;
            case "书房":
                mImage_iv.setImageResource(R.mipmap.icon_room_1);
                break;
            case "客厅":
                mImage_iv.setImageResource(R.mipmap.icon_room_9);
                break;
            case "儿童房":
                mImage_iv.setImageResource(R.mipmap.icon_room_15);
                break;
            case "婴儿房":
                mImage_iv.setImageResource(R.mipmap.icon_room_16);
                break;
            case "地下室":
                mImage_iv.setImageResource(R.mipmap.icon_room_6);
                break;
            case "工作室":
                mImage_iv.setImageResource(R.mipmap.icon_room_2);
                break;
            case "卫生间":
                mImage_iv.setImageResource(R.mipmap.icon_room_12);
                break;
            case "餐厅":
                mImage_iv.setImageResource(R.mipmap.icon_room_11);
                break;
            case "衣帽间":
                mImage_iv.setImageResource(R.mipmap.icon_room_3);
                break;
            case "浴室":
                mImage_iv.setImageResource(R.mipmap.icon_room_13);
                break;
            case "厨房":
                mImage_iv.setImageResource(R.mipmap.icon_room_14);
                break;
            case "活动室":
                mImage_iv.setImageResource(R.mipmap.icon_room_17);
                break;
            case "媒体房":
                mImage_iv.setImageResource(R.mipmap.icon_room_18);
                break;
            case "办公室":
                mImage_iv.setImageResource(R.mipmap.icon_room_19);
                break;
            case "休闲室":
                mImage_iv.setImageResource(R.mipmap.icon_room_20);
                break;
        }
    }
}
