/*
 * Device tab of the home screen that shows either a device grid or an empty state for the
 * currently selected name. It holds no data source of its own. An owning HomeFragment, set through
 * setHomeFragment, pushes data in with setDeviceList and receives both click events back.
 * setHomeFragment must be called before any click reaches onClick, since both cases call into
 * mHomeFragment.
 */
package com.caldelio.littlebabysitter.ui.home;

import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseFragment;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.HomeDeviceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设备tab
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {


    private View mMyDeviceContain_rl;
    private View mNoDeviceContain_ll;
    private HomeDeviceView mHasDeviceContain_hdv;
    private TextView mSelectNameAndDeviceNum_tv;
    /**
     * Fragment's own copy of the last list passed to setDeviceList, replaced in full on each call.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    //添加设备按钮
    private View mAddDevice_tv;


    private HomeFragment mHomeFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initViews() {
        mMyDeviceContain_rl = root.findViewById(R.id.f_device_my_device_contain_rl);
        mNoDeviceContain_ll = root.findViewById(R.id.f_device_has_no_device_contain_ll);
        mHasDeviceContain_hdv = root.findViewById(R.id.f_device_has_device_contain_hdv);
        mSelectNameAndDeviceNum_tv = root.findViewById(R.id.f_device_my_device_tv);

        mAddDevice_tv = root.findViewById(R.id.f_device_has_no_device_add_device_contain_ll);
    }

    @Override
    protected void initEvents() {
        mMyDeviceContain_rl.setOnClickListener(this);
        mAddDevice_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {

        ToastUtil.e("----DeviceFragment " + "---initDates");

    }

    @Override
    public void onResume() {
        super.onResume();
        ToastUtil.e("----DeviceFragment " + "---onResume");

    }

    public void setHomeFragment(HomeFragment homeFragment) {
        mHomeFragment = homeFragment;
    }




    /**
     * Writes to the views directly, so initViews must have run first. isShowAddBtn only matters
     * when the list is empty.
     */
    public void setDeviceList(String selectName , List<Device> deviceList, boolean isShowAddBtn) {

        mDeviceList.clear();
        mDeviceList.addAll(deviceList);

        // Label uses full-width parentheses; for example, "Kitchen" with 2 devices reads
        // Kitchen（2）.
        mSelectNameAndDeviceNum_tv.setText(selectName + "（" + mDeviceList.size() + "）");
        if (mDeviceList.size() == 0) {
            //没有设备
            mNoDeviceContain_ll.setVisibility(View.VISIBLE);
            mHasDeviceContain_hdv.setVisibility(View.GONE);
            if (isShowAddBtn) {
                mAddDevice_tv.setVisibility(View.VISIBLE);
            } else {
                mAddDevice_tv.setVisibility(View.GONE);
            }



            //有设备
        } else {
            mNoDeviceContain_ll.setVisibility(View.GONE);
            mHasDeviceContain_hdv.setVisibility(View.VISIBLE);
            // Hands the grid the fragment's own copy rather than the caller's list.
            mHasDeviceContain_hdv.setHomeDeviceView(mDeviceList, 1);
        }


    }


    @Override
    public void onClick(View v) {
        // Only the header and the add button register this listener; any other id falls through
        // and is ignored.
        switch (v.getId()) {
            case R.id.f_device_has_no_device_add_device_contain_ll:
                //点击添加按钮
                mHomeFragment.hasClickedAddBtn();

                break;

            case R.id.f_device_my_device_contain_rl:
                //弹窗
                mHomeFragment.showMyDeviceDialog(mMyDeviceContain_rl);

                break;


        }
    }


}
