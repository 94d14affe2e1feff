/*
 * Binds a switch's physical id to a row and routes its delete tap to
 * SwitcherActivity.showDeleteDialog with the row's position. It reuses the same layout and view
 * ids as SceneSwitchItem but reports to a different activity.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.SwitcherActivity;

/**
 * 开关Item
 */

public class SwitcherItem extends LinearLayout {
    private Context mContext;
    private View mTopLine_v;
    private TextView mSwitcherId_tv;
    private View mDelete_iv;

    public SwitcherItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SwitcherItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_switcher_item, this);

        mTopLine_v = findViewById(R.id.widget_switcher_item_top_line_v);
        mSwitcherId_tv = findViewById(R.id.widget_switcher_item_switcher_id_tv);
        mDelete_iv = findViewById(R.id.widget_switcher_item_delete_iv);
    }

    public void setSwitcherItem(String physicalID, final SwitcherActivity switcherActivity, final int index) {
        mSwitcherId_tv.setText(physicalID);
        // Only the first row, at index 0, keeps its top divider. Every later row hides it.
        if (index != 0) {
            mTopLine_v.setVisibility(View.GONE);
        }

        // The listener captures the index passed at bind time, so the row must be rebound if its
        // position changes.
        mDelete_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherActivity.showDeleteDialog(index);
            }
        });
    }
}
