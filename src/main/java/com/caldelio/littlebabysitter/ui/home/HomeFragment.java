/*
 * Drives the home tab: on each resume it fetches the user's current family and switches between
 * the no-family and has-family layouts. When a family exists, it then requests the device list for
 * the selected type and the family's host list. Device and room pages sit in a two-page pager, and
 * setDeviceAndRoomSelectedOrNormal keeps the tab highlight in step with mCurrentIndex. Network
 * replies fill mHome, mDeviceList and mHostList, which later click handlers read to choose between
 * adding a host, a device or a room. The selected type and name persist across resumes until
 * hasSwitchedFamily clears them.
 */
package com.caldelio.littlebabysitter.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.adapter.ViewPagerFragmentAdapter;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseFragment;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.AddDeviceActivity;
import com.caldelio.littlebabysitter.ui.device.AddHostActivity;
import com.caldelio.littlebabysitter.ui.family.CreateFamilyActivity;
import com.caldelio.littlebabysitter.ui.room.AddRoomActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.MyDeviceDialog;
import com.caldelio.littlebabysitter.widget.MyViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView   mFamilyName_tv;
    private View       mDevice_tv;
    private View       mRoom_tv;
    private MyViewPager                      mHome_mvp;
    /**
     * Holds the device page at index 0 and the room page at index 1, the order that mCurrentIndex
     * and the tab highlight assume.
     */
    private List<Fragment>                   mFragmentList         = new ArrayList<>();
    private ViewPagerFragmentAdapter         mPagerFragmentAdapter;
    /**
     * Page shown and highlighted: 0 for devices, any other value for rooms.
     */
    private int                              mCurrentIndex;
    private HomeActivity mHomeActivity;
    private View         mHasFamilyContain_sl;
    private View         mNoFamilyContain_rl;
    private DeviceFragment deviceFragment;
    private RoomFragment   roomFragment;
    private View        mBigHomeBg_iv;
    private AppBarLayout                mAppBarLayout_abl;
    private CollapsingToolbarLayout     mCollapsingToolbarLayout_ctl;
    /**
     * Lets only the first onPageScrolled call sync the tab highlight; after that, selection
     * changes come through onPageSelected.
     */
    private boolean isFirst = true;
    private View  mAdd_iv;
    private PopupWindow popupWindow;
    /**
     * Filled by the latest device-list reply; while empty, the add icon opens AddHostActivity
     * instead of the popup.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * Last requested device type; null means none chosen yet, so the next home load requests type
     * "A".
     */
    private String       mSelectType;
    private String       mSelectName;
    /**
     * Refilled by getHostList on each home load and empty until that reply arrives; while empty,
     * hasClickedAddBtn sends the user to AddHostActivity.
     */
    private ArrayList<Host> mHostList = new ArrayList<>();
    /**
     * Null when the server reports no family, in which case dealCurrentHomeData shows the
     * no-family layout.
     */
    private Home            mHome;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {

        mNoFamilyContain_rl = root.findViewById(R.id.f_home_no_family_contain_rl);
        mHasFamilyContain_sl = root.findViewById(R.id.f_home_has_family_contain_sl);
        mFamilyName_tv = root.findViewById(R.id.f_home_has_family_family_name_tv);
        mDevice_tv = root.findViewById(R.id.f_home_has_family_device_tv);
        mRoom_tv = root.findViewById(R.id.f_home_has_family_room_tv);

        mAppBarLayout_abl = root.findViewById(R.id.f_home_has_family_app_bar_layout_abl);
        mBigHomeBg_iv = root.findViewById(R.id.f_home_has_family_big_home_bg_iv);
        mCollapsingToolbarLayout_ctl = root.findViewById(R.id.f_home_has_family_collapsing_toolbar_layout_ctl);
        mAdd_iv = root.findViewById(R.id.f_home_has_family_add_icon_iv);
        initViewPager();

    }

    private void initViewPager() {
        mHome_mvp = root.findViewById(R.id.f_home_has_family_mvp);
        // The list is a field, so when the view is rebuilt the same two child fragments are reused
        // rather than added again; only the adapter is recreated.
        if (mFragmentList.size() == 0) {
            deviceFragment = new DeviceFragment();
            deviceFragment.setHomeFragment(this);
            mFragmentList.add(deviceFragment);
            roomFragment = new RoomFragment();
            mFragmentList.add(roomFragment);
        }

        // The child fragment manager scopes the pages to this fragment rather than to the hosting
        // activity.
        mPagerFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),
                mFragmentList);

        mHome_mvp.setAdapter(mPagerFragmentAdapter);
        mHome_mvp.setAble(true);

    }

    private void showAddDevice() {

        // A new popup is built on every open; the field keeps only the latest one so its item
        // clicks in onClick can dismiss it.
        popupWindow = new PopupWindow();
        View view = View.inflate(getContext(), R.layout.pop_add_device, null);
        view.findViewById(R.id.pop_add_host_tv).setOnClickListener(this);
        view.findViewById(R.id.pop_add_device_tv).setOnClickListener(this);

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Anchored under the add icon and shifted 43 pixels down.
        popupWindow.showAsDropDown(mAdd_iv, 0, 43);

    }

    /**
     * Shows MyDeviceDialog pinned to the top of the window at the given view's vertical position
     * inside the pager, titled with the selected name and device count. Example: pager at y 400
     * and view at y 120 give an offset of 520; name N with 3 devices gives the title N（3）.
     */
    public void showMyDeviceDialog(View view) {
        MyDeviceDialog myDeviceDialog = new MyDeviceDialog(getContext(), R.style.BackgroundDialogStyle, this);

        Window window = myDeviceDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        myDeviceDialog.show();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = (int) (mHome_mvp.getY() + view.getY());
        window.setAttributes(layoutParams);
        myDeviceDialog.setInformation(mSelectName + "（" + mDeviceList.size() + "）", mSelectType);
    }

    /**
     * With no host loaded the user is sent to add a host; otherwise the loaded hosts go to
     * AddDeviceActivity under the "hostList" extra.
     */
    public void hasClickedAddBtn() {
        if (mHostList.size() == 0) {
            startActivity(new Intent(getActivity(), AddHostActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
            intent.putExtra("hostList", mHostList);
            startActivity(intent);
        }
    }

    /**
     * Wires listeners onto views found in initViews, so initViews must have run first or these
     * fields are null.
     */
    @Override
    protected void initEvents() {

        root.findViewById(R.id
                .f_home_no_family_add_family_contain_ll).setOnClickListener(this);
        root.findViewById(R.id.f_home_has_family_family_switch_tv).setOnClickListener(this);
        //点击事件
        mAdd_iv.setOnClickListener(this);
        mDevice_tv.setOnClickListener(this);
        mRoom_tv.setOnClickListener(this);
        //配置ViewPager的监听事件
        mHome_mvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (isFirst) {
                    mCurrentIndex = position;
                    setDeviceAndRoomSelectedOrNormal();
                    isFirst = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                setDeviceAndRoomSelectedOrNormal();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mAppBarLayout_abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully expanded header: background image fully opaque and no scrim.
                if (verticalOffset == 0) {
                    mBigHomeBg_iv.setAlpha(1.0f);
                    mCollapsingToolbarLayout_ctl.setContentScrim(null);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    mBigHomeBg_iv.setAlpha(0.0f);
                    mCollapsingToolbarLayout_ctl.setContentScrimColor(Color.WHITE);
                } else {
                    mCollapsingToolbarLayout_ctl.setContentScrim(null);
                    mBigHomeBg_iv.setAlpha((float) (1.0 - Math.abs(verticalOffset) * 1.0 / appBarLayout
                            .getTotalScrollRange()));
                }
            }
        });

    }

    private void setDeviceAndRoomSelectedOrNormal() {
        // Also moves the pager, so tab clicks and swipes both end with the page and the highlight
        // matching.
        mHome_mvp.setCurrentItem(mCurrentIndex);
        if (mCurrentIndex == 0) {
            mDevice_tv.setSelected(true);
            mRoom_tv.setSelected(false);
        } else {
            mDevice_tv.setSelected(false);
            mRoom_tv.setSelected(true);
        }
    }


    @Override
    protected void initDates() {
        ToastUtil.e("----HomeFragment ---initDates");
        mCurrentIndex = 0;

        // The cast assumes a HomeActivity host; onClick and the network callbacks use this
        // reference.
        mHomeActivity = (HomeActivity) getActivity();

    }

    @Override
    public void onResume() {
        ToastUtil.e("----HomeFragment ---onResume");
        super.onResume();
        // Re-fetches on every resume, so the home data is reloaded from the server each time the
        // tab comes back.
        getCurrentFamily();
    }

    private void getCurrentFamily() {
        if (getContext() == null) {
            return;
        }

        String url = "https://api.smarthome.example/home-api/user/home";
        new GSTask().getHttpRequest(getContext(), url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // A JSON null "data" means no current family, so the home and the global home id
                // are cleared. Otherwise "data" is parsed into a Home and mirrored in
                // MyApplication.
                if (jsonObject.get("data").isJsonNull()) {
                    mHome = null;
                    MyApplication.currentHome = mHome;
                    MyApplication.userHomeId = null;
                } else {
                    String dataStr = jsonObject.get("data").getAsJsonObject().toString();
                    Type type = new TypeToken<Home>() {
                    }.getType();
                    mHome = new Gson().fromJson(dataStr, type);
                    MyApplication.currentHome = mHome;
                    MyApplication.userHomeId = mHome.getUserHomeId();
                    mHomeActivity.showAddImage();
                }


                // Runs in both cases so the layout matches whether a family exists.
                dealCurrentHomeData();
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    private void dealCurrentHomeData() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHome == null) {
                    mNoFamilyContain_rl.setVisibility(View.VISIBLE);
                    mHasFamilyContain_sl.setVisibility(View.GONE);
                } else {
                    mNoFamilyContain_rl.setVisibility(View.GONE);
                    mHasFamilyContain_sl.setVisibility(View.VISIBLE);
                    mFamilyName_tv.setText(mHome.getHomeName());
                    // With no earlier selection, type "A" is requested with the add button shown;
                    // otherwise the stored selection is reloaded, and the add button shows unless
                    // the type ends in "B".
                    if (mSelectType == null) {
                        setSelectShowDeviceType("我的设备", "A", true);
                    } else {
                        setSelectShowDeviceType(mSelectName, mSelectType, !mSelectType.endsWith("B"));
                    }
                    // Hosts are fetched only when a family exists.
                    getHostList();
                }

            }
        });
    }

    private void getHostList() {
        if (getContext() == null) {
            return;
        }
        String url = "https://api.smarthome.example/home-api/machine/home/default";
        new GSTask().getHttpRequest(getContext(), url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                String dataStr = jsonObject.get("data").getAsJsonArray().toString();

                Type listType = new TypeToken<List<Host>>() {
                }.getType();

                List<Host> list = new Gson().fromJson(dataStr, listType);

                // Clearing before addAll makes repeated loads replace the list rather than append
                // to it.
                mHostList.clear();
                mHostList.addAll(list);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.f_home_no_family_add_family_contain_ll:
                startActivity(new Intent(getActivity(), CreateFamilyActivity.class));
                break;
            case R.id.f_home_has_family_family_switch_tv:
                ToastUtil.e("----点击了切换按钮---  ");
                mHomeActivity.startSwitchFamilyActivity();
                break;
            case R.id.f_home_has_family_device_tv:
                mCurrentIndex = 0;
                setDeviceAndRoomSelectedOrNormal();
                break;
            case R.id.f_home_has_family_room_tv:
                mCurrentIndex = 1;
                setDeviceAndRoomSelectedOrNormal();
                break;


            // Each popup item starts its activity and then dismisses the popup.
            case R.id.pop_add_device_tv:
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                intent.putExtra("hostList", mHostList);
                startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.pop_add_host_tv:
                startActivity(new Intent(getActivity(), AddHostActivity.class));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.f_home_has_family_add_icon_iv:
                ToastUtil.e("----点击了添加按钮---  ");

                // On the device page, an empty device list goes straight to adding a host, and
                // otherwise a popup offers host or device. On the room page, the room page's
                // current list goes to AddRoomActivity under "roomListData".
                if (mCurrentIndex == 0) {

                    if (mDeviceList.size() == 0) {
                        startActivity(new Intent(getActivity(), AddHostActivity.class));
                    } else {
                        showAddDevice();
                    }
                } else {
                    Intent addRoomIntent = new Intent(getActivity(), AddRoomActivity
                            .class);
                    addRoomIntent.putExtra("roomListData", roomFragment.getRoomList());
                    startActivity(addRoomIntent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Clears the stored selection so the next dealCurrentHomeData falls back to type "A".
     */
    public void hasSwitchedFamily() {
        mSelectType = null;
        mSelectName = null;
    }


    /**
     * 设置设备选择显示的数据
     * @param typeName     房间、组、户外名称
     * @param selectType     房间id、 组id、户外id
     * @param isShowAddBtn 是否显示添加按钮
     */
    public void setSelectShowDeviceType(String typeName, String selectType, boolean isShowAddBtn) {
        // The selection is stored before the context check, so the next resume reuses it even when
        // this request is skipped. Inside the callback selectType is this call's type, which the
        // field may no longer hold.
        this.mSelectType = selectType;
        this.mSelectName = typeName;

        if (getContext() == null) {
            return;
        }

        String url = "https://api.smarthome.example/home-api/device/home/list/" + selectType;

        new GSTask().getHttpRequest(getContext(), url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Rooms and scenes are reloaded after a device reply, whether it succeeds or
                // fails.
                getRoomAndScene();
                String dataStr = jsonObject.get("data").getAsJsonArray().toString();
                Type listType = new TypeToken<List<Device>>() {
                }.getType();

                List<Device> list = new Gson().fromJson(dataStr, listType);

                mDeviceList.clear();
                mDeviceList.addAll(list);
                // Only type "A" replies are cached in ServerDataDao under "deviceListData".
                if (selectType.equals("A")) {
                    ServerDataDao dao = new ServerDataDao(getActivity());
                    ServerData serverData = new ServerData();
                    serverData.setUrlName("deviceListData");
                    serverData.setData(dataStr);
                    dao.updateDataByUrlName(serverData);
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Passes the shared mSelectName and mDeviceList, which hold whatever
                        // selection is current when this runs.
                        deviceFragment.setDeviceList(mSelectName, mDeviceList, isShowAddBtn);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {

                getRoomAndScene();

            }
        });
    }

    private void getRoomAndScene() {
        // The room page loads the room list and HomeActivity loads the scene list.
        roomFragment.getRoomListFromService();
        mHomeActivity.getSceneList();
    }


    private void toTestHost() {
        String address = "754600";
        String hostID = "F4CFA27E4CF0";
        ToastUtil.w("--测试--发送数据--" + address);
        HostCommunicationManager.sendInstruction(address, hostID, new
                HostCommunicationManager.CommunicationCallBack() {
                    @Override
                    public void OnSuccess(String value) {
                        ToastUtil.w("--测试--成功--" + value);

                    }

                    @Override
                    public void OnFailure(Throwable error) {
                        ToastUtil.e("--测试--失败" + error.getMessage());
                    }
                });
    }
}
