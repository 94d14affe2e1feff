/*
 * Builds a vertical grid of device-type labels, three per row, from two parallel lists of display
 * names and type codes. init fills the lists, and setDataView creates one HomeSelectDeviceLayout
 * per row. A tapped row calls setDeviceTypeClicked, which turns the row and column back into a
 * flat index, updates highlighting in every row and notifies the listener. setItemSelect applies
 * the same highlighting from a type code but does not notify.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSelectDeviceView extends LinearLayout {
    private Context mContext;
    private List<HomeSelectDeviceLayout> mLayoutList;
    /**
     * Flat index of the last selection, computed as row * 3 + column.
     */
    private int mIndexSelected;
    private OnDeviceTypeSelectedListener mOnDeviceTypeSelectedListener;

    /**
     * Parallel lists: index i in both describes the same item, so additions must stay paired.
     */
    private List<String> mTypeNameList = new ArrayList<>();
    private List<String> mDeviceTypeList = new ArrayList<>();

    public HomeSelectDeviceView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HomeSelectDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mLayoutList = new ArrayList<>();
        setOrientation(VERTICAL);

        mTypeNameList.clear();
        mDeviceTypeList.clear();
        {
            mTypeNameList.add("我的设备");
            mDeviceTypeList.add("A");

            mTypeNameList.add("常用设备");
            mDeviceTypeList.add("B");

            mTypeNameList.add("主机");
            mDeviceTypeList.add("Z");

            mTypeNameList.add("插座");
            mDeviceTypeList.add("D");

            mTypeNameList.add("开关");
            mDeviceTypeList.add("C");

            mTypeNameList.add("窗帘");
            mDeviceTypeList.add("E");

            mTypeNameList.add("接收器");
            mDeviceTypeList.add("F");

            mTypeNameList.add("窗户");
            mDeviceTypeList.add("EA");

            mTypeNameList.add("门");
            mDeviceTypeList.add("EB");
        }

        setDataView();
    }

    private void setDataView() {
        mLayoutList.clear();
        removeAllViews();
        int size = mTypeNameList.size();
        int itemPerLine = 3;
        // Ceiling division. The nine entries give lines = 3 and left = 0; ten entries would give
        // four rows with one item on the last.
        int lines = size / itemPerLine;
        int left = size % itemPerLine;
        if (0 != left) {
            lines++;
        }
        for (int i = 0; i < lines; i++) {
            HomeSelectDeviceLayout hsdl = new HomeSelectDeviceLayout(mContext);
            int num = itemPerLine;
            if (i == lines - 1 && 0 != left) {
                num = left;
            }

            // Row i gets entries i*3 up to i*3+num-1; for example, row 2 gets indices 6 to 8.
            // subList returns a view over mTypeNameList, not a copy.
            List<String> deviceTypes = mTypeNameList.subList(i * itemPerLine, i * itemPerLine + num);
            hsdl.setHomeSelectDeviceLayout(this, i, num, deviceTypes);
            mLayoutList.add(hsdl);
            addView(hsdl);
        }
    }

    public void setDeviceTypeClicked(int line, int position) {
        mIndexSelected = line * 3 + position;
        setDeviceSelect(line, position);
        if (mOnDeviceTypeSelectedListener != null) {
            // The hasSubType flag is false only for flat index 1 and true for every other index.
            mOnDeviceTypeSelectedListener.hasSelected(mTypeNameList.get(mIndexSelected), mDeviceTypeList.get(mIndexSelected), mIndexSelected != 1);
        }
    }

    /**
     * Passes position to the row at index line with isSelected true; every other row gets false,
     * which clears it.
     */
    public void setDeviceSelect(int line, int position) {
        int size = mLayoutList.size();
        for (int i = 0; i < size; i++) {
            if (line == i) {
                mLayoutList.get(i).setLayoutSelect(true, position);
            } else {
                mLayoutList.get(i).setLayoutSelect(false, position);
            }
        }
    }

    /**
     * deviceType must be non-null, or equals throws. For example, "EA" sits at index 7, which
     * gives row 2 and column 1. If nothing matches, the selection is unchanged, and the listener
     * is never called here.
     */
    public void setItemSelect(String deviceType) {
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            if (deviceType.equals(mDeviceTypeList.get(i))) {
                mIndexSelected = i;
                setDeviceSelect(i / 3, i % 3);
            }
        }
    }

    public void setOnDeviceTypeSelectedListener(OnDeviceTypeSelectedListener listener) {
        mOnDeviceTypeSelectedListener = listener;
    }

    public interface OnDeviceTypeSelectedListener {
        void hasSelected(String typeName, String deviceType, boolean hasSubType);
    }
}
