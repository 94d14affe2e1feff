/*
 * Hosts the app's three main tabs in a ViewPager with a custom row of tab views. It also relays
 * system callbacks to those fragments. setTabSelectedOrNormal keeps the tab row and the pager in
 * step and is reached from page-change events and from setTabSelectedIndex. On first launch it
 * offers to open the app settings when notifications are disabled. It starts the application timer
 * in onResume and stops it in onDestroy. Activity results go to HomeFragment or MyFragment by
 * request code, and permission results go to MyFragment.
 */
package com.caldelio.littlebabysitter.ui.home;

import galbetia.matrix.util.PreferencesUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.adapter.ViewPagerFragmentAdapter;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.ui.family.SwitchFamilyActivity;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.MyViewPager;
import com.caldelio.littlebabysitter.widget.TabViewItem;
import com.githang.statusbar.StatusBarCompat;
import com.yalantis.ucrop.UCrop;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 首页 分为 3 个Tab 【首页】【场景】【我的】
 */
public class HomeActivity extends BaseActivity {

    private LinearLayout mTabContain_ll;

    private MyViewPager mHome_mvp;

    private HomeFragment homeFragment;
    private ViewPagerFragmentAdapter mPagerFragmentAdapter;
    private SceneFragment sceneFragment;
    private MyFragment myFragment;
    private Dialog dialog;

    //标题Id
    private int[] titleId = {R.string.home, R.string.scene, R.string.my};


    /**
     * Index of the shown tab, from 0 to MAX_TAB_NUM - 1; mTabList and mFragmentList share this
     * indexing.
     */
    private int mCurrentIndex;
    private List<TabViewItem> mTabList = new ArrayList<>();
    private static final int MAX_TAB_NUM = 3;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private int widthPixels;
    /**
     * Lets the first onPageScrolled callback sync the tab highlight once, before any page has been
     * selected.
     */
    private boolean isFirst = true;


    @Override
    protected void initViews() {


        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        // The translucent flag lets the layout draw under the status bar. Any exception from the
        // reflection below is swallowed, leaving the system's default colour.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        /**如果7.0以上设置状态栏颜色 透明（默认灰色半透明）**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过反射机制  {DecorView }的私有属性 {mSemiTransparentStatusBarColor } 改为透明。
            try {
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");//获取DecorView
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");//获取DecorView中的属性变量mSemiTransparentStatusBarColor
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
                //再获取属性变量之后 去改变它的颜色
            } catch (Exception e) {
            }
        }


        // Read before initTabs, which splits the width evenly by MAX_TAB_NUM; for example, 1080 px
        // gives each tab 360 px.
        widthPixels = getResources().getDisplayMetrics().widthPixels;


