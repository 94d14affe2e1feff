/*
 * Shows one row of two scene images and maps a row number to item positions. The caller passes the
 * row index, and the first item gets position index*2 while the second gets index*2+1. For
 * example, row 3 binds positions 6 and 7. setSelect then marks at most one of the two items as
 * selected.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.scene.SceneImageActivity;

/**
 * 场景图片布局
 */

public class SceneImageLayout extends LinearLayout {

    private Context mContext;
    private SceneImageItem mSii1;
    private SceneImageItem mSii2;

    public SceneImageLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SceneImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_scene_image_layout, this);
        mSii1 = findViewById(R.id.widget_scene_image_layout_sii1);
        mSii2 = findViewById(R.id.widget_scene_image_layout_sii2);
    }

    public void setSceneImageLayout(SceneImageActivity sceneImageActivity,
                                    int index,
                                    boolean is2) {

        // The row's first item always gets an even position. When is2 is false, the second item is
        // made INVISIBLE rather than GONE. It keeps its space, so the single image stays at the
        // same width as in full rows.
        mSii1.setSceneImageItem(sceneImageActivity, index * 2);
        if (is2) {
            mSii2.setSceneImageItem(sceneImageActivity, index * 2 + 1);
        } else {
            mSii2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When is2 is false, both items are cleared. When it is true, index 0 selects the first item
     * and any other value selects the second. Both items are set on every call, so any previous
     * selection in this row is replaced.
     */
    public void setSelect(boolean is2, int index) {
        if (is2) {
            if (index == 0) {
                mSii1.setSelect(true);
                mSii2.setSelect(false);
            } else {
                mSii1.setSelect(false);
                mSii2.setSelect(true);
            }
        } else {
            mSii1.setSelect(false);
            mSii2.setSelect(false);
        }
    }
}
