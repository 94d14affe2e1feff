/*
 * Builds one section of the add-device list, made of a heading and a container holding one or more
 * AddDeviceDeviceItem rows chosen by the section index. setDeviceSubTypeItem dispatches the index
 * to a helper. The helper sets the heading and creates one AddDeviceDeviceItem for each sub-type
 * code, passing the section index and main type to each row. A tap on any row therefore reports
 * the section index along with that row's own codes.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.AddHostOrDeviceActivity;

public class AddDeviceSubTypeItem extends LinearLayout {

    private TextView mText_tv;
    private LinearLayout mContain_ll;

    private Context mContext;

    public AddDeviceSubTypeItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_device_sub_type_item, this);
        mText_tv = findViewById(R.id.widget_add_device_sub_type_item_text_tv);
        mContain_ll = findViewById(R.id.widget_add_device_sub_type_item_contain_ll);
    }

    /**
     * Each call appends rows to mContain_ll without removing earlier ones, so the method is meant
     * to run once per instance. The mapping is: 1 gives "00"/"19"; 2 gives "00"/05,06,07; 3 gives
     * "01"/"03"; 4 gives "02"/01,02; 5 gives "02"/03,04; 6 gives "02"/05,06. Other indices add
     * nothing.
     */
    public void setDeviceSubTypeItem(final AddHostOrDeviceActivity activity, final int index) {


        switch (index) {
            case 0:
                dealIndex0(activity, index);
                break;
            case 1:
                dealMainType0019(activity, index, "00");
                break;
            case 2:
                dealMainType00(activity, index, "00");
                break;
            case 3:
                dealMainType01(activity, index, "01");
                break;
            case 4:
                dealMainType0201(activity, index, "02");
                break;
            case 5:
                dealMainType0203(activity, index, "02");
                break;
            case 6:
                dealMainType0205(activity, index, "02");
                break;
            default:
                break;
        }
    }

    /**
     * AddDeviceDeviceItem never reads "7F" and "00" for display, because index 0 takes its fixed
     * gateway branch; they are only handed to the activity on tap.
     */
    private void dealIndex0(AddHostOrDeviceActivity activity, int index) {
        mText_tv.setText("网关");
        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, "7F", "00");
        mContain_ll.addView(addDeviceDeviceItem1);
    }

    /**
     * Under main type "02", code 05 is odd and 06 is even, so dealMainType02 shows the
     * one-position and then the two-position icon.
     */
    private void dealMainType0205(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("卷闸门");

        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "05");
        // Rows are added in call order, so each section lists its sub types in the order written
        // here.
        mContain_ll.addView(addDeviceDeviceItem1);

        AddDeviceDeviceItem addDeviceDeviceItem2 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem2.setDeviceItem(activity, index, deviceMainType, "06");
        mContain_ll.addView(addDeviceDeviceItem2);
    }

    /**
     * Codes 03 and 04 render as one-position and two-position icons, the same as 05 and 06 in the
     * section below.
     */
    private void dealMainType0203(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("开窗机");
        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "03");
        mContain_ll.addView(addDeviceDeviceItem1);

        AddDeviceDeviceItem addDeviceDeviceItem2 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem2.setDeviceItem(activity, index, deviceMainType, "04");
        mContain_ll.addView(addDeviceDeviceItem2);
    }


    /**
     * Codes 01 and 02 give the one-position and two-position icons through the odd/even split in
     * dealMainType02.
     */
    private void dealMainType0201(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("窗帘");
        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "01");
        mContain_ll.addView(addDeviceDeviceItem1);

        AddDeviceDeviceItem addDeviceDeviceItem2 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem2.setDeviceItem(activity, index, deviceMainType, "02");
        mContain_ll.addView(addDeviceDeviceItem2);
    }

    /**
     * A single row; AddDeviceDeviceItem shows the socket icon for main type "01" whatever the sub
     * code, so "03" only travels to the activity.
     */
    private void dealMainType01(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("插座");
        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "03");
        mContain_ll.addView(addDeviceDeviceItem1);
    }

    /**
     * Three rows; under "00" the codes 05, 06 and 07 map to switcher icons 1, 2 and 3 with labels
     * "一位", "二位" and "三位".
     */
    private void dealMainType00(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("开关");

        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "05");
        mContain_ll.addView(addDeviceDeviceItem1);

        AddDeviceDeviceItem addDeviceDeviceItem2 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem2.setDeviceItem(activity, index, deviceMainType, "06");
        mContain_ll.addView(addDeviceDeviceItem2);

        AddDeviceDeviceItem addDeviceDeviceItem3 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem3.setDeviceItem(activity, index, deviceMainType, "07");
        mContain_ll.addView(addDeviceDeviceItem3);
    }

    /**
     * One row; "19" under "00" is the code that dealMainType00 maps to the receiver icon.
     */
    private void dealMainType0019(AddHostOrDeviceActivity activity, int index, String deviceMainType) {
        mText_tv.setText("接收器");
        AddDeviceDeviceItem addDeviceDeviceItem1 = new AddDeviceDeviceItem(mContext);
        addDeviceDeviceItem1.setDeviceItem(activity, index, deviceMainType, "19");
        mContain_ll.addView(addDeviceDeviceItem1);
    }
}
