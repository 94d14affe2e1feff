/*
 * Shows a grid of numbered scene images so the user can pick one, with the current image
 * highlighted. initDates reads the launch flag and the current image name. setSceneImageView then
 * builds two-image rows into the container, keeps them in mLayoutList, and marks the current image
 * through getIndexByImageName and setImageSelected. When a pick arrives through imageHasSelected,
 * flag 1 returns the chosen name to the caller at once. Flag 2 first sends the new image to the
 * server for the passed scene and returns the name only after the request succeeds.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.SceneImageLayout;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneImageActivity extends BaseActivity {

    private TitleBar mTitle_tb;

    private LinearLayout mContain_ll;

    /**
     * Total number of selectable images; positions 0 to 11 map to the names sceneImage_1 to
     * sceneImage_12 for this value.
     */
    private int mImageNum = 12;
    private int mFlag;
    private String mImageName;
    private Scene mScene;
    private ShowDialog showDialog;

    /**
     * Row layouts in display order, so a list index equals the row index that setImageSelected
     * computes.
     */
    private List<SceneImageLayout> mLayoutList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_image;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_image_title_tb);
        mTitle_tb.getTitle().setText("图片");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mContain_ll = findViewById(R.id.scene_image_image_contain_ll);

    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // Flag 1 takes only an image name. Flag 2 needs the scene extra, since its image id here
        // and its id later are read without a null check.
        mFlag = intent.getIntExtra("flag", 1);
        if (mFlag == 1) {
            mImageName = intent.getStringExtra("sceneImageName");
        } else if (mFlag == 2) {
            mScene = intent.getParcelableExtra("scene");
            mImageName = mScene.getImgId();
        }


        setSceneImageView();
    }

    private void setSceneImageView() {

        mContain_ll.removeAllViews();
        mLayoutList.clear();

        // Two images per row, rounded up: 12 images give 6 full rows, while 13 would give 7 rows
        // with the last one marked odd.
        int number = mImageNum / 2;
        boolean hasOdd = false;
        if (mImageNum%2 != 0){
            number += 1;
            hasOdd = true;
        }

        for (int i = 0; i < number; i++) {
            // Only the last row of an odd count is built with the flag false; every other row gets
            // true.
            if ((i+1) == number && hasOdd){
                SceneImageLayout sceneImageLayout = new SceneImageLayout(this);
                sceneImageLayout.setSceneImageLayout(this, i, false);
                mContain_ll.addView(sceneImageLayout);
                mLayoutList.add(sceneImageLayout);
            }else {
                SceneImageLayout sceneImageLayout = new SceneImageLayout(this);
                sceneImageLayout.setSceneImageLayout(this, i, true);
                mContain_ll.addView(sceneImageLayout);
                mLayoutList.add(sceneImageLayout);
            }
        }

        // Runs after all rows exist, because selection walks mLayoutList.
        getIndexByImageName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    /**
     * Takes a zero-based position across the whole grid; the highlight is updated before the
     * result is returned or the upload starts.
     */
    public void imageHasSelected(int position) {
        setImageSelected(position);
        // Names are one-based, so position 4 becomes sceneImage_5.
        String imageName = "sceneImage_" + (position+1);
        if (mFlag == 1){
            Intent intent = new Intent();
            intent.putExtra("sceneImageName", imageName);
            setResult(1, intent);
            finish();
        }else {
            toUpdateSceneImage(imageName);
        }
    }

    private void getIndexByImageName(){
        // Strips the 11-character sceneImage_ prefix and converts back to zero-based, so
        // sceneImage_5 gives index 4.
        int index = Integer.parseInt(mImageName.substring(11)) - 1;
        setImageSelected(index);
    }
    /**
     * Maps a flat index to a row and column: index 5 gives row 2, column 1. The matching row is
     * selected at that column and every other row is cleared, with the same column passed along.
     */
    private void setImageSelected(int index){
        int indexY = index / 2;
        int indexX = index % 2;
        for (int i = 0; i < mLayoutList.size(); i++) {
            if (indexY == i){
                mLayoutList.get(i).setSelect(true, indexX);
            }else {
                mLayoutList.get(i).setSelect(false, indexX);
            }
        }
    }

    private void toUpdateSceneImage(final String sceneImage) {

        // Shows the dialog in mode 2 with no message while the request is pending.
        showShowDialog(2, null);

        Map<String, Object> params = new HashMap<>();
        params.put("id", mScene.getId());
        params.put("imgId", sceneImage);

        String json = new Gson().toJson(params);

        GSTask gsTask = new GSTask();
        gsTask.putHttpRequest(this, "https://api.smarthome.example/app-api/scene", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject dataObject) {

                // Success dismisses the dialog and returns result code 1 with the new name, the
                // same shape as the flag-1 path.
                dismissShowDialog();

                Intent intent = new Intent();
                intent.putExtra("sceneImageName", sceneImage);
                setResult(1, intent);
                finish();
            }

            @Override
            public void onFailure(String data) {
                // Failure keeps the activity open and reshows the dialog in mode 1 with a message,
                // posted through runOnUiThread.
                dismissShowDialog();
                showDialogRunInUi(1, "修改失败");
            }
        });
    }

    private void showDialogRunInUi(final int flag, final String reminder){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showShowDialog(flag, reminder);
            }
        });
    }
    /**
     * One dialog instance is reused for every mode and created on first use.
     */
    private void showShowDialog(int flag, String reminder){
        if (showDialog == null){
            showDialog = new ShowDialog(SceneImageActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, reminder);
        showDialog.show();
    }
    /**
     * Does nothing if no dialog has been created yet.
     */
    private void dismissShowDialog(){
        if (showDialog != null){
            showDialog.dismiss();
        }
    }
}
