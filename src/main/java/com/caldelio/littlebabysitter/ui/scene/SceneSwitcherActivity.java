/*
 * Shows the six buttons of one switch, marks each as unset, set (with its scene name) or unknown,
 * and lets the user bind an unset button to a scene. On every resume getSwitchSetState fetches the
 * keys already configured for mSwitchId into mSwitchKeyListSet, and setKeyView then redraws the
 * TextViews held in mKeyList on the UI thread. A click goes from onClick to checkState, which uses
 * the selected flag that setKeyItem wrote as its gate. Depending on mFlag from the intent, it then
 * either opens SceneNameAndImageActivity with the built key id or posts the binding for mScene
 * through addSceneSwitch. One loading and message dialog is created lazily and shared by these
 * paths.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.SceneSwitcherKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSwitcherActivity extends BaseActivity {


    private TitleBar mTitle_tb;
    private TextView mKey1_tv;
    private TextView mKey2_tv;
    private TextView mKey3_tv;
    private TextView mKey4_tv;
    private TextView mKey5_tv;
    private TextView mKey6_tv;
    //该开关ID
    private String mSwitchId;
    //标识 1-跳转添加开关到名称和图标  2-添加开关到已有情景
    private int mFlag;
    //获取情景
    private Scene mScene;
    //从平台获取到的该开关已设置的按键集合
    private List<SceneSwitcherKey> mSwitchKeyListSet = new ArrayList<>();
    //本地开关按键
    private List<TextView> mKeyList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switcher;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.scene_switcher_title_tb);
        mTitle_tb.getTitle().setText("添加情景开关");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mKey1_tv = findViewById(R.id.scene_switcher_key_1_tv);
        mKey2_tv = findViewById(R.id.scene_switcher_key_2_tv);
        mKey3_tv = findViewById(R.id.scene_switcher_key_3_tv);
        mKey4_tv = findViewById(R.id.scene_switcher_key_4_tv);
        mKey5_tv = findViewById(R.id.scene_switcher_key_5_tv);
        mKey6_tv = findViewById(R.id.scene_switcher_key_6_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mKey1_tv.setOnClickListener(this);
        mKey2_tv.setOnClickListener(this);
        mKey3_tv.setOnClickListener(this);
        mKey4_tv.setOnClickListener(this);
        mKey5_tv.setOnClickListener(this);
        mKey6_tv.setOnClickListener(this);

        // dealDataIsGet addresses the buttons by index 0 to 5, so this order decides which code
        // prefix lights which TextView. The list must hold all six before the first server reply
        // is drawn, or get(i) fails.
        mKeyList.add(mKey1_tv);
        mKeyList.add(mKey2_tv);
        mKeyList.add(mKey3_tv);
        mKeyList.add(mKey4_tv);
        mKeyList.add(mKey5_tv);
        mKeyList.add(mKey6_tv);

    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mSwitchId = intent.getStringExtra("switchId");
        // Without a "flag" extra mFlag is 0, and checkState then does nothing for any click.
        mFlag = intent.getIntExtra("flag", 0);
        // mScene is only filled in mode 2; with flag 1 it stays null, and addSceneSwitch, its only
        // reader, is reached only when mFlag is 2.
        if (mFlag == 2) {
            //跳转传递的参数
            mScene = intent.getParcelableExtra("scene");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the button states match the server again after returning
        // from SceneNameAndImageActivity.
        getSwitchSetState();
    }

    /**
     * 获取开关设置情况
     */
    private void getSwitchSetState() {
        GSTask gsTask = new GSTask();
        // Both callbacks post their view work through runOnUiThread, so they may be run from a
        // worker thread.
        gsTask.getHttpRequest(this, "https://api.vendor.example/api/energy/switch/settled/" + mSwitchId, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                // The reply must carry a "data" array; Gson turns each element into a
                // SceneSwitcherKey.
                JsonArray jsonArray = json.get("data").getAsJsonArray();
                Gson gson = new Gson();
                List<SceneSwitcherKey> sceneSwitcherKeyList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SceneSwitcherKey>>() {
                }.getType());
                // Clearing before addAll replaces the previous reply instead of piling entries up
                // over repeated resumes.
                mSwitchKeyListSet.clear();
                mSwitchKeyListSet.addAll(sceneSwitcherKeyList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //UI线程中加载
                        setKeyView(true);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setKeyView(false);
                    }
                });
            }
        });
    }

    /**
     * 按键位置
     */
    private void setKeyView(boolean isDataGet) {
        // When the request fails, all six buttons show unknown and are deselected, so none of them
        // can be clicked to add.
        if (!isDataGet) {
            for (int i = 0; i < mKeyList.size(); i++) {
                setKeyItem(mKeyList.get(i), 3, null);
            }
        } else {
            dealDataIsGet();
        }
    }

    /**
     * 处理获取到的设置数据
     */
    private void dealDataIsGet() {
        //赋值为未设置
        for (int i = 0; i < 6; i++) {
            // Every button is reset to unset first, so only the keys in the reply end up set. The
            // fixed bound of 6 matches the six entries of mKeyList.
            setKeyItem(mKeyList.get(i), 1, null);
        }

        //已设置的按键
        for (int i = 0; i < mSwitchKeyListSet.size(); i++) {
            //按键code前两位对应按键位置
            String energyKeyCode = mSwitchKeyListSet.get(i).getEnergyKeyCode().substring(0, 2);
            // The first two characters of each energyKeyCode pick the button. For example,
            // "04AB12" gives "04", and the fourth button (index 3) then shows that entry's scene
            // name and is deselected. A prefix outside the six cases leaves every button as it
            // was. If two entries share a prefix, the later one's name wins.
            switch (energyKeyCode) {
                case "00":
                    setKeyItem(mKeyList.get(0), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
                case "01":
                    setKeyItem(mKeyList.get(1), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
                case "02":
                    setKeyItem(mKeyList.get(2), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
                case "04":
                    setKeyItem(mKeyList.get(3), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
                case "08":
                    setKeyItem(mKeyList.get(4), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
                case "10":
                    setKeyItem(mKeyList.get(5), 2, mSwitchKeyListSet.get(i).getSceneName());
                    break;
            }
        }
    }

    /**
     * 按键设置
     */
    private void setKeyItem(TextView textView, int keyState, String sceneName) {
        // The selected state is the "can add" flag read by checkState: only unset keys are
        // selected. A keyState other than 1 to 3 leaves the view unchanged.
        switch (keyState) {
            case 1:
                //未设置
                textView.setText("未设置");
                textView.setSelected(true);
                break;
            case 2:
                //已设置
                textView.setText(sceneName);
                textView.setSelected(false);
                break;
            case 3:
                //未知
                textView.setText("未知");
                textView.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow just closes the screen.
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.scene_switcher_key_1_tv:
                // Each button passes the same prefix that dealDataIsGet maps to it, so the two
                // tables must change together.
                checkState(mKey1_tv, "00");
                break;
            case R.id.scene_switcher_key_2_tv:
                checkState(mKey2_tv, "01");
                break;
            case R.id.scene_switcher_key_3_tv:
                checkState(mKey3_tv, "02");
                break;
            case R.id.scene_switcher_key_4_tv:
                checkState(mKey4_tv, "04");
                break;
            case R.id.scene_switcher_key_5_tv:
                checkState(mKey5_tv, "08");
                break;
            case R.id.scene_switcher_key_6_tv:
                checkState(mKey6_tv, "10");
                break;
        }
    }

    /**
     * 将开关按键添加到已有情景
     */
    private void addSceneSwitch(final TextView textView, String keyCode) {
        // Status 2 with no message is used here for the waiting state, and status 1 with text is
        // used for the failure notice.
        showShowDialog(2, null);
        Map<String, Object> map = new HashMap<>();
        map.put("sceneId", mScene.getId());
        map.put("energyKeyCode", keyCode);
        //energyCode为00加上keyCode去掉前两位
        String code = "00" + keyCode.substring(2);
        map.put("energyCode", code);
        // energyType and energySubType are sent as fixed values with every binding request.
        map.put("energyType", "00");
        map.put("energySubType", "14");
        String json = new Gson().toJson(map);
        new GSTask().postHttpRequest(this, "https://api.vendor.example/api/scene/switch", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                dismissShowDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SceneSwitcherActivity.this, "添加成功");
                        // After success the button shows the scene's name and is deselected, so
                        // checkState ignores it until the next refresh.
                        setKeyItem(textView, 2, mScene.getSceneName());
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                showDialogRunInUi("添加失败");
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
        // Only one ShowDialog is created, on first use, and it is reused for both the waiting and
        // the message states.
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

    /**
     * 点击响应
     */
    private void checkState(TextView textView, String code) {
        //只有未设置的按键可以添加
        if (!textView.isSelected()) {
            return;
        }
        if (mFlag == 1) {
            Intent intent = new Intent(this, SceneNameAndImageActivity.class);
            intent.putExtra("flag", 1);
            // keyId is the button prefix followed by the switch id minus its first two characters:
            // switch "00AB12" with button "08" gives "08AB12".
            intent.putExtra("keyId", code + mSwitchId.substring(2));
            startActivity(intent);
        } else if (mFlag == 2) { //添加开关到已有情景
            //实际Key=code+mSwitchId.substring(2)
            addSceneSwitch(textView, code + mSwitchId.substring(2));
        }
    }
}
