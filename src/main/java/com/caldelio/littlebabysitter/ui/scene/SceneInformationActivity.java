/*
 * Shows one scene's host and device-state items and lets the user choose a host and add device
 * states. Flag 1 or 2 opens it for an AddScene still being built, with the settings icon hidden.
 * Flag 3 opens it for a saved Scene, which is refetched from the server on each resume. Meanwhile
 * the default home's host list is fetched, and setHostView picks mHost: the host whose physical id
 * matches the scene, or else the first host. Adding device states opens SelectDeviceStateActivity
 * with that host's id, and its result switches the screen into flag-3 mode.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddScene;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.SceneDeviceStateItem;
import com.caldelio.littlebabysitter.widget.SelectHostView;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SceneInformationActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mSceneName_tv;

    private View mHostContain_ll;
    private View mCover_v;
    private View mHostAllContain_ll;

    private SelectHostView mSelectHost_shv;
    private View mEmpty_v;
    private TextView mAdd_tv;
    private TextView mHostName_tv;
    private View mDownImage_iv;
    private LinearLayout mItemContain_ll;

    /**
     * Holds the scene under construction in flags 1 and 2; mScene holds it in flag 3.
     */
    private AddScene mAddScene;
    private Scene mScene;
    private int mFlag;
    /**
     * Stays null until the host list loads, or when the scene's host is not in the list.
     */
    private Host mHost;//当前选中的host

    /**
     * Set only by setSceneView, so it stays false in flags 1 and 2; it decides whether setHostView
     * matches the scene's host and whether the picker may open.
     */
    private boolean mSceneHasHost;//场景是否有主机

    private ArrayList<Host> mHostList = new ArrayList<>();
    /**
     * Position of mHost in mHostList, used to highlight the picker row when the picker opens.
     */
    private int mIndexSelect = 0;

    private boolean isShow;//是否展示主机选项
    /**
     * Becomes true once the host list request succeeds; the picker cannot open before that.
     */
    private boolean isGetHostList = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_information;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_information_title_tb);
        mSceneName_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);
        mHostName_tv = findViewById(R.id.scene_information_host_name_tv);

        mItemContain_ll = findViewById(R.id.scene_information_item_contain_ll);
        mCover_v = findViewById(R.id.scene_information_cover_v);
        mSelectHost_shv = findViewById(R.id.scene_information_select_host_shv);
        mAdd_tv = findViewById(R.id.scene_information_add_tv);

        mHostContain_ll = findViewById(R.id.scene_information_host_contain_ll);
        mHostAllContain_ll = findViewById(R.id.scene_information_host_all_contain_ll);
        mEmpty_v = findViewById(R.id.scene_information_empty_v);
        mDownImage_iv = findViewById(R.id.scene_information_down_image_iv);

    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);

        mHostContain_ll.setOnClickListener(this);
        mCover_v.setOnClickListener(this);
        mAdd_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        // Flags 1 and 2 need the addScene extra and flag 3 needs the scene extra, since each is
        // used at once.
        if (mFlag == 1 || mFlag == 2) {
            mAddScene = intent.getParcelableExtra("addScene");
            ToastUtil.e("----跳转的情景数据--   " + mAddScene.toString());
        } else if (mFlag == 3) {
            mScene = intent.getParcelableExtra("scene");
            ToastUtil.e("----跳转的情景数据--   " + mScene.toString());
            // Drawing the scene here sets mSceneHasHost before the host list request is sent, so
            // setHostView sees it.
            setSceneView();
        }

        setSettingView();

        //请求获取主机列表
        getHostList();
    }

    private void setSettingView() {
        //是否显示设置
        if (mFlag == 1 || mFlag == 2) {
            mTitle_tb.getRightImageView().setVisibility(View.GONE);
        } else if (mFlag == 3) {
            mTitle_tb.getRightImageView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches the saved scene each time the screen resumes so the items follow the server;
        // flags 1 and 2 have no scene id to fetch.
        if (mFlag == 3) {
            //请求获取情景设备按钮状态
            getSceneInformation();
        }
    }

    private void setSceneView() {
        mSceneName_tv.setText(mScene.getSceneName());
        // Cleared first so refreshes from onResume do not stack duplicate items.
        mItemContain_ll.removeAllViews();

        // A null physical id means the scene has no host; only the down arrow shows and no device
        // items are drawn.
        if (mScene.getPhysicalId() == null) {
            mSceneHasHost = false;
            //没有主机控制
            mDownImage_iv.setVisibility(View.VISIBLE);
        } else {
            mSceneHasHost = true;
            mDownImage_iv.setVisibility(View.GONE);
            // Prefers the selected host's machine name; with no host chosen yet or a blank name,
            // the scene's physical id is shown instead.
            if (mHost != null && mHost.getMachineName() != null && !mHost.getMachineName().equals("")){
                mHostName_tv.setText(mHost.getMachineName());
            }else {
                mHostName_tv.setText(mScene.getPhysicalId());
            }

            setSceneItemView();
        }
    }

    private void setSceneItemView() {
        List<DeviceKey> deviceKeys = mScene.getDeviceKeyItems();
        // An empty or missing key list leaves the container empty.
        if (deviceKeys == null || deviceKeys.size() == 0) {
            return;
        }

        for (int i = 0; i < deviceKeys.size(); i++) {
            SceneDeviceStateItem sceneDeviceStateItem = new SceneDeviceStateItem(
                    this);
            // Each item gets its key and its position in the list.
            sceneDeviceStateItem.setSceneDeviceStateItem(deviceKeys.get(i), i);
            mItemContain_ll.addView(sceneDeviceStateItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.title_bar_right_fl:
                //设置
                Intent intentSetting = new Intent(this, SceneSettingActivity.class);
                intentSetting.putExtra("scene", mScene);
                // Request code 1; a result code 2 from settings closes this screen too.
                startActivityForResult(intentSetting, 1);
                break;
            case R.id.scene_information_host_contain_ll:
                // The picker toggles only for scenes without a host and only after the host list
                // has loaded; a scene with a host keeps it fixed.
                if (!mSceneHasHost && isGetHostList) {
                    isShow = !isShow;
                    setSelectHostViewShowOrNot();
                }

                break;
            // Tapping the cover outside the picker closes it.
            case R.id.scene_information_cover_v:
                isShow = false;
                setSelectHostViewShowOrNot();
                break;
            case R.id.scene_information_add_tv:
                // No host is selected when the scene's host is not among the family's hosts.
                if (mHost == null) {
                    break;
                }
                Intent intent = new Intent(this, SelectDeviceStateActivity.class);
                if (mFlag == 3) {
                    intent.putExtra("scene", mScene);
                } else if (mFlag == 1 || mFlag == 2) {
                    intent.putExtra("addScene", mAddScene);
                }
                // The flag is passed on so the next screen knows which extra to read; request code
                // 2 expects result code 1 carrying the updated scene.
                intent.putExtra("flag", mFlag);
                intent.putExtra("hostId", mHost.getMachineId());
                startActivityForResult(intent, 2);
                break;
        }
    }

    public void getSceneInformation(){
        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, "https://api.smarthome.example/app-api/scene/" + mScene.getId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject dataObject) {
                // Reads the scene from the response's data object and replaces mScene wholesale.
                String sceneJson = dataObject.get("data").getAsJsonObject().toString();
                mScene = new Gson().fromJson(sceneJson, new TypeToken<Scene>(){}.getType());

                // The view update is posted with runOnUiThread because it touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新当前View显示
                        setSceneView();
                    }
                });
            }

            // Failure leaves mScene and the shown view unchanged.
            @Override
            public void onFailure(String data) {

            }
        });
    }

    private void getHostList() {
        String url = "https://api.smarthome.example/app-api/machine/home/default";
        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject dataObject) {
                // Marks the list as loaded before parsing, which unlocks the host picker in
                // onClick.
                isGetHostList = true;
                String hostListJson = dataObject.get("data").getAsJsonArray().toString();
                List<Host> hostList = new Gson().fromJson(hostListJson, new TypeToken<List<Host>>() {
                }.getType());

                // Replaces the list rather than appending, so a repeated request does not
                // duplicate hosts.
                mHostList.clear();
                mHostList.addAll(hostList);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新当前View显示
                        setHostView();
                    }
                });
            }

            @Override
            public void onFailure(String data) {

            }
        });

    }

    private void setHostView() {
        // With no hosts, both the add button and the host row are hidden and mHost stays null.
        if (mHostList.size() == 0) {
            //没有主机，隐藏控制连添加情景信息
            mAdd_tv.setVisibility(View.GONE);
            mHostAllContain_ll.setVisibility(View.GONE);
        } else {
            //有主机
            mAdd_tv.setVisibility(View.VISIBLE);
            mHostAllContain_ll.setVisibility(View.VISIBLE);

            //选择主机
            mSelectHost_shv.setSelectHostView(mHostList, new SelectHostView.OnItemClickListener() {
                // A pick updates mHost, its index, the highlight and the shown name, then closes
                // the picker.
                @Override
                public void onItemClick(int position) {
                    ToastUtil.e("----点击了   " + mHostList.get(position));
                    mHost = mHostList.get(position);
                    mIndexSelect = position;
                    mSelectHost_shv.setItemSelect(position);
                    setHostName();

                    isShow = false;
                    setSelectHostViewShowOrNot();
                }
            });

            // For a scene with a host, mHost becomes the list entry with the same physical id. If
            // none matches, mHost is left unchanged (null on first load) and the name set by
            // setSceneView remains.
            if (mSceneHasHost) {
                //先遍历获取选中的host
                for (int i = 0; i < mHostList.size(); i++) {
                    if (mHostList.get(i).getPhysicalId().equals(mScene.getPhysicalId())) {
                        mIndexSelect = i;
                        mHost = mHostList.get(i);
                        setHostName();
                        break;
                    }
                }
            } else {
                // Otherwise the first host is chosen by default, so the add button has a host to
                // pass on.
                mHost = mHostList.get(0);
                setHostName();
            }
        }
    }

    /**
     * Falls back to the physical id when the machine name is null or empty; mHost must be non-null
     * here.
     */
    private void setHostName() {
        if (mHost.getMachineName() != null && !mHost.getMachineName().equals("")){
            mHostName_tv.setText(mHost.getMachineName());
        }else {
            mHostName_tv.setText(mHost.getPhysicalId());
        }
    }

    /**
     * Shows or hides the cover and the picker together and switches the status bar color to match;
     * opening also re-highlights mIndexSelect.
     */
    private void setSelectHostViewShowOrNot() {
        if (isShow) {
            mCover_v.setVisibility(View.VISIBLE);
            mSelectHost_shv.setVisibility(View.VISIBLE);
            mSelectHost_shv.setItemSelect(mIndexSelect);
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#CACACA"));
        } else {
            mCover_v.setVisibility(View.GONE);
            mSelectHost_shv.setVisibility(View.GONE);
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //设置
        if (requestCode == 1 && resultCode == 2) {
            // Result code 2 from settings closes this screen as well.
            finish();
        } else if (requestCode == 2 && resultCode == 1) {
            //添加设备，更新
            mScene = data.getParcelableExtra("scene");
            // A scene returned from adding device states turns this into a saved-scene screen, and
            // flag 3 shows the settings icon. Because onActivityResult runs before onResume, the
            // resume step then refetches this scene. Result code 1 is passed on to this screen's
            // own caller.
            mFlag = 3;
            setSettingView();
            setResult(1);
        }
    }
}
