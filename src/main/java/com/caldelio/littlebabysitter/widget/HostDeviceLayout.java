/*
 * Inflates a row of five HostDeviceItem tiles and fills them in order from a list of devices.
 * Tiles beyond the list's length are hidden but keep their space.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;

import java.util.List;

public class HostDeviceLayout extends LinearLayout {
    private Context mContext;

    /**
     * Fixed slots in layout order; device i goes to slot i + 1.
     */
    private HostDeviceItem mHdi1,mHdi2,mHdi3,mHdi4,mHdi5;

    public HostDeviceLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HostDeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_host_device_layout, this);

        mHdi1 = findViewById(R.id.widget_host_device_layout_hdi1);
        mHdi2 = findViewById(R.id.widget_host_device_layout_hdi2);
        mHdi3 = findViewById(R.id.widget_host_device_layout_hdi3);
        mHdi4 = findViewById(R.id.widget_host_device_layout_hdi4);
        mHdi5 = findViewById(R.id.widget_host_device_layout_hdi5);
    }

    /**
     * 主机页面设备布局数据设置
     */
    public void setHostDeviceLayout(List<Device> devices) {
        // Handles sizes 1 to 5. For example, three devices fill slots 1 to 3 and hide slots 4 and
        // 5. A size of 0, or more than 5, matches no case and leaves every tile as it was.
        switch (devices.size()) {
            case 1:
                mHdi1.setDeviceItem(devices.get(0));
                mHdi2.setVisibility(INVISIBLE);
                mHdi3.setVisibility(INVISIBLE);
                mHdi4.setVisibility(INVISIBLE);
                mHdi5.setVisibility(INVISIBLE);
                break;
            case 2:
                mHdi1.setDeviceItem(devices.get(0));
                mHdi2.setDeviceItem(devices.get(1));
                mHdi3.setVisibility(INVISIBLE);
                mHdi4.setVisibility(INVISIBLE);
                mHdi5.setVisibility(INVISIBLE);
                break;
            case 3:
                mHdi1.setDeviceItem(devices.get(0));
                mHdi2.setDeviceItem(devices.get(1));
                mHdi3.setDeviceItem(devices.get(2));
                mHdi4.setVisibility(INVISIBLE);
                mHdi5.setVisibility(INVISIBLE);
                break;
            case 4:
                mHdi1.setDeviceItem(devices.get(0));
                mHdi2.setDeviceItem(devices.get(1));
                mHdi3.setDeviceItem(devices.get(2));
                mHdi4.setDeviceItem(devices.get(3));
                mHdi5.setVisibility(INVISIBLE);
                break;
            case 5:
                mHdi1.setDeviceItem(devices.get(0));
                mHdi2.setDeviceItem(devices.get(1));
                mHdi3.setDeviceItem(devices.get(2));
                mHdi4.setDeviceItem(devices.get(3));
                mHdi5.setDeviceItem(devices.get(4));
                break;
        }
    }
}
