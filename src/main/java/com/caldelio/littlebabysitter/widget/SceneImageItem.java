/*
 * Shows one tile in the scene-image picker. The index given to setSceneImageItem chooses both a
 * preset scene name and a background image, and a tap reports that index to SceneImageActivity.
 * The tile never marks itself as chosen. The activity decides which tile is chosen and shows it
 * through setSelect, which only toggles the check mark's visibility.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.scene.SceneImageActivity;

public class SceneImageItem extends RelativeLayout {
    private Context mContext;
    private View mImage_ll;
    private TextView mSceneName_tv;
    private View mCheck_iv;

    /**
     * Position in the picker, 0 to 11 for the preset images; it is also the value sent back on
     * click.
     */
    private int mIndex;

    private String mSceneName;


    public SceneImageItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SceneImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_scene_image_item, this);
        mImage_ll = findViewById(R.id.widget_scene_image_item_image_ll);
        mSceneName_tv = findViewById(R.id.widget_scene_image_item_scene_name_tv);
        mCheck_iv = findViewById(R.id.widget_scene_image_item_checked_iv);

    }

    /**
     * Must be called after construction and before display, since it sets the index that the click
     * handler sends.
     */
    public void setSceneImageItem(final SceneImageActivity sceneImageActivity, int index) {
        mIndex = index;

        setSceneImage();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneImageActivity.imageHasSelected(mIndex);
            }
        });
    }

    private void setSceneImage() {
        // Each index maps to scene_image_(index+1) and a fixed name, e.g. 3 gives "睡觉模式" (sleep
        // mode) with scene_image_4, and 11 gives "通用模式" (general mode) with scene_image_12.
        switch (mIndex) {
            case 0:
                mSceneName = "回家模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_1);
                break;
            case 1:
                mSceneName = "离家模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_2);
                break;
            case 2:
                mSceneName = "起床模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_3);
                break;
            case 3:
                mSceneName = "睡觉模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_4);
                break;
            case 4:
                mSceneName = "娱乐模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_5);
                break;
            case 5:
                mSceneName = "休闲模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_6);
                break;
            case 6:
                mSceneName = "会客模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_7);
                break;
            case 7:
                mSceneName = "就餐模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_8);
                break;
            case 8:
                mSceneName = "影音模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_9);
                break;
            case 9:
                mSceneName = "灯全开模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_10);
                break;
            case 10:
                mSceneName = "灯全关模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_11);
                break;
            case 11:
                mSceneName = "通用模式";
                mImage_ll.setBackgroundResource(R.mipmap.scene_image_12);
                break;
        }

        // For an index outside 0 to 11 no case runs, so the background stays as laid out and the
        // label takes mSceneName's previous value, which is null on the first bind.
        mSceneName_tv.setText(mSceneName);

    }


    /**
     * Callers pass true for the chosen tile and false for the rest; the check view is hidden with
     * GONE, so it takes no layout space.
     */
    public void setSelect(boolean isCheck) {
        if (isCheck){
            mCheck_iv.setVisibility(VISIBLE);
        }else {
            mCheck_iv.setVisibility(GONE);
        }
    }
}
