/*
 * Lists cached devices that have no room, lets the user select some, and passes the selection to
 * DeviceRoomActivity. The next button's selected state mirrors whether the device view reports at
 * least one selection, and that same state gates the click. When the room screen returns result 1,
 * this screen closes too.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.widget.HomeDeviceView;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DeviceWithNoRoomActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private HomeDeviceView mDeviceContain_hdv;
    private View mNext_tv;
    private List<Device> mDeviceList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_with_no_room;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.device_with_no_room_title_tb);
        mTitle_tb.getTitle().setText("分配房间");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mDeviceContain_hdv = findViewById(R.id.device_with_no_room_device_contain_hdv);
        mNext_tv = findViewById(R.id.device_with_no_room_next_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
        mDeviceContain_hdv.setOnItemSelectedListener(new HomeDeviceView.OnItemSelectedListener() {
            @Override
            public void selectedNum(int selected_num) {
                // A count of zero or less marks the next button unselected; any positive count
                // selects it.
                if (selected_num <= 0) {
                    mNext_tv.setSelected(false);
                } else {
                    mNext_tv.setSelected(true);
                }
            }
        });
    }

    @Override
    protected void initDates() {
        getDeviceList();
    }

    private void setDeviceView() {
        // The view is filled from mDeviceList, with 3 passed as it stands.
        mDeviceContain_hdv.setHomeDeviceView(mDeviceList, 3);
    }

    /**
     * 只显示无房间的设备列表
     */
    private void getDeviceList() {
        // Reads the stored device list JSON saved under the name deviceListData and parses it with
        // Gson into Device objects.
        String data = new ServerDataDao(this).getDataByUrlName("deviceListData");
        Gson gson = new Gson();
        List<Device> list = gson.fromJson(data, new TypeToken<List<Device>>() {
        }.getType());
        // With no list cached yet (nothing stored) there is no device to show.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Cleared first, so a repeated load does not append the same devices twice.
        mDeviceList.clear();
        for (Device bean : list) {
            // Only a null room name counts as unassigned; a device with any room name string is
            // left out.
            if (bean.getRoomName() == null) {
                mDeviceList.add(bean);
            }
        }
        setDeviceView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.device_with_no_room_next_tv:
                // The selected state set by the listener doubles as the guard, so a click with
                // nothing selected does nothing.
                if (mNext_tv.isSelected()) {
                    ArrayList<Device> selectDeviceList = mDeviceContain_hdv.getSelectedDeviceList();
                    Intent intent = new Intent(DeviceWithNoRoomActivity.this, DeviceRoomActivity.class);
                    intent.putParcelableArrayListExtra("deviceListData", selectDeviceList);
                    // Request code 1: result 1 from the room screen means the assignment finished,
                    // and this screen closes.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                finish();
            }
        }
    }
}
