/*
 * One bottom tab made of an icon and a label that reports taps to HomeActivity by tab index.
 * setTabView stores the selected and normal icon ids and starts the tab unselected. The overridden
 * setSelected swaps the icon and passes the selected state to the label.
 * HomeActivity.setTabSelectedIndex decides which tab becomes selected.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

/**
 * tabView选项卡
 */

public class TabViewItem extends LinearLayout {
    private ImageView tabImage_iv;
    private TextView tabText_tv;

    private int resIdNormal;
    private int resIdSelected;

    public TabViewItem(Context context) {
        super(context);
        init(context);
    }

    public TabViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_tab_view_item, this);

        tabImage_iv = findViewById(R.id.widget_tab_image);
        tabText_tv = findViewById(R.id.widget_tab_text);
    }

    public void setTabView(final HomeActivity homeActivity, final int index,
                           String content,
                           int idSelected,
                           int idNormal) {
        // The icon ids are stored before setSelected(false) runs, so the normal icon is already
        // known when it is shown.
        resIdSelected = idSelected;
        resIdNormal = idNormal;

        tabText_tv.setText(content);
        setSelected(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.e("---点击了tab-- "+index);
                homeActivity.setTabSelectedIndex(index);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        tabText_tv.setSelected(selected);
        if (selected) {
            tabImage_iv.setImageResource(resIdSelected);
        } else {
            tabImage_iv.setImageResource(resIdNormal);
        }
    }
}
