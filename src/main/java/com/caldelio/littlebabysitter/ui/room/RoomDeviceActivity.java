/*
 * Shows the devices of one room. The Room passed as "room" supplies the title text and its device
 * list, which is handed to HomeDeviceView with mode 2. The title bar's left button closes the
 * screen.
 */
package com.caldelio.littlebabysitter.ui.room;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.widget.HomeDeviceView;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

import java.util.List;

public class RoomDeviceActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;
    private HomeDeviceView mDeviceContain_hdv;


    private Room mRoom;
    private List<Device> mDeviceList;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.room_device_title_tb);

        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);


        mDeviceContain_hdv = findViewById(R.id.room_device_device_contain_hdv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // The "room" extra is required, because the next lines read it without a null check.
        mRoom = intent.getParcelableExtra("room");

        mTitle_tv.setText(mRoom.getRoomName());

        // The device list is the one the passed Room carries, and nothing here reloads it, so the
        // view shows the devices as they were when the screen opened.
        mDeviceList = mRoom.getDeviceList();

        mDeviceContain_hdv.setHomeDeviceView(mDeviceList, 2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_device;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }
}
