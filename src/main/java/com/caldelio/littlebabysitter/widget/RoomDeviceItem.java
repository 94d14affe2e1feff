/*
 * Builds one selectable row in a room's device picker. setRoomDeviceItem fills the icon, name and
 * current room from a Device, and records in mInitialFlag how that device relates to the room
 * being edited. It pre-selects the row when the device already belongs to that room. Taps toggle
 * isItemSelected and redraw the check icon through setCheckImage, and the owner reads the final
 * choice with getSelectState. The constructor runs init first because every setter writes into the
 * views that init looks up.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;

/**
 * 房间管理中：  选择设备列表的item项
 */

public class RoomDeviceItem extends LinearLayout {

    private View mTopLine_v;
    private ImageView mDeviceImage_iv;
    private TextView mDeviceName_tv;
    private TextView mRoomName_tv;
    private ImageView mCheck_iv;
    /**
     * Starts false; before any tap, only a device whose room name equals the edited room turns it
     * on.
     */
    private boolean isItemSelected = false;

    // 0   默认房间     1   在当前 ”自定义房间“ 中      2        不在该 ”自定义房间“ 中
    private int mInitialFlag;


    public RoomDeviceItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with this row as the root, so the layout's views become its children and
     * findViewById can reach them.
     */
    private void init(Context context) {
        inflate(context, R.layout.widget_room_device_item, this);
        mTopLine_v = findViewById(R.id.widget_room_device_item_top_line_v);
        mDeviceImage_iv = findViewById(R.id.widget_room_device_item_device_image_iv);
        mDeviceName_tv = findViewById(R.id.widget_room_device_item_device_name_tv);
        mRoomName_tv = findViewById(R.id.widget_room_device_item_room_name_tv);
        mCheck_iv = findViewById(R.id.widget_room_device_item_check_iv);

    }

    /**
     * Meant to be called once per row after construction. roomName is the room being edited, and
     * it is compared with the device's own room to set the initial state.
     */
    public void setRoomDeviceItem(Device device, String roomName, boolean topLineIsHide) {
        // Only hides the divider; passing false leaves its visibility as it already is.
        if (topLineIsHide) {
            mTopLine_v.setVisibility(GONE);
        }

        // Type and subtype strings are joined into one code, so type "02" with subtype "01"
        // becomes "0201".
        setDeviceImage(device.getDeviceType()+device.getDeviceSubType());
        if (device.getName() != null && !device.getName().equals("")) {
            mDeviceName_tv.setText(device.getName());

        } else {
            mDeviceName_tv.setText("未命名");
        }

        // A null room name means the device has no room yet; an empty string counts as a real room
        // name and takes the else branch.
        if (device.getRoomName() == null) {
            mInitialFlag = 0;
            mRoomName_tv.setText("默认房间");
            mRoomName_tv.setTextColor(getResources().getColor(R.color.color_main_orange));
        } else {
            mRoomName_tv.setTextColor(Color.parseColor("#868686"));
            // Example: a device in "Kitchen" while editing "Kitchen" gives flag 1 and a
            // pre-checked row, while editing "Bedroom" gives flag 2 and an unchecked row.
            if (device.getRoomName().equals(roomName)) {
                mInitialFlag = 1;
                isItemSelected = true;
            } else {
                mInitialFlag = 2;
            }
            mRoomName_tv.setText(device.getRoomName());

        }


        setCheckImage();

        // Each tap flips the selection and redraws; nothing is reported until the owner calls
        // getSelectState.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isItemSelected = !isItemSelected;
                setCheckImage();

            }
        });
    }

    /**
     * Selected rows show check_selected whatever the flag. Unselected rows show icon_radio_normal
     * for flag 0 or 1, and check_normal for flag 2.
     */
    private void setCheckImage() {
        if (isItemSelected) {
            mCheck_iv.setImageResource(R.mipmap.check_selected);
        } else {
            if (mInitialFlag == 0) {
                mCheck_iv.setImageResource(R.mipmap.icon_radio_normal);
            } else if (mInitialFlag == 1) {
                mCheck_iv.setImageResource(R.mipmap.icon_radio_normal);
            } else if (mInitialFlag == 2) {
                mCheck_iv.setImageResource(R.mipmap.check_normal);
            }
        }
    }

    public boolean getSelectState() {
        return isItemSelected;
    }

    /**
     * Codes with no case leave the image view showing whatever the layout set.
     */
    private void setDeviceImage(String deviceCode) {
        switch (deviceCode) {
            //   HOST
            case "7F00":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_host);
                break;
            case "0019":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_receiver);
                break;
            case "0203":
            case "0205":
            case "0005":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "0204":
            case "0206":
            case "0006":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher2);
                break;
            case "0007":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher3);
                break;
            case "0201":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_cuitain1);
                break;
            case "0202":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_cuitain2);
                break;
            case "0105":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket3);
                break;
            case "0103":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket5);
                break;

        }
    }
}
