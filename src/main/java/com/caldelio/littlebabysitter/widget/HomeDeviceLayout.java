/*
 * One row holding up to two HomeDeviceItem cards, fed from its own copy of the devices passed in.
 * setHomeDeviceLayout binds one or two items. getSelectedDeviceList later trims that copy down to
 * the devices whose items are checked.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行设备布局，最多容纳两个设备
 */

public class HomeDeviceLayout extends LinearLayout {
    private Context mContext;

    private HomeDeviceItem mHdi1;
    private HomeDeviceItem mHdi2;
    private List<Device> mDeviceList = new ArrayList<>();

    public HomeDeviceLayout(Context context) {
        super(context);
        this.mContext = context;
        initView();

    }

    public HomeDeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.widget_home_device_layout, this);

        mHdi1 = findViewById(R.id.widget_home_device_layout_hdi1);
        mHdi2 = findViewById(R.id.widget_home_device_layout_hdi2);
    }

    public void setHomeDeviceLayout(List<Device> deviceList, int flag, HomeDeviceView homeDeviceView) {
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);

        // With one device, the second card becomes INVISIBLE rather than GONE, so it still takes
        // up its half of the row. A list of any other size binds nothing.
        if (deviceList.size() == 1) {
            mHdi1.setHomeDeviceItem(mContext, deviceList.get(0), flag, homeDeviceView);
            mHdi2.setVisibility(INVISIBLE);
        } else if (deviceList.size() == 2) {
            mHdi1.setHomeDeviceItem(mContext, deviceList.get(0), flag, homeDeviceView);
            mHdi2.setHomeDeviceItem(mContext, deviceList.get(1), flag, homeDeviceView);
        }
    }

    /**
     * Removes unchecked entries from the row's own list and returns that list itself. For example,
     * with two devices and only the first checked, remove(1) drops the second and the first stays.
     * The size check keeps a one-device row from touching index 1.
     */
    public List<Device> getSelectedDeviceList() {
        //先处理第二个，避免删除第一个后下标变化
        if (mDeviceList.size() == 2 && !mHdi2.getItemSelect())
            mDeviceList.remove(1);
        if (!mHdi1.getItemSelect())
            mDeviceList.remove(0);
        return mDeviceList;
    }
}
