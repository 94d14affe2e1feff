/*
 * Draws one tile on the host page with a device's name and icon, and opens the matching control
 * screen when tapped. setDeviceItem stores the device, picks the label, chooses the icon by main
 * type and then subtype, and installs the click listener. The listener reads mDevice at click
 * time. The destination activity is chosen from the four-character type-plus-subtype string and
 * receives the device as the "device" intent extra.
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
import com.caldelio.littlebabysitter.ui.device.ReceiverActivity;
import com.caldelio.littlebabysitter.ui.device.SocketActivity;
import com.caldelio.littlebabysitter.ui.device.ZeroFireSwitchActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

public class HostDeviceItem extends LinearLayout {
    private Context mContext;
    private ImageView mImage_iv;
    private TextView mText_tv;

    /**
     * Set by setDeviceItem; the click listener and jumpControlActivity read it, so it always holds
     * the latest device.
     */
    private Device mDevice;

    public HostDeviceItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HostDeviceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_host_device_item, this);

        mImage_iv = findViewById(R.id.widget_host_device_item_iv);
        mText_tv = findViewById(R.id.widget_host_device_item_tv);
    }

    public void setDeviceItem(Device device) {
        mDevice = device;
        // A null or empty name shows a placeholder label; a name made only of spaces is shown as
        // it is.
        if (device.getName() == null || device.getName().equals("")) {
            mText_tv.setText("未命名");
        } else {
            mText_tv.setText(device.getName());
        }

        /**
         * 00是开关和接收器,01是插座,02是窗帘
         */
        switch (mDevice.getDeviceType()) {
            // Main types other than these three skip icon selection and keep whatever image the
            // view already shows. A switch on a String throws if getDeviceType returns null.
            case "01":
                dealMainType01(device);
                break;
            case "02":
                dealMainType02(device);
                break;
            case "00":
                dealMainType00(device);
                break;
        }


        // Setting a new listener replaces the old one, so repeated calls leave a single listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenation, for example "02" + "04" gives "0204", which opens
                // CurtainActivity.
                String typeString = mDevice.getDeviceType() + mDevice.getDeviceSubType();
                // Combinations not listed here do nothing on tap.
                switch (typeString) {
                    case "0103":
                    case "0105":
                        jumpControlActivity(SocketActivity.class);
                        break;
                    case "0201":
                    case "0202":
                    case "0203":
                    case "0204":
                    case "0205":
                    case "0206":
                        jumpControlActivity(CurtainActivity.class);
                        break;
                    case "0005":
                    case "0006":
                    case "0007":
                        jumpControlActivity(ZeroFireSwitchActivity.class);
                        break;
                    case "0019":
                        jumpControlActivity(ReceiverActivity.class);
                        break;
                }
            }
        });
    }

    /**
     * Odd subtypes 01, 03 and 05 get icon_switcher1; even subtypes 02, 04 and 06 get
     * icon_switcher2.
     */
    private void dealMainType02(Device device) {
        switch (device.getDeviceSubType()) {
            case "01":
            case "03":
            case "05":
                mImage_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "02":
            case "04":
            case "06":
                mImage_iv.setImageResource(R.mipmap.icon_switcher2);
                break;

        }
    }

    /**
     * Only subtypes 03 and 05 set an icon, and they are the same two that the click listener
     * routes to SocketActivity.
     */
    private void dealMainType01(Device device) {
        switch (device.getDeviceSubType()) {
            case "03":
                mImage_iv.setImageResource(R.mipmap.icon_socket5);
                break;
            case "05":
                mImage_iv.setImageResource(R.mipmap.icon_socket3);
                break;
        }
    }

    /**
     * These four subtypes match the four "00" codes that the click listener routes.
     */
    private void dealMainType00(Device device) {
        switch (device.getDeviceSubType()) {
            case "05":
                mImage_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "06":
                mImage_iv.setImageResource(R.mipmap.icon_switcher2);
                break;
            case "07":
                mImage_iv.setImageResource(R.mipmap.icon_switcher3);
                break;
            case "19":
                mImage_iv.setImageResource(R.mipmap.icon_receiver);
                break;
        }
    }

    private void jumpControlActivity(Class<?> clazz) {
        // Uses an explicit intent to clazz and logs the device before starting it from the context
        // this view was built with.
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("device", mDevice);
        ToastUtil.e("-----主机页面跳转前的设备数据      " + mDevice.toString());
        mContext.startActivity(intent);
    }
}
