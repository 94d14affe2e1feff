/*
 * Loads the device keys of a host from the server, shows one selectable row per key, and on
 * confirm sends the chosen execution states either as a new scene or as additions to an existing
 * scene. The intent's flag picks the path: flag 3 carries a Scene and posts to the scene device
 * endpoint, while flags 1 and 2 carry an AddScene and post a combined scene-plus-devices body,
 * with flag 1 also sending energy fields. mSceneDeviceStateList and mItemList are filled together
 * in the same order. The confirm step relies on that shared index to pair each row with its
 * DeviceKey. One ShowDialog instance is reused for the progress and error dialogs.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddScene;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.SelectDeviceStateItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择端口执行动作
 * 添加情景时使用，添加情景设备时使用
 * 1、执行结束后添加情景（附带能耗面板信息）；
 * 2、执行结束后添加情景；
 * 3、执行结束后向已有情景添加设备
 */


public class SelectDeviceStateActivity extends BaseActivity {


    // 总布局
    private TitleBar mTitle_tb;
    /**
     * Holds the rows built by setSceneDeviceStateView; it is emptied and refilled on each load.
     */
    private LinearLayout mItemContain_ll;

    // 设备状态列表数据
    private List<DeviceKey> mSceneDeviceStateList = new ArrayList<>();
    // 选择完设备状态列表
    private List<DeviceKey> mAddSceneDeviceStateList = new ArrayList<>();
    // 设备状态列表
    private List<SelectDeviceStateItem> mItemList = new ArrayList<>();

    /**
     * Created lazily on first use and then reused, so show and dismiss act on the same dialog.
     */
    private ShowDialog showDialog;