        // Tabs are built before the pager so mTabList is already filled when page callbacks reach
        // setTabSelectedOrNormal.
        initTabs();
        initViewPager();


    }

    private void initTabs() {

        mTabContain_ll = findViewById(R.id.home_tab_contain_ll);
        //首页
        TabViewItem tabViewItem = new TabViewItem(this);
        // The second argument is the tab's index, which matches its fragment's position in
        // mFragmentList.
        tabViewItem.setTabView(this, 0, getResources().getString(titleId[0]), R.mipmap.home_selected, R.mipmap.home_normal);
        tabViewItem.setLayoutParams(new ViewGroup.LayoutParams(widthPixels / MAX_TAB_NUM, ViewGroup.LayoutParams.MATCH_PARENT));
        //场景
        TabViewItem tabViewItem2 = new TabViewItem(this);
        tabViewItem2.setTabView(this, 1, getResources().getString(titleId[1]), R.mipmap.scene_selected, R.mipmap.scene_normal);
        tabViewItem2.setLayoutParams(new ViewGroup.LayoutParams(widthPixels / MAX_TAB_NUM, ViewGroup.LayoutParams.MATCH_PARENT));

        //我的
        TabViewItem tabViewItem3 = new TabViewItem(this);
        tabViewItem3.setTabView(this, 2, getResources().getString(titleId[2]), R.mipmap.my_selected, R.mipmap.my_normal);
        tabViewItem3.setLayoutParams(new ViewGroup.LayoutParams(widthPixels / MAX_TAB_NUM, ViewGroup.LayoutParams.MATCH_PARENT));



        // The order in which tabs are added to mTabList fixes the index that
        // setTabSelectedOrNormal uses for each one.
        mTabList.add(tabViewItem);
        mTabList.add(tabViewItem2);
        mTabList.add(tabViewItem3);

        mTabContain_ll.addView(tabViewItem);
        mTabContain_ll.addView(tabViewItem2);
        mTabContain_ll.addView(tabViewItem3);




    }

    private void initViewPager() {
        mHome_mvp = findViewById(R.id.home_mvp);

        homeFragment = new HomeFragment();
        mFragmentList.add(homeFragment);
        sceneFragment = new SceneFragment();
        mFragmentList.add(sceneFragment);

        myFragment = new MyFragment();
        mFragmentList.add(myFragment);

        // Fragment order home, scene, my matches tab indices 0, 1, 2.
        mPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mHome_mvp.setAdapter(mPagerFragmentAdapter);
        // With a limit of 3, every one of the three pages stays created once instantiated, so
        // switching tabs doesn't rebuild them.
        mHome_mvp.setOffscreenPageLimit(MAX_TAB_NUM);
        setViewPagerCanSlide(false);


    }


    //是否 可以滑动ViewPager
    public void setViewPagerCanSlide(boolean isSlide) {
        mHome_mvp.setAble(isSlide);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }


    @Override
    protected void initEvents() {


        mHome_mvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Only the first scroll callback is acted on; later page changes come through
                // onPageSelected.
                if (isFirst) {
                    mCurrentIndex = position;
                    setTabSelectedOrNormal();
                    isFirst = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                setTabSelectedOrNormal();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    @Override
    protected void initDates() {
        // This local shadows the field of the same name. It reads a stored preference, which is
        // true when the key has never been written.
        boolean isFirst = PreferencesUtils.getBoolean(this, "isFirst", true);
        ToastUtil.e("-----看看是不是第一次登录-  " + isFirst);
        if (isFirst) {
            // The flag is cleared before notifications are checked, so the prompt appears at most
            // once while the preference is kept, even if it is dismissed.
            PreferencesUtils.putBoolean(this, "isFirst", false);
            boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            ToastUtil.e("----通知权限是否开启  " + enabled);
            //通知权限关了 才要弹窗
            if (!enabled) {
                showDialog();
            }
        }
    }

    private void showDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView mTitle_tv = dialogView.findViewById(R.id.dialog_title);
        TextView mCancel_tv = dialogView.findViewById(R.id.dialog_cancel);
        TextView mSure_tv = dialogView.findViewById(R.id.dialog_be_sure);
        mTitle_tv.setText("请开启通知权限");
        mCancel_tv.setText("放弃");
        mSure_tv.setText("去开启");
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        mCancel_tv.setOnClickListener(this);
        mSure_tv.setOnClickListener(this);


        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window mWin = dialog.getWindow();
        WindowManager.LayoutParams mWl = mWin.getAttributes();
        // Integer division runs first, so a 1080 px screen gives 1080 / 3 * 2 = 720 px.
        mWl.width = CommonUtil.getScreenWidth(this) / 3 * 2;
        mWin.setAttributes(mWl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dialogDismiss();

                break;

            case R.id.dialog_be_sure:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings, where notifications can be
                // turned on.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialogDismiss();
                break;


        }
    }


    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public void getSceneList() {
        // Delegates to the scene tab; sceneFragment exists once initViews has run.
        sceneFragment.getSceneList();
    }

    public void showAddImage() {

        // Callers may be off the main thread, so the fragment update is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在主线程中执行
                sceneFragment.showAddImage();
            }
        });

    }


    public void setTabSelectedIndex(int index) {
        mCurrentIndex = index;
        setTabSelectedOrNormal();
    }

    private void setTabSelectedOrNormal() {
        mHome_mvp.setCurrentItem(mCurrentIndex);
        for (int i = 0; i < MAX_TAB_NUM; i++) {
            if (i == mCurrentIndex) {
                //选中的tab变亮
                mTabList.get(i).setSelected(true);
            } else {
                //其它的都不是被选中的
                mTabList.get(i).setSelected(false);
            }
        }
    }


    //跳转到切换家庭界面
    public void startSwitchFamilyActivity() {
        Intent intent = new Intent(this, SwitchFamilyActivity.class);
        // onActivityResult matches request code 8, and result code 1 from SwitchFamilyActivity
        // then triggers a home refresh.
        startActivityForResult(intent, 8);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with startTimer in onResume; the timer is not stopped on pause or stop, only here.
        MyApplication.getInstance().stopTimer();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ToastUtil.w("------------------onActivityResult---------");
        ToastUtil.w("------------------onActivityResult---requestCode------" + requestCode);
        ToastUtil.w("------------------onActivityResult---resultCode------" + resultCode);
        //切换家庭返回
        if (requestCode == 8 && resultCode == 1) {
            ToastUtil.w("------------------家庭切换了---------");
            homeFragment.hasSwitchedFamily();

        } else if (requestCode == 1 || requestCode == 2 || requestCode == UCrop.REQUEST_CROP ) {
            //交给 MyFragment 处理
            if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
                ToastUtil.w("------------------要调碎片里的东西---------");
                // Request codes 1 and 2 and the crop code go to MyFragment with the raw data
                // intent. Crop errors are forwarded as well as successes.
                myFragment.dealActivityResult(requestCode, resultCode, data);
            }
        }


        // The super call comes last, after HomeFragment or MyFragment has been given the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //权限回调交给 MyFragment 处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to MyFragment whatever its request code.
        myFragment.dealPermissionsResult(requestCode, permissions, grantResults);
    }


}
