/*
 * A toggleable row in the custom repeat picker that shows one text label. Each tap flips the row's
 * selected state. Because View.setSelected on a ViewGroup passes the state to its children, the
 * check view follows the toggle. The selected state is read back through isSelected.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

/**
 * 自定义重复
 */

public class TimingRepeatCustomItem extends RelativeLayout {

    private Context mContext;
    private TextView mText_tv;
    private View mCheck_iv;

    /**
     * Only the (Context, AttributeSet) constructor exists, so this view is meant to be inflated
     * from XML.
     */
    public TimingRepeatCustomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_timing_repeat_custom_item, this);

        mText_tv = findViewById(R.id.widget_timing_repeat_custom_item_text_tv);
        mCheck_iv = findViewById(R.id.widget_timing_repeat_custom_item_check_iv);
    }

    public void setTimingRepeatCustomItem(String content) {
        mText_tv.setText(content);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling setSelected(!isSelected()) turns a tap on an unselected row into
                // selected and back on the next tap.
                setSelected(!isSelected());
            }
        });
    }
}
