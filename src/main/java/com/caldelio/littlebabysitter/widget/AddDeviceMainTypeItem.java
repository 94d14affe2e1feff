/*
 * Shows one entry in the main-type column of the add-device screen. The entry is a single text
 * label chosen by position, with a tap handler that reports that position to
 * AddHostOrDeviceActivity. The activity can switch it between a selected and an unselected style.
 * Taps do nothing until setDeviceMainTypeItem has installed the listener.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.AddHostOrDeviceActivity;

public class AddDeviceMainTypeItem extends FrameLayout {
    private TextView mText_tv;

    private Context mContext;

    public AddDeviceMainTypeItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_device_main_type_item, this);
        mText_tv = findViewById(R.id.widget_add_device_main_type_item_tv);
    }

    /**
     * Indices 0 to 6 carry the same labels that AddDeviceSubTypeItem uses for its sections at the
     * same index, so the index links an entry to its section. Any other index keeps the layout's
     * text but still gets a listener.
     */
    public void setDeviceMainTypeItem(final AddHostOrDeviceActivity activity, final int index) {
        switch (index) {
            case 0:
                mText_tv.setText("网关");
                break;
            case 1:
                mText_tv.setText("接收器");
                break;
            case 2:
                mText_tv.setText("开关");
                break;
            case 3:
                mText_tv.setText("插座");
                break;
            case 4:
                mText_tv.setText("窗帘");
                break;
            case 5:
                mText_tv.setText("开窗机");
                break;
            case 6:
                mText_tv.setText("卷闸门");
                break;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is reported; the activity decides which entry to mark
                // selected, presumably through setItemSelected.
                activity.setCurrentIndexByMainType(index);
            }
        });
    }

    /**
     * Sizes are raw pixels, not scaled units: selected text is 48px white on the orange shape, and
     * unselected text is 42px dark grey with the background removed by passing null.
     */
    public void setItemSelected(boolean isSelected) {
        if (isSelected) {
            mText_tv.setBackgroundResource(R.drawable.shape_solid_orange_corner_right);
            mText_tv.setTextColor(Color.parseColor("#ffffff"));
            mText_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
        } else {
            mText_tv.setBackground(null);
            mText_tv.setTextColor(Color.parseColor("#333333"));
            mText_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42f);
        }
    }
}