    // 请求之前的一些数据
    private String mHostId;
    /**
     * Read from the "flag" extra with default 0. Values 1 and 2 create a scene and 3 adds devices
     * to mScene; with any other value, confirming with a selection sends nothing and leaves the
     * screen open.
     */
    private int mFlag;
    /**
     * Set only when mFlag is 3; otherwise it stays null.
     */
    private Scene mScene;
    /**
     * Set only for flags other than 3; createScene reads its name and image, and for flag 1 also
     * its energy fields.
     */
    private AddScene mAddScene;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_device_state;
    }


    @Override
    protected void initViews() {

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        // initEvents attaches listeners through mTitle_tb, so it depends on this assignment having
        // run first.
        mTitle_tb = findViewById(R.id.select_device_state_title_tb);
        mTitle_tb.getTitle().setText("选择执行结果");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);

        mItemContain_ll = findViewById(R.id.select_device_state_item_contain_ll);

    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {

        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        mHostId = intent.getStringExtra("hostId");
        // Example: hostId "H1" and a scene whose id is "5" request ...machineId=H1&sceneId=5; for
        // a new scene the query carries the literal text null as sceneId.
        if (mFlag == 3) {

            mScene = intent.getParcelableExtra("scene");
            getSceneDeviceList("https://api.smarthome.example/home-api/device/key?machineId=" + mHostId + "&sceneId=" + mScene.getId());

        } else {

            mAddScene = intent.getParcelableExtra("addScene");
            getSceneDeviceList("https://api.smarthome.example/home-api/device/key?machineId=" + mHostId + "&sceneId=null");

        }
    }

    @Override
    public void onClick(View v) {
        // These are the ids of the title bar's left and right containers registered in initEvents:
        // the left one closes the screen and the right one confirms.
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.title_bar_right_fl:
                getSceneDeviceState();
                break;
        }
    }


    /**
     * Keeps every row whose getDeviceState is non-null, writes that state onto the DeviceKey at
     * the same index and sends the result. The DeviceKey objects are changed in place, so the same
     * instances sit in both lists. Example: with three rows where only row 1 returns "on", the
     * list holds key 1 with state "on".
     */
    private void getSceneDeviceState() {
        mAddSceneDeviceStateList.clear();

        for (int i = 0; i < mItemList.size(); i++) {
            String deviceState = mItemList.get(i).getDeviceState();
            if (deviceState != null) {
                DeviceKey sceneDeviceState = mSceneDeviceStateList.get(i);
                sceneDeviceState.setDeviceState(deviceState);
                mAddSceneDeviceStateList.add(sceneDeviceState);

            }
        }

        // With nothing chosen, the screen closes without a request and without setting a result.
        if (mAddSceneDeviceStateList.size() == 0) {
            finish();
        } else {

            if (mFlag == 3) {
                addSceneDeviceState();
            } else if (mFlag == 1 || mFlag == 2) {
                createScene();
            }
        }

    }


    /**
     * Replaces mSceneDeviceStateList with the response's data array parsed as DeviceKey objects,
     * then rebuilds the rows.
     */
    public void getSceneDeviceList(String url) {

        new GSTask().getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {


                // Data数据
                JsonArray asJsonArray = jsonObject.get("data").getAsJsonArray();
                String jsonString = asJsonArray.toString();
                Type listType = new TypeToken<List<DeviceKey>>() {
                }.getType();

                List<DeviceKey> sceneDeviceList = new Gson().fromJson(jsonString, listType);

                mSceneDeviceStateList.clear();
                mSceneDeviceStateList.addAll(sceneDeviceList);

                // Views may only be changed on the main thread, so the rebuild is posted there
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setSceneDeviceStateView();

                    }
                });


            }

            // If loading fails, the user is told and the list stays as it was. With nothing to
            // choose, confirming just closes the screen.
            @Override
            public void onFailure(String e) {
                showDialogRunInUi("请求存在异常");
            }
        });

    }


    private void setSceneDeviceStateView() {
        // Clearing both the container and mItemList keeps row i matched to element i of
        // mSceneDeviceStateList after a reload.
        mItemContain_ll.removeAllViews();
        mItemList.clear();

        for (int i = 0; i < mSceneDeviceStateList.size(); i++) {

            SelectDeviceStateItem selectDeviceStateItem = new SelectDeviceStateItem(this);
            selectDeviceStateItem.setSelectDeviceStateItem(mSceneDeviceStateList.get(i), i);
            mItemContain_ll.addView(selectDeviceStateItem);
            mItemList.add(selectDeviceStateItem);

        }
    }


    /**
     * Builds a body shaped like {addSceneDto:{imgId, sceneName, ...},
     * addSceneDeviceDto:{machineId, deviceKeyList:[{keyId, execStatus}]}}. On success it returns
     * the new scene id to the caller.
     */
    private void createScene() {
        // Shows the dialog in mode 2 with no text while the request runs; both callbacks dismiss
        // it.
        showShowDialog(2, null);


        HashMap<String, Object> scenes = new HashMap<>();
        scenes.put("imgId", mAddScene.getImgId());
        scenes.put("sceneName", mAddScene.getSceneName());

        // Only flag 1 carries the four energy fields; flag 2 leaves them out of addSceneDto
        // entirely.
        if (mFlag == 1) {
            scenes.put("energyKeyCode", mAddScene.getEnergyKeyCode());
            scenes.put("energyCode", mAddScene.getEnergyCode());
            scenes.put("energyType", mAddScene.getEnergyType());
            scenes.put("energySubType", mAddScene.getEnergySubType());
        }

        // 组织情景设备数据
        HashMap<String, Object> sceneDevices = new HashMap<>();
        List<HashMap<String, Object>> deviceKeyList = new ArrayList<>();

        for (DeviceKey deviceKey : mAddSceneDeviceStateList) {
            HashMap<String, Object> sceneDeviceState = new HashMap<>();
            sceneDeviceState.put("keyId", deviceKey.getId());
            sceneDeviceState.put("execStatus", deviceKey.getDeviceState());

            deviceKeyList.add(sceneDeviceState);
        }
        sceneDevices.put("machineId", mHostId);
        sceneDevices.put("deviceKeyList", deviceKeyList);


        // 组织请求数据
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("addSceneDto", scenes);
        requestMap.put("addSceneDeviceDto", sceneDevices);

        // json 转化
        String jsonString = new Gson().toJson(requestMap);


        new GSTask().postHttpRequest(this, "https://api.smarthome.example/home-api/scene/addSceneV2", jsonString, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

                dismissShowDialog();
                // 返回Data数据
                JsonObject dataJson = jsonObject.get("data").getAsJsonObject();
                // The response's data object must hold an id, and that id is the only field set on
                // the Scene handed back.
                String id = dataJson.get("id").getAsString();
                ToastUtil.e("--添加情景--情景id---  " + id);

                Scene scene = new Scene();
                scene.setId(id);

                Intent intent = new Intent();
                intent.putExtra("scene", scene);
                // Result code 1 with the "scene" extra is set only on success; a failure keeps the
                // screen open and shows an error dialog.
                setResult(1, intent);
                finish();

            }

            @Override
            public void onFailure(String e) {
                dismissShowDialog();
                showDialogRunInUi("添加失败");

            }
        });

    }


    /**
     * Posts sceneId, machineId and the chosen keys as one flat object, then closes on success
     * without setting a result.
     */
    private void addSceneDeviceState() {
        showShowDialog(2, null);



        HashMap<String, Object> sceneDevices = new HashMap<>();
        List<HashMap<String, Object>> deviceKeyList = new ArrayList<>();

        for (DeviceKey deviceKey : mAddSceneDeviceStateList) {
            HashMap<String, Object> sceneDeviceState = new HashMap<>();
            sceneDeviceState.put("keyId", deviceKey.getId());
            sceneDeviceState.put("execStatus", deviceKey.getDeviceState());
            deviceKeyList.add(sceneDeviceState);
        }

        sceneDevices.put("sceneId", mScene.getId());
        sceneDevices.put("machineId", mHostId);
        sceneDevices.put("deviceKeyList", deviceKeyList);

        String jsonString = new Gson().toJson(sceneDevices);


        new GSTask().postHttpRequest(this, "https://api.smarthome.example/home-api/scene/device", jsonString, new GSTask.IHttpCallback() {


            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String e) {
                dismissShowDialog();
                showDialogRunInUi("添加失败");
            }
        });


    }


    /**
     * Callbacks may arrive off the main thread, so the message dialog is shown through
     * runOnUiThread.
     */
    private void showDialogRunInUi(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showShowDialog(1, string);

            }
        });

    }


    /**
     * Reuses the one dialog, changing only its mode and text before showing it again.
     */
    private void showShowDialog(int flag, String content) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, content);
        showDialog.show();
    }


    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


}
