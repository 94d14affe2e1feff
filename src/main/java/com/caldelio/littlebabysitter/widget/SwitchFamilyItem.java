/*
 * Binds one Home to a row in the family switcher, showing its name, room count and device count.
 * The row also marks whether the home is the default. Binding a default home checks this row and
 * reports its index to the activity through setIndexSelect. A tap hands the index to
 * dealSwitchFamilyItem. The public setItemSelected lets the activity move the check mark between
 * rows.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.ui.family.SwitchFamilyActivity;

/**
 * 切换家庭Item
 */

public class SwitchFamilyItem extends RelativeLayout {
    private Context mContext;
    private TextView mFamilyName_tv;
    private TextView mRoomNumber_tv;
    private TextView mDeviceNumber_tv;
    private View mCheck_iv;

    /**
     * Only a Context constructor exists, so this view is created in code. It cannot be inflated
     * from XML, which needs a (Context, AttributeSet) constructor.
     */
    public SwitchFamilyItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_switch_family_item, this);

        mFamilyName_tv = findViewById(R.id.widget_switch_family_family_name_tv);
        mRoomNumber_tv = findViewById(R.id.widget_switch_family_room_number_tv);
        mDeviceNumber_tv = findViewById(R.id.widget_switch_family_device_number_tv);
        mCheck_iv = findViewById(R.id.widget_switch_family_check_iv);
    }

    public void setSwitchFamilyItem(final SwitchFamilyActivity activity,
                                    Home home,
                                    final int index) {
        mFamilyName_tv.setText(home.getHomeName());
        mRoomNumber_tv.setText(home.getRoomNum() + "个房间");
        mDeviceNumber_tv.setText(home.getDeviceNum() + "个设备");

        // "1" 表示默认家庭
        if (home.getDefaultSymbol().equals("1")) {
            setItemSelected(true);
            // The activity learns the default row's index during binding, before any tap happens.
            activity.setIndexSelect(index);
        } else {
            setItemSelected(false);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dealSwitchFamilyItem(index);
            }
        });
    }

    public void setItemSelected(boolean flag) {
        mCheck_iv.setSelected(flag);
    }
}
