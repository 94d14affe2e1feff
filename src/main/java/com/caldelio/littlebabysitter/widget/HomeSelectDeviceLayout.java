/*
 * Shows one row of up to three device-type labels inside HomeSelectDeviceView. The parent calls
 * setHomeSelectDeviceLayout to fill the row and give it its row index. A tap on a label is
 * reported to the parent as a row and column. The parent then calls setLayoutSelect on every row
 * so that at most one label stays highlighted. mDeviceTypeList holds only the filled labels, in
 * column order, so a list index equals a column.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

import java.util.ArrayList;
import java.util.List;

public class HomeSelectDeviceLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mDevice1_tv, mDevice2_tv, mDevice3_tv;

    private HomeSelectDeviceView mHomeSelectDeviceView;
    private int mLineIndex;
    /**
     * Filled labels in column order; setLayoutSelect uses a column number as the index into this
     * list.
     */
    private List<TextView> mDeviceTypeList = new ArrayList<>();

    public HomeSelectDeviceLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HomeSelectDeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the three labels, so the findViewById
        // calls below can find them.
        inflate(mContext, R.layout.widget_home_select_device_layout, this);

        mDevice1_tv = findViewById(R.id.widget_home_select_device_layout_device1_tv);
        mDevice2_tv = findViewById(R.id.widget_home_select_device_layout_device2_tv);
        mDevice3_tv = findViewById(R.id.widget_home_select_device_layout_device3_tv);

        mDevice1_tv.setOnClickListener(this);
        mDevice2_tv.setOnClickListener(this);
        mDevice3_tv.setOnClickListener(this);
    }

    /**
     * 设置布局数据
     */
    public void setHomeSelectDeviceLayout(HomeSelectDeviceView hdv, int lineIndex, int nums, List<String> deviceTypes) {
        mHomeSelectDeviceView = hdv;
        mLineIndex = lineIndex;
        // nums chooses how many labels are filled, and deviceTypes must hold at least that many
        // entries. Unused labels are made INVISIBLE rather than GONE, so they keep their space and
        // a short row lines up with full rows. A nums outside 1 to 3 matches no case and leaves
        // the list empty.
        switch (nums) {
            case 1:
                mDevice1_tv.setText(deviceTypes.get(0));
                mDevice2_tv.setVisibility(INVISIBLE);
                mDevice3_tv.setVisibility(INVISIBLE);

                mDeviceTypeList.add(mDevice1_tv);
                mDevice2_tv.setClickable(false);
                mDevice3_tv.setClickable(false);
                break;
            case 2:
                mDevice1_tv.setText(deviceTypes.get(0));
                mDevice2_tv.setText(deviceTypes.get(1));
                mDevice3_tv.setVisibility(INVISIBLE);

                mDeviceTypeList.add(mDevice1_tv);
                mDeviceTypeList.add(mDevice2_tv);
                mDevice3_tv.setClickable(false);
                break;
            case 3:
                mDevice1_tv.setText(deviceTypes.get(0));
                mDevice2_tv.setText(deviceTypes.get(1));
                mDevice3_tv.setText(deviceTypes.get(2));

                mDeviceTypeList.add(mDevice1_tv);
                mDeviceTypeList.add(mDevice2_tv);
                mDeviceTypeList.add(mDevice3_tv);
                break;
        }
    }

    public void setLayoutSelect(boolean isSelected,int index){
        // Highlights at most one label: the label at index gets isSelected, and every other label
        // is cleared. Passing false, or an index past the list size (for example 2 in a two-label
        // row), clears the whole row.
        for (int i = 0;i < mDeviceTypeList.size();i ++){
            if(index == i){
                mDeviceTypeList.get(i).setSelected(isSelected);
            }else {
                mDeviceTypeList.get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each label reports a fixed column (0, 1 or 2) together with this row's index.
        switch (v.getId()) {
            case R.id.widget_home_select_device_layout_device1_tv:
                // mHomeSelectDeviceView is set only by setHomeSelectDeviceLayout, so that call must
                // come before any click.
                mHomeSelectDeviceView.setDeviceTypeClicked(mLineIndex, 0);
                break;
            case R.id.widget_home_select_device_layout_device2_tv:
                mHomeSelectDeviceView.setDeviceTypeClicked(mLineIndex, 1);
                break;
            case R.id.widget_home_select_device_layout_device3_tv:
                mHomeSelectDeviceView.setDeviceTypeClicked(mLineIndex, 2);
                break;
        }
    }
}
