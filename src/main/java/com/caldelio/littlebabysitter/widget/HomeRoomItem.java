/*
 * Shows one device as a small icon plus its name, for use inside a room summary card. The device
 * type and subtype are joined into one string and matched against fixed codes to choose the icon.
 * These are the same codes and icons the home device card uses. A null or empty name falls back to
 * a placeholder.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;

public class HomeRoomItem extends LinearLayout {
    private ImageView mIcon_iv;
    private TextView mText_tv;

    public HomeRoomItem(Context context) {
        super(context);
        initView(context);
    }

    public HomeRoomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_home_room_item, this);

        mIcon_iv = findViewById(R.id.widget_home_room_item_icon_iv);
        mText_tv = findViewById(R.id.widget_home_room_item_text_tv);
    }

    public void setHomeRoomItem(Device device) {
        // There is no default case, so an unmatched code leaves the icon as the layout or an
        // earlier bind set it.
        String typeString = device.getDeviceType() + device.getDeviceSubType();
        switch (typeString) {
            //开关
            case "0005":
            case "0203":
            case "0205":
                mIcon_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "0006":
            case "0204":
            case "0206":
                mIcon_iv.setImageResource(R.mipmap.icon_switcher2);
                break;
            case "0007":
                mIcon_iv.setImageResource(R.mipmap.icon_switcher3);
                break;
            //接收器
            case "0019":
                mIcon_iv.setImageResource(R.mipmap.icon_receiver);
                break;
            //插座
            case "0103":
                mIcon_iv.setImageResource(R.mipmap.icon_socket5);
                break;
            case "0105":
                mIcon_iv.setImageResource(R.mipmap.icon_socket3);
                break;
            //窗帘
            case "0201":
                mIcon_iv.setImageResource(R.mipmap.icon_cuitain1);
                break;
            case "0202":
                mIcon_iv.setImageResource(R.mipmap.icon_cuitain2);
                break;
            //主机
            case "7F00":
                mIcon_iv.setImageResource(R.mipmap.icon_host);
                break;
        }

        // The fallback label covers both null and empty names.
        if (device.getName() != null && !device.getName().equals(""))
            mText_tv.setText(device.getName());
        else
            mText_tv.setText("未命名");
    }
}
