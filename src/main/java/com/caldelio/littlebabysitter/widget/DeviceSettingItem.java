/*
 * Builds a settings row with an optional top divider, a title, a value text and a right icon. Only
 * the constructor that takes attributes stores the context and inflates the layout. The setters
 * work on the views that constructor looks up.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

/**
 * 设备实用 - 设备实用设置表单
 *
 */
public class DeviceSettingItem extends LinearLayout {

    private Context mContext;

    private View mTopLine_v;

    private TextView mTitle_tv;

    private TextView mText_tv;

    private View mRight_iv;

    public DeviceSettingItem(Context context) {
        super(context);
    }

    public DeviceSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    // 初始化控件
    private void init() {

        inflate(mContext, R.layout.widget_device_setting_item, this);

        mTopLine_v = findViewById(R.id.widget_device_setting_item_top_line_v);

        mTitle_tv = findViewById(R.id.widget_device_setting_item_title_tv);

        mText_tv = findViewById(R.id.widget_device_setting_item_text_tv);

        mRight_iv = findViewById(R.id.widget_device_setting_item_right_icon_iv);
    }


    /**
     * 设置设备实用表单
     */
    public void setDeviceSettingItem(String title, boolean isRemoveLine) {
        // The divider is only ever hidden here; passing false leaves it as it was rather than
        // showing it again.
        if (isRemoveLine) {
            mTopLine_v.setVisibility(GONE);
        }

        mTitle_tv.setText(title);
    }


    /**
     * 设置设备实用表单内容
     */
    public void setDeviceSettingItemText(String text) {
        // A null text is ignored, and the previously shown value stays in place.
        if (text != null) {
            mText_tv.setText(text);
        }
    }

    /**
     * 设置设备条目名称
     */
    public void setDeviceSettingItemTitle(String title) {
        if (title != null) {
            mTitle_tv.setText(title);
        }
    }


    public void setRightIconInvisible() {
        // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
        mRight_iv.setVisibility(INVISIBLE);
    }
}
