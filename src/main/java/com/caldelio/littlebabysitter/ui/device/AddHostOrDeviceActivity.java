/*
 * Shows a two-column device picker: seven main-type items on the left select a section, and seven
 * matching sub-type items on the right scroll past. It then opens the add-gateway or add-device
 * screen for the chosen sub-type. Tapping a main type scrolls the right column to that section,
 * and scrolling the right column moves the left selection. Both paths write the shared
 * mCurrentIndex and call setMainTypeSelect. The gateway list is fetched in initDates and must be
 * non-empty before any non-gateway device can be added, and a result code of 1 from either child
 * screen closes this page.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.AddDeviceMainTypeItem;
import com.caldelio.littlebabysitter.widget.AddDeviceSubTypeItem;
import com.caldelio.littlebabysitter.widget.MyScrollView;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 添加网关或设备的页面
 * @language: Java
 */

public class AddHostOrDeviceActivity extends BaseActivity implements MyScrollView.OnScrollListener {

    private TitleBar mTitle_tb;

    private LinearLayout mDeviceMainTypeContain_ll;
    private List<AddDeviceMainTypeItem> mMainTypeItemList = new ArrayList<>();

    private LinearLayout mDeviceSubTypeContain_ll;
    private MyScrollView mMyScrollView_msv;
    private List<AddDeviceSubTypeItem> mSubTypeItemList = new ArrayList<>();

