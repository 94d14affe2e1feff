/*
 * Binds one Device to a card that shows an icon, a name and, depending on the mode flag, a room
 * label or a check mark. The device type and subtype are joined into one string, and that string
 * is matched against fixed codes to pick both the icon and the control screen. In modes 1 and 2, a
 * click opens that device's control activity with the Device attached as the "device" extra. In
 * mode 3, a click toggles the check mark and reports the change to the owning HomeDeviceView,
 * which keeps a running count. getItemSelect lets the parent row read the check state back.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.ui.device.CurtainActivity;
import com.caldelio.littlebabysitter.ui.device.HostActivity;
import com.caldelio.littlebabysitter.ui.device.ReceiverActivity;
import com.caldelio.littlebabysitter.ui.device.SocketActivity;
import com.caldelio.littlebabysitter.ui.device.ZeroFireSwitchActivity;

public class HomeDeviceItem extends LinearLayout {
    private ImageView mDeviceIcon_iv;
    private TextView mDeviceName_tv;
    private TextView mDeviceRoom_tv;
    private ImageView mCheck_iv;

    /**
     * Read by the click handler and jumpControlActivity, so rebinding an item makes later clicks
     * act on the new device.
     */
    private Device mDevice;

    public HomeDeviceItem(Context context) {
        super(context);
        initView(context);
    }

    public HomeDeviceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_home_device_item, this);

        mDeviceIcon_iv = findViewById(R.id.widget_home_device_item_device_icon_iv);
        mDeviceName_tv = findViewById(R.id.widget_home_device_item_device_name_tv);
        mDeviceRoom_tv = findViewById(R.id.widget_home_device_item_device_room_tv);
        mCheck_iv = findViewById(R.id.widget_home_device_item_check_iv);
    }

    public void setHomeDeviceItem(final Context context, Device device, final int flag,
                                  final HomeDeviceView homeDeviceView) {
        mDevice = device;

        // A null or empty room name shows a fixed placeholder instead. Flags other than 1, 2 or 3
        // leave the visibility of both views unchanged.
        if (flag == 1) {
            mCheck_iv.setVisibility(GONE);
            if (device.getRoomName() != null && !device.getRoomName().equals(""))
                mDeviceRoom_tv.setText(device.getRoomName());
            else
                mDeviceRoom_tv.setText("默认房间");
        } else if (flag == 2) {
            mCheck_iv.setVisibility(GONE);
            mDeviceRoom_tv.setVisibility(GONE);
        } else if (flag == 3) {
            mCheck_iv.setVisibility(VISIBLE);
            mDeviceRoom_tv.setVisibility(GONE);
        }

        // The two values are concatenated into one string key. A key that matches no case leaves
        // the icon as the layout or an earlier bind set it.
        String typeString = device.getDeviceType() + device.getDeviceSubType();
        switch (typeString) {
            //开关
            case "0005":
            case "0203":
            case "0205":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "0006":
            case "0204":
            case "0206":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_switcher2);
                break;
            case "0007":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_switcher3);
                break;
            //接收器
            case "0019":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_receiver);
                break;
            //插座
            case "0103":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_socket5);
                break;
            case "0105":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_socket3);
                break;
            //窗帘
            case "0201":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_cuitain1);
                break;
            case "0202":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_cuitain2);
                break;
            //主机
            case "7F00":
                mDeviceIcon_iv.setImageResource(R.mipmap.icon_host);
                break;
        }

        // Null or empty names fall back to a fixed placeholder label.
        if (device.getName() != null && !device.getName().equals(""))
            mDeviceName_tv.setText(device.getName());
        else
            mDeviceName_tv.setText("未命名");

        // The listener captures flag, context and homeDeviceView from this call, so each rebind
        // replaces it with one tied to the new arguments.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (flag) {
                    case 1:
                    case 2:
                        //进入相应的设备控制界面
                        String typeString = mDevice.getDeviceType() + mDevice.getDeviceSubType();
                        switch (typeString) {
                            //开关
                            case "0005":
                            case "0006":
                            case "0007":
                                jumpControlActivity(context, ZeroFireSwitchActivity.class);
                                break;
                            case "0203":
                            case "0204":
                            case "0205":
                            case "0206":
                                jumpControlActivity(context, CurtainActivity.class);
                                break;
                            //接收器
                            case "0019":
                                jumpControlActivity(context, ReceiverActivity.class);
                                break;
                            //插座
                            case "0103":
                            case "0105":
                                jumpControlActivity(context, SocketActivity.class);
                                break;
                            //窗帘
                            case "0201":
                            case "0202":
                                jumpControlActivity(context, CurtainActivity.class);
                                break;
                            //主机
                            case "7F00":
                                jumpControlActivity(context, HostActivity.class);
                                break;
                        }
                        break;
                    case 3:
                        //对选中的状态进行反转
                        mCheck_iv.setSelected(!mCheck_iv.isSelected());
                        if (mCheck_iv.isSelected())
                            homeDeviceView.addSelectedNum();
                        else
                            homeDeviceView.minusSelectedNum();
                        break;
                }

            }
        });
    }

    /**
     * Reports the check mark state, which only mode 3 clicks change.
     */
    public boolean getItemSelect() {
        return mCheck_iv.isSelected();
    }

    /**
     * Starts the activity from the context passed to setHomeDeviceItem, with the bound device
     * under the "device" key.
     */
    private void jumpControlActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("device", mDevice);
        context.startActivity(intent);
    }
}
