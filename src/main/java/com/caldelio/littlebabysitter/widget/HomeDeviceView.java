/*
 * Stacks HomeDeviceLayout rows, two devices per row, for a device list and a display mode, and
 * tallies how many items are checked. Each row gets a reference to this view. Their items call
 * addSelectedNum or minusSelectedNum on each check toggle, and the running count is forwarded to
 * the listener. getSelectedDeviceList gathers the checked devices row by row, in list order.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.been.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 最大的控制大布局，里面容纳若干设备布局，各个设备布局之间竖直放置
 */

public class HomeDeviceView extends LinearLayout {
    private Context mContext;

    /**
     * Rows in display order, matching the child views that showDeviceView adds.
     */
    private List<HomeDeviceLayout> homeDeviceLayoutList;
    private List<Device> mDeviceList;
    //显示模式：1显示房间名，2不显示房间名，3可勾选
    private int mFlag;
    private OnItemSelectedListener mListener;
    /**
     * Changes through addSelectedNum and minusSelectedNum. Rebinding resets it, since the new
     * rows start unchecked.
     */
    private int mSelectedCount = 0;

    public HomeDeviceView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }


    public HomeDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mDeviceList = new ArrayList<>();
        homeDeviceLayoutList = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
    }


    public void setHomeDeviceView(List<Device> deviceList, int flag) {
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
        mFlag = flag;
        mSelectedCount = 0;
        showDeviceView();
    }

    private void showDeviceView() {
        homeDeviceLayoutList.clear();
        removeAllViews();

        //两个一行
        int deviceCount = mDeviceList.size();
        // Two devices per row, plus one extra row for an odd count. For example, 5 devices give 2
        // full rows and a last row holding only device 4, taken via subList(4, 5). An empty list
        // builds no rows.
        int layoutCount = deviceCount / 2;
        int remainder = deviceCount % 2;
        if (remainder != 0)
            layoutCount++;

        for (int index = 0; index < layoutCount; index++) {
            if (index + 1 == layoutCount && remainder == 1) {
                HomeDeviceLayout homeDeviceLayout = new HomeDeviceLayout(mContext);
                // subList is a view of mDeviceList. HomeDeviceLayout copies it before use.
                homeDeviceLayout.setHomeDeviceLayout(mDeviceList.subList(index * 2, index * 2 + 1),
                        mFlag, this);
                addView(homeDeviceLayout);
                homeDeviceLayoutList.add(homeDeviceLayout);
            } else {
                HomeDeviceLayout homeDeviceLayout = new HomeDeviceLayout(mContext);
                homeDeviceLayout.setHomeDeviceLayout(mDeviceList.subList(index * 2, index * 2 + 2),
                        mFlag, this);
                addView(homeDeviceLayout);

                homeDeviceLayoutList.add(homeDeviceLayout);
            }
        }
    }

    /**
     * Both counters notify the listener with the updated total; with no listener set, only the
     * count changes.
     */
    public void addSelectedNum() {
        mSelectedCount++;
        if (mListener != null) {
            mListener.selectedNum(mSelectedCount);
        }
    }

    public void minusSelectedNum() {
        mSelectedCount--;
        if (mListener != null) {
            mListener.selectedNum(mSelectedCount);
        }
    }

    /**
     * Builds a new list from the rows in order, each row adding its checked devices.
     */
    public ArrayList<Device> getSelectedDeviceList() {
        ArrayList<Device> result = new ArrayList<>();
        for (int index = 0; index < homeDeviceLayoutList.size(); index++) {
            result.addAll(homeDeviceLayoutList.get(index).getSelectedDeviceList());
        }
        return result;
    }


    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void selectedNum(int num);
    }
}
