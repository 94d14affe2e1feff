/*
 * Binds one scene switch to a list row and routes its delete tap back to the owning list activity.
 * setSceneSwitchItem writes the switch's energy key code into the text view. It hides the top
 * divider for every row except the first, and wires the delete view to call showDeleteDialog with
 * the row's index.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.SceneSwitch;
import com.caldelio.littlebabysitter.ui.scene.SceneSwitcherListActivity;

/**
 * 情景开关Item
 */

public class SceneSwitchItem extends LinearLayout {
    private Context mContext;
    private View mTopLine_v;
    private TextView mSwitcherId_tv;
    private View mDelete_iv;

    public SceneSwitchItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SceneSwitchItem(Context context, AttributeSet attrs) {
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

    public void setSceneSwitchItem(SceneSwitch sceneSwitch,
                                   final SceneSwitcherListActivity sceneSwitcherListActivity,
                                   final int index) {
        // Only the row at index 0 keeps its top divider, so a stacked list shows a single line
        // above its first entry. Rows at later indexes drop theirs.
        if (index != 0) {
            mTopLine_v.setVisibility(View.GONE);
        }
        mSwitcherId_tv.setText(sceneSwitch.getEnergyKeyCode());
        // The index is captured when the row is bound. The activity receives that position, so the
        // row must be rebound if its position in the list changes.
        mDelete_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneSwitcherListActivity.showDeleteDialog(index);
            }
        });
    }
}
