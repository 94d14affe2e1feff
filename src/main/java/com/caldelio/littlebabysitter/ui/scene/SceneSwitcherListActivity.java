/*
 * Lists the switches bound to one scene, lets the user delete one, and opens device search to add
 * more. On every resume getSwitcherList fetches the scene's switches into mSceneSwitchList, and
 * setSceneSwitchView rebuilds the container with one SceneSwitchItem per entry, giving each the
 * activity and its list index. The public showDeleteDialog records an index. Its confirm button
 * leads through onClick to deleteSceneSwitch, which deletes that entry on the server, removes it
 * locally and redraws. The activity is the click listener for both the title bar and the confirm
 * dialog's buttons.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.SceneSwitch;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.SceneSwitchItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SceneSwitcherListActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private LinearLayout mItemContain_ll;
    //情景开关集合
    private List<SceneSwitch> mSceneSwitchList = new ArrayList<>();
    //要删除的index
    private int mIndexToDelete;
    private Scene mScene;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switcher_list;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_switcher_list_title_tb);
        mTitle_tb.getTitle().setText("情景开关");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_add_orange_bg);

        mItemContain_ll = findViewById(R.id.scene_switcher_list_item_contain_ll);
    }


    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // The scene is required: getSwitcherList reads its id on every resume.
        mScene = intent.getParcelableExtra("scene");
    }


    @Override
    protected void onResume() {
        super.onResume();
        getSwitcherList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_right_fl:
                //添加
                Intent intent = new Intent(this, FindDeviceActivity.class);
                // Device search gets flag 2, way 2 and the current scene as extras. Coming back
                // here fires onResume, which reloads the list.
                intent.putExtra("flag", 2);
                intent.putExtra("way", 2);
                intent.putExtra("scene", mScene);
                startActivity(intent);
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            // The confirm dialog is closed before the delete request starts, and the waiting
            // dialog then takes its place.
            case R.id.dialog_be_sure:
                dialogDismiss();
                deleteSceneSwitch();
                break;

        }
        // Back is handled outside the switch, so it never collides with the dialog button cases.
        if (view.getId() == R.id.title_bar_left_fl) {
            finish();
        }
    }

    /**
     * 其实是获取一个情景关联的开关
     * 获取开关信息
     */
    private void getSwitcherList() {
        GSTask gsTask = new GSTask();
        // The scene id is appended to the path, and the reply's "data" array is parsed into
        // SceneSwitch entries.
        gsTask.getHttpRequest(this, "https://api.vendor.example/api/scene/switch/" + mScene.getId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                JsonArray jsonArray = json.get("data").getAsJsonArray();
                Gson gson = new Gson();
                List<SceneSwitch> sceneSwitchList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SceneSwitch>>() {
                }.getType());
                // Clearing first replaces the earlier list rather than adding to it on each
                // resume.
                mSceneSwitchList.clear();
                mSceneSwitchList.addAll(sceneSwitchList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSceneSwitchView();
                    }
                });
            }

            // On failure nothing is touched, so the previous list and views stay on screen.
            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * 设置开关集合视图
     */
    private void setSceneSwitchView() {
        // The container is emptied and fully rebuilt, so each item's index always equals its
        // position in mSceneSwitchList.
        mItemContain_ll.removeAllViews();
        for (int i = 0; i < mSceneSwitchList.size(); i++) {
            SceneSwitchItem sceneSwitchItem = new SceneSwitchItem(this);
            sceneSwitchItem.setSceneSwitchItem(mSceneSwitchList.get(i), this, i);
            mItemContain_ll.addView(sceneSwitchItem);
        }
    }

    private Dialog dialog;

    /**
     * 显示删除dialog
     */
    public void showDeleteDialog(int index) {
        // The index is kept so that the confirm click, which carries no data, knows which entry to
        // delete. A new Dialog is built on each call and stored in dialog, so dialogDismiss closes
        // the latest one.
        mIndexToDelete = index;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        TextView cancelTv = dialogView.findViewById(R.id.dialog_cancel);
        TextView sureTv = dialogView.findViewById(R.id.dialog_be_sure);
        title.setText("确认删除此开关");
        cancelTv.setText("返回");
        sureTv.setText("确定");
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        cancelTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // The window is moved to the bottom after show, once getWindow has the dialog's window.
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 删除情景关联的开关
     */
    private void deleteSceneSwitch() {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        // The delete URL uses the server id of the entry at the recorded index, not the index
        // itself.
        String urlPlus = "https://api.vendor.example/api/scene/switch/" + mSceneSwitchList.get(mIndexToDelete).getId();
        gsTask.deleteHttpRequest(this, urlPlus, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                dismissShowDialog();
                //重新设置数据源
                mSceneSwitchList.remove(mIndexToDelete);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSceneSwitchView();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                // A failed delete leaves the list unchanged and shows a message through the shared
                // dialog.
                showDialogRunInUi("删除失败");
            }
        });
    }

    private void showDialogRunInUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, msg);
            }
        });
    }

    //加载与提示对话框
    private ShowDialog showDialog;

    private void showShowDialog(int status, String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(status, msg);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
