/*
 * Shows the user's scenes and runs them on the host device. getSceneList fetches the scene array
 * and maps it to Scene objects with Gson. It caches the raw array under "sceneList", then on the
 * UI thread refills mSceneList and builds either the empty state or one SceneItem per scene. Each
 * SceneItem is given this fragment. toSendControlInstruction sends a scene's instruction through
 * HostCommunicationManager behind a progress dialog, then reads the reply and reports success or a
 * failure count. The add icon opens a popup whose two choices lead to device finding or scene
 * naming.
 */
package com.caldelio.littlebabysitter.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseFragment;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;
import com.caldelio.littlebabysitter.ui.scene.SceneNameAndImageActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.SceneControlFailure;
import com.caldelio.littlebabysitter.widget.SceneItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener {

    private View mAdd_iv;
    private View mNoSceneContain_ll;
    private View mHasSceneContain_sv;
    private LinearLayout mItemContain_ll;

    private List<Scene> mSceneList = new ArrayList<>();
    /**
     * Replaced on every tap of the add icon and kept so the popup's own click handlers can dismiss
     * it.
     */
    private PopupWindow popupWindow;
    /**
     * Built lazily on the first send and reused after that.
     */
    private ShowDialog showDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    protected void initDates() {

    }

    @Override
    protected void initViews() {
        mAdd_iv = root.findViewById(R.id.f_scene_add_iv);
        mNoSceneContain_ll = root.findViewById(R.id.f_scene_no_scene_contain_ll);
        mHasSceneContain_sv = root.findViewById(R.id.f_scene_has_scene_contain_sv);
        mItemContain_ll = root.findViewById(R.id.f_scene_has_scene_item_contain_ll);
    }

    @Override
    protected void initEvents() {
        mAdd_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The popup's two items also land here, because showSceneSwitcherPop registers this
        // fragment as their listener.
        switch (view.getId()) {
            case R.id.f_scene_add_iv:
                showSceneSwitcherPop();
                break;
            case R.id.pop_has_switcher_has_tv:
                //已有开关 跳设备添加页面
                Intent findDeviceIntent = new Intent(getContext(), FindDeviceActivity.class);
                // The two routes differ only in their extras: device finding gets flag 1 and way
                // 2, scene naming gets flag 2.
                findDeviceIntent.putExtra("flag", 1);
                findDeviceIntent.putExtra("way", 2);
                startActivity(findDeviceIntent);
                // The popup is dismissed after the new screen is started; the null check covers a
                // click arriving with no popup reference.
                if (popupWindow != null) popupWindow.dismiss();
                break;
            case R.id.pop_has_switcher_no_tv:
                //没有开关，跳情景添加页面
                Intent sceneNameIntent = new Intent(getContext(), SceneNameAndImageActivity.class);
                sceneNameIntent.putExtra("flag", 2);
                startActivity(sceneNameIntent);
                if (popupWindow != null) popupWindow.dismiss();
                break;
        }
    }

    /*
       添加场景按钮被点击 --> 显示提醒添加的pop窗口 --> 跳转页面 或者 跳转页面
     */
    private void showSceneSwitcherPop() {
        // A fresh window and view are inflated on each call, so no state carries over from an
        // earlier popup.
        popupWindow = new PopupWindow();
        View popView = View.inflate(getContext(), R.layout.pop_has_scene_switcher, null);
        popView.findViewById(R.id.pop_has_switcher_has_tv).setOnClickListener(this);
        popView.findViewById(R.id.pop_has_switcher_no_tv).setOnClickListener(this);
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable together with focusable lets a tap outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored below the add icon, offset 43 pixels downward.
        popupWindow.showAsDropDown(mAdd_iv, 0, 43);
    }

    /**
     * 显示场景添加的图标
     */
    public void showAddImage() {
        // Only makes the icon visible; nothing in this fragment hides it again.
        mAdd_iv.setVisibility(View.VISIBLE);
    }

    /**
     * 获取网络数据
     */
    public void getSceneList() {
        if (getContext() == null) return;
        GSTask task = new GSTask();
        task.getHttpRequest(getContext(), "https://api.smarthome.example/api/scene", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // "data" must be a JSON array; Gson maps each element to a Scene by its field
                // names.
                String dataString = jsonObject.get("data").getAsJsonArray().toString();
                List<Scene> sceneList = new Gson().fromJson(dataString, new TypeToken<List<Scene>>() {
                }.getType());
                // Parsing and the string conversion happen before this check, so a detached
                // fragment still parses the reply but neither caches it nor draws it.
                if (getActivity() == null) return;
                //获取数据成功 将此数据保存到本地数据库中 数据名字为 sceneList
                ServerDataDao serverDataDao = new ServerDataDao(getActivity());
                ServerData serverData = new ServerData();
                serverData.setUrlName("sceneList");
                serverData.setData(dataString);
                serverDataDao.updateDataByUrlName(serverData);
                //此时数据list有了，刷新页面
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced in place on the UI thread, which builds the items
                        // from it.
                        mSceneList.clear();
                        mSceneList.addAll(sceneList);
                        setSceneView();
                    }
                });
            }

            @Override
            public void onFailure(String failMeg) {

            }
        });
    }

    /**
     * 根据场景数据是否为空，显示不同的布局视图
     */
    private void setSceneView() {
        // With an empty list, only the empty-state layout is shown and the item container is left
        // untouched.
        if (mSceneList.size() == 0) {
            //没有场景的默认显示
            mNoSceneContain_ll.setVisibility(View.VISIBLE);
            mHasSceneContain_sv.setVisibility(View.GONE);
        } else {
            //有场景的默认显示布局
            mNoSceneContain_ll.setVisibility(View.GONE);
            mHasSceneContain_sv.setVisibility(View.VISIBLE);
            setSceneItemView();
        }
    }

    /**
     * 情景和view 配对填充
     */
    private void setSceneItemView() {
        // Old items are removed first so a refresh does not duplicate them; each new SceneItem
        // gets its Scene plus this fragment.
        mItemContain_ll.removeAllViews();
        for (int i = 0; i < mSceneList.size(); i++) {
            SceneItem sceneItem = new SceneItem(getContext());
            sceneItem.setSceneItem(mSceneList.get(i), this);
            mItemContain_ll.addView(sceneItem);
        }
    }

    /*
        发送情景的数据
     */
    public void toSendControlInstruction(final Scene scene) {
        // With no instruction string, the method returns before any dialog is shown or anything is
        // sent.
        final String data = scene.getInstruct();
        ToastUtil.e("----执行情景-- 数据   " + data);
        if (data == null) return;
        //传输数据（改情景状态）
        showShowDialog(2, null);
        HostCommunicationManager.sendInstruction(data, scene.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String returnData) {
                dismissShowDialog();
                ToastUtil.e("----执行情景回来的数据  " + returnData);
                // Only a reply whose first six characters equal "754000" counts as handled; any
                // other reply gives the failure toast.
                String sub = returnData.substring(0, 6);
                //如果请求操作成功，显示成功提示
                if (sub.equals("754000")) {
                    //统计返回数据中失败的个数
                    int num = 0;
                    // Characters from index 10 onward are scanned and each '1' counts as a
                    // failure. For example, "7540000000" followed by "0110" gives dataNew "0110"
                    // and num 2.
                    String dataNew = returnData.substring(10);
                    for (int i = 0; i < dataNew.length(); i++) {
                        if (dataNew.charAt(i) == '1') {
                            num++;
                        }
                    }
                    if (num == 0) {
                        // No '1' found after index 10 means every part ran, so only the success
                        // toast is shown.
                        ToastUtil.showToast(getContext(), "执行成功");
                    } else {
                        //有报错的
                        if(getContext() == null)return;
                        //执行情景是部分失败还是全部失败提示
                        new SceneControlFailure(getContext(), R.style.BackgroundDialogStyle
                                , num, scene, returnData, SceneFragment.this,scene.getPhysicalId()).show();
                    }
                } else {
                    ToastUtil.showToast(getContext(), "执行失败");
                }
            }

            @Override
            public void OnFailure(Throwable error) {
                // A transport error gives the same toast as a reply without the expected prefix.
                dismissShowDialog();
                ToastUtil.showToast(getContext(), "执行失败");
            }
        });
    }


    /**
     * 显示ShowDialog
     */
    private void showShowDialog(int type, String content) {
        //初始化showDialog
        if (showDialog == null && getContext() != null) {
            // Created only when none exists yet and a context is available.
            showDialog = new ShowDialog(getContext(), R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, content);
        showDialog.show();
    }

    /**
     * 关闭ShowDialog
     */
    private void dismissShowDialog() {
        // Guarded because no dialog exists until the first send.
        if (showDialog != null) showDialog.dismiss();
    }
}