    /**
     * mCurrentIndex is the selected section, 0 to 6. mItemHeight is the measured height of one
     * sub-type item and converts between a section index and a scroll offset.
     */
    private int mCurrentIndex, mItemHeight;
    private boolean isBottom;
    private ArrayList<Host> mHostList=new ArrayList<>();

    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_or_device;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.add_host_or_device_title_tb);
        mTitle_tb.getTitle().setText("添加设备");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mDeviceMainTypeContain_ll = findViewById(R.id.add_host_or_device_device_main_type_contain_ll);

        mDeviceSubTypeContain_ll = findViewById(R.id.add_host_or_device_device_sub_type_contain_ll);
        mMyScrollView_msv = findViewById(R.id.add_host_or_device_device_sub_type_msv);

    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);

        // Rechecks the selection on every layout pass, because the content size and scroll range
        // can change without a scroll event; the listener is never removed.
        mDeviceSubTypeContain_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScroll(mMyScrollView_msv.getScrollY());
            }
        });
        mMyScrollView_msv.setOnScrollListener(this);
    }

    @Override
    protected void initDates() {
        // The count of 7 must match the loop in setMainTypeSelect, and index i pairs each main
        // item with the sub item of the same section.
        for (int i = 0; i < 7; i++) {
            //添加左边主类型item
            AddDeviceMainTypeItem typeItem = new AddDeviceMainTypeItem(this);
            typeItem.setDeviceMainTypeItem(this, i);
            mDeviceMainTypeContain_ll.addView(typeItem);
            mMainTypeItemList.add(typeItem);
            //添加子类型item
            AddDeviceSubTypeItem subTypeItem = new AddDeviceSubTypeItem(this);
            subTypeItem.setDeviceSubTypeItem(this, i);
            mDeviceSubTypeContain_ll.addView(subTypeItem);
            mSubTypeItemList.add(subTypeItem);
        }
        //测量子类型条目的高度，用于计算滚动
        mSubTypeItemList.get(0).measure(0, 0);
        mItemHeight = mSubTypeItemList.get(0).getMeasuredHeight();
        mCurrentIndex = 0;
        setMainTypeSelect();
        getHostList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    //根据主类型set index
    public void setCurrentIndexByMainType(int index) {
        mCurrentIndex = index;
        setMainTypeSelect();
        // For example, with an item height of 200 pixels, index 3 scrolls the right column to y =
        // 600.
        mMyScrollView_msv.scrollTo(0, mCurrentIndex * mItemHeight);
    }

    //子类型添加设备的回调
    public void DeviceSubTypeHasClicked(int index, String mainType, String subType) {
        // Index 0 is the gateway section and needs no existing host; indexes 1 to 6 add devices
        // and require at least one host.
        switch (index) {
            case 0:
                startActivityForResult(new Intent(this, AddHostActivity.class),0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // mHostList is filled asynchronously by getHostList, so it stays empty until that
                // request succeeds, and this dialog also appears if the request failed.
                if(mHostList.size()==0){
                    showShowDialog("先添加网关");
                }else{
                    Intent intent=new Intent(this,AddDeviceActivity.class);
                    // The device type is the main and sub type strings joined with no separator.
                    intent.putExtra("deviceType",mainType+subType);
                    intent.putExtra("hostList",mHostList);
                    startActivityForResult(intent,1);
                }
                break;
        }
    }

    //显示弹窗
    private void showShowDialog(String msg){
        // One dialog is created on first use and reused for later messages; onDestroy dismisses it
        // so it does not outlive the activity.
        if(showDialog==null){
            showDialog=new ShowDialog(this,R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(1,msg);
        showDialog.show();
    }

    //关闭弹窗
    private void dismissShowDialog(){
        if(showDialog!=null){
            showDialog.dismiss();
        }
    }

    //根据scrollView滑动返回的index值 更新主类型
    private void setMainTypeByScrollView(int index) {
        mCurrentIndex = index;
        setMainTypeSelect();
    }

    //更新主类型相关条目的选中状态
    private void setMainTypeSelect() {
        for (int i = 0; i < 7; i++) {
            if (i == mCurrentIndex) {
                mMainTypeItemList.get(i).setItemSelected(true);
            } else {
                mMainTypeItemList.get(i).setItemSelected(false);
            }
        }
    }

    @Override
    public void onScroll(int scrollY) {

        int canScrollY = mMyScrollView_msv.getCanScrollY();
        if (scrollY < canScrollY) {
            isBottom = false;//还没到底部
        } else {
            isBottom = true;
        }
        //处理当是最后一个条目时，不要让其显示主类型的高度是其自己的高度。也就是说一直显示上一个主类型
        int row;
        // Rows update only when the scroll range is at least one item height minus 48 pixels.
        // Adding 48 makes a section current 48 pixels before its top reaches the top edge: with
        // height 200, scrollY 160 gives row (160 + 48) / 200 = 1.
        if (canScrollY >= mItemHeight - 48) {
            row = (scrollY + 48) / mItemHeight;
            // scrollableRow is (canScrollY + 48) / mItemHeight rounded up: for canScrollY 500 and
            // height 200, 548 / 200 is 2 remainder 148, so 3. Rows at or past it, and any position
            // at the bottom, leave the selection unchanged.
            int scrollableRow = (canScrollY + 48) / mItemHeight;
            if ((canScrollY + 48) % mItemHeight != 0) {
                scrollableRow += 1;
            }
            if (row < scrollableRow && !isBottom) {
                setMainTypeByScrollView(row);
            }
        }
    }

    private void getHostList(){
        new GSTask().getHttpRequest(this, "https://api.vendor.example/app-api/machine/home/default", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // The response must carry a data array, and its hosts replace the list rather than
                // being appended, so repeated calls do not duplicate entries.
                String json=data.get("data").getAsJsonArray().toString();
                Gson gson = new Gson();
                List<Host> hostList=null;
                Type type = new TypeToken<List<Host>>() {}.getType();
                hostList = gson.fromJson(json, type);
                mHostList.clear();
                mHostList.addAll(hostList);
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the gateway screen and request 1 the device screen; result code 1 from
        // either closes this picker, and any other result keeps it open.
        if(requestCode==0&&resultCode==1){
            finish();
        }else if(requestCode==1&&resultCode==1){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissShowDialog();
    }
}
