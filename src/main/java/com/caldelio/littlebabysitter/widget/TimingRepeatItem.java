package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.littlebabysitter.ui.device.SetTimingActivity;

/**
 * 重复选项: one choice of the repeat dialog (执行一次, 每天, 自定义). It looks like a
 * TimingRepeatCustomItem, but a click reports its execType to SetTimingActivity instead of
 * toggling, and the activity marks the chosen item with setSelected.
 */

public class TimingRepeatItem extends TimingRepeatCustomItem {

    public TimingRepeatItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimingRepeatItem(final SetTimingActivity activity, String content, final int execType) {
        setTimingRepeatCustomItem(content);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setRepeat(execType);
            }
        });
    }
}
