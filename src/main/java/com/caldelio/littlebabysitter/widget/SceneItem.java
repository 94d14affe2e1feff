/*
 * Binds one Scene to a list row and turns taps into two different actions. Tapping the whole row
 * opens SceneInformationActivity with the scene as an extra and the int flag 3. Tapping the
 * perform view hands the scene to the owning SceneFragment through toSendControlInstruction. The
 * perform view is hidden for scenes that have nothing to run. Call setSceneItem once per bound
 * scene; the listeners capture that scene.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.ui.home.SceneFragment;
import com.caldelio.littlebabysitter.ui.scene.SceneInformationActivity;
import com.caldelio.littlebabysitter.utils.CommonUtil;

/**
 * 场景列表Item
 */

public class SceneItem extends RelativeLayout {
    private Context mContext;
    private TextView mSceneName_tv;
    private ImageView mSceneImage_iv;
    private View mPerform_tv;

    public SceneItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SceneItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_scene_item, this);

        mSceneName_tv = findViewById(R.id.widget_scene_item_scene_name_tv);
        mSceneImage_iv = findViewById(R.id.widget_scene_item_scene_image_iv);
        mPerform_tv = findViewById(R.id.widget_scene_item_perform_tv);
    }

    /**
     * Both listeners capture the scene and fragment passed here. A later call replaces the
     * listeners but does not touch the perform view's visibility.
     */
    public void setSceneItem(final Scene scene, final SceneFragment sceneFragment) {
        mSceneName_tv.setText(scene.getSceneName());
        // A scene with no physical id, a null key-item list or an empty key-item list has nothing
        // to send. Its perform view is therefore GONE, which also leaves it no space in the row.
        if (scene.getPhysicalId() == null || scene.getDeviceKeyItems() == null
                || scene.getDeviceKeyItems().size() == 0) {
            mPerform_tv.setVisibility(View.GONE);
        }

        // The scene's image id is mapped to a drawable by CommonUtil.getImageResource. The result
        // is applied as a background, not as the image source.
        mSceneImage_iv.setBackgroundResource(
                CommonUtil.getImageResource(scene.getImgId()));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SceneInformationActivity.class);
                intent.putExtra("scene", scene);
                intent.putExtra("flag", 3);
                mContext.startActivity(intent);
            }
        });

        mPerform_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneFragment.toSendControlInstruction(scene);
            }
        });
    }
}
