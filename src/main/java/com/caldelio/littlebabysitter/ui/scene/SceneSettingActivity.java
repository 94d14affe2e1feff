/*
 * Shows and edits the settings of an existing Scene received as the parcelable "scene" extra: its
 * name, picture, switches and timing. A picture change comes back through onActivityResult with
 * request code 1 and updates both mScene and the icon. A name edit opens an EditDialogWithTitle
 * that is given this activity and mScene, and updateSceneNameSuccess applies a new name to mScene
 * and to the item text. Deletion goes through a bottom confirmation dialog whose buttons also use
 * onClick, then an HTTP DELETE for the scene id. On success, result code 2 is set and the screen
 * closes.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.ui.device.TimingActivity;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.DeviceSettingItem;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonObject;

/**
 * 情景设置
 */

public class SceneSettingActivity extends BaseActivity {


    private TitleBar mTitle_tb;

    /** 情景名称 */
    private DeviceSettingItem mSceneName_dsi;
    /** 情景开关管理 */
    private DeviceSettingItem mSceneSwitcher_dsi;
    /** 定时 */
    private DeviceSettingItem mTiming_dsi;

    /**
     * Set once in initDates from the intent. Later edits change this same instance, so the Scene
     * passed to the next screens carries them.
     */
    private Scene mScene;

    private ImageView mSceneImage_iv;

    private ShowDialog showDialog;

    /** 删除情景提示窗 */
    private Dialog dialog;
    /** 编辑情景名称弹窗 */
    private EditDialogWithTitle editDialogWithTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_setting;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_setting_title_tb);
        mTitle_tb.getTitle().setText("设置");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mSceneName_dsi = findViewById(R.id.scene_setting_scene_name_dsi);
        mSceneName_dsi.setDeviceSettingItem("情景名称", false);

        mSceneSwitcher_dsi = findViewById(R.id.scene_setting_scene_switcher_dsi);
        mSceneSwitcher_dsi.setDeviceSettingItem("情景开关", false);

        mTiming_dsi = findViewById(R.id.scene_setting_timing_dsi);
        mTiming_dsi.setDeviceSettingItem("定时", true);

        mSceneImage_iv = findViewById(R.id.scene_setting_scene_image_image_icon_iv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.scene_setting_scene_image_contain_rl).setOnClickListener(this);
        findViewById(R.id.scene_setting_delete_tv).setOnClickListener(this);
        mSceneName_dsi.setOnClickListener(this);
        mSceneSwitcher_dsi.setOnClickListener(this);
        mTiming_dsi.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent it = getIntent();
        // The "scene" extra has to be present, because the next two lines dereference mScene.
        mScene = it.getParcelableExtra("scene");

        mSceneName_dsi.setDeviceSettingItemText(mScene.getSceneName());
        mSceneImage_iv.setBackgroundResource(CommonUtil.getImageResource(mScene.getImgId()));
    }

    @Override
    public void onClick(View v) {
        // A single Intent variable is shared by the cases that start another screen.
        Intent it = null;
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.scene_setting_scene_image_contain_rl:
                it = new Intent(this, SceneImageActivity.class);
                it.putExtra("flag", 2);
                it.putExtra("scene", mScene);
                // Request code 1 is matched in onActivityResult, which reads "sceneImageName" from
                // the returned data.
                startActivityForResult(it,1);
                break;
            case R.id.scene_setting_delete_tv:
                // 删除情景
                showDialog();
                break;
            case R.id.scene_setting_scene_name_dsi:
                // 编辑情景名称
                editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, this, 11, mScene);
                editDialogWithTitle.show();
                break;
            case R.id.scene_setting_scene_switcher_dsi:
                it = new Intent(this, SceneSwitcherListActivity.class);
                it.putExtra("scene", mScene);
                startActivity(it);
                break;
            case R.id.scene_setting_timing_dsi:
                it = new Intent(this, TimingActivity.class);
                it.putExtra("way",2);
                it.putExtra("sceneId",mScene.getId());
                startActivity(it);
                break;
            // These ids belong to the delete dialog's buttons, which showDialog wires to this same
            // listener.
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                // The confirmation dialog is closed first, then the delete request starts and
                // shows its own spinner.
                dialogDismiss();
                deleteScene();
                break;
            default:
                break;
        }
    }

    /**
     * 情景名称修改成功
     * @param sceneName 情景名称
     */
    public void updateSceneNameSuccess(String sceneName) {
        // mScene is updated on the calling thread, while the view change is posted to the UI
        // thread so the caller can be on another thread.
        mScene.setSceneName(sceneName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSceneName_dsi.setDeviceSettingItemText(sceneName);
            }
        });
    }

    /**
     * 显示删除场景弹窗
     */
    private void showDialog() {

        // Inflated with no parent; setContentView below attaches it to the dialog.
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);

        TextView mDialogTitle_tv = dialog_view.findViewById(R.id.dialog_title);
        TextView mDialogCancel_tv = dialog_view.findViewById(R.id.dialog_cancel);
        TextView mDialogBeSure_tv = dialog_view.findViewById(R.id.dialog_be_sure);

        mDialogTitle_tv.setText("确定删除此情景");
        mDialogCancel_tv.setText("返回");
        mDialogBeSure_tv.setText("确定");

        mDialogCancel_tv.setOnClickListener(this);
        mDialogBeSure_tv.setOnClickListener(this);

        // A new Dialog is made on each delete tap, and the field keeps the latest one so
        // dialogDismiss can close it.
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(dialog_view);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        dialog.show();

        // Places the confirmation sheet at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 删除情景
     */
    private void deleteScene() {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        // The scene id is appended as the last path segment of the DELETE request.
        String url = "https://api.babysitter-cloud.example/app-api/scene/" + mScene.getId();
        gsTask.deleteHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                //删除情景
                setResult(2);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();
                showDialogRunInUi("删除失败");
            }
        });
    }

    /**
     * Wraps the text prompt in runOnUiThread so the HTTP callbacks can call it.
     */
    private void showDialogRunInUi(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, content);
            }
        });
    }

    /**
     * 显示状态框
     *
     * @param type    //类型：1显示文字提示，2显示圆形加载进度条
     * @param content //提示显示的文字
     */
    private void showShowDialog(int type, String content) {
        // Built once and reused; each call only changes its type and text before showing it.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, content);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is applied. Setting mImgId on mScene keeps later screens that receive
        // mScene in step with the icon.
        if (requestCode == 1 && resultCode == 1) {
            String sceneImageName = data.getStringExtra("sceneImageName");
            mScene.setImgId(sceneImageName);
            mSceneImage_iv.setBackgroundResource(CommonUtil.getImageResource(sceneImageName));
        }
    }
}
