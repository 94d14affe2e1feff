/*
 * Shows one host device and the devices registered under its machineId, laid out in rows of five.
 * The list is fetched again each time the screen resumes. The host comes from the "device" extra
 * and supplies the title, which falls back to a fixed title when the host has no name. The
 * settings button opens HostSettingActivity for a result, passing the host and the current device
 * count. A returned room name is stored on the host, and result 2 closes this screen too; since
 * onResume follows onActivityResult, the list is reloaded after returning from settings.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.HostDeviceLayout;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HostActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;
    private LinearLayout mDeviceContain_ll;

    /**
     * The host from the "device" extra; its machineId selects the devices to fetch, and its
     * physicalId is copied onto each of them.
     */
    private Device mDevice;
    /**
     * Devices from the last successful fetch; it is changed only on the UI thread, and
     * setDeviceView slices its rows from it.
     */
    private List<Device> mDeviceList =new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));

        mTitle_tb = findViewById(R.id.host_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);
        mDeviceContain_ll=findViewById(R.id.host_device_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("device");

        // A null or empty name falls back to the fixed title.
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            mTitle_tv.setText(mDevice.getName());
        } else {
            mTitle_tv.setText("主机");
        }

        ToastUtil.e("---主机设备信息    "+mDevice.toString());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in initDates refreshes the list whenever a screen opened from
        // here returns.
        getDeviceList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.title_bar_right_fl:
                Intent intent=new Intent(this,HostSettingActivity.class);
                intent.putExtra("device",mDevice);
                // deviceSize is the count from the last successful fetch, so it is 0 if the first
                // request has not answered yet.
                intent.putExtra("deviceSize",mDeviceList.size());
                startActivityForResult(intent,1);
                break;
            default:
                break;
        }
    }

    private void getDeviceList() {
        // The list is replaced on the UI thread when the answer comes, so a failed request keeps
        // the previous entries and the rows that show them.
        GSTask gsTask=new GSTask();
        gsTask.getHttpRequest(this, "https://api.smarthome.example/api/device/machine/"+mDevice.getMachineId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                JsonElement data = result.get("data");
                final List<Device> deviceList = new ArrayList<>();
                // A JSON null data field gives an empty list, which removes every row once it is
                // applied.
                if (!data.isJsonNull()){
                    JsonArray asJsonArray = data.getAsJsonArray();
                    for (int i = 0; i < asJsonArray.size(); i++) {
                        Device device=new Device();

                        JsonObject jsonObject = asJsonArray.get(i).getAsJsonObject();
                        device.setDeviceId(jsonObject.get("deviceId").getAsString());
                        device.setDeviceType(jsonObject.get("deviceType").getAsString());
                        device.setDeviceSubType(jsonObject.get("deviceSubType").getAsString());
                        device.setDeviceCode(jsonObject.get("deviceCode").getAsString());

                        // deviceName may be JSON null; such devices keep no name.
                        if (!jsonObject.get("deviceName").isJsonNull()){
                            device.setName(jsonObject.get("deviceName").getAsString());
                        }

                        // Every listed device is given the host's physicalId rather than a value
                        // from the response.
                        device.setPhysicalId(mDevice.getPhysicalId());
                        deviceList.add(device);
                    }
                }

                // The list is replaced and the views rebuilt on the UI thread, which reads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceList.clear();
                        mDeviceList.addAll(deviceList);
                        setDeviceView();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.e("--获取主机下设备列表--onFailure--IOException-  "+error);
            }
        });
    }

    /**
     * Splits the list into rows of five. Example: 12 devices gives fullRows=2, rest=2, count=3,
     * with rows [0,5), [5,10) and [10,12). 10 devices give 2 full rows; 0 gives none.
     */
    private void setDeviceView() {
        // Old rows are removed first, so a refresh replaces them instead of adding to them.
        mDeviceContain_ll.removeAllViews();

        int size = mDeviceList.size();
        int fullRows = size / 5;
        int rest = size % 5;
        int count = fullRows;
        if (rest != 0) {
            count=count+1;
        }

        for (int i = 0; i < count; i++) {
            //最后的一组少于五个
            if (i + 1 == count && rest != 0) {
                HostDeviceLayout hostDeviceLayout=new HostDeviceLayout(this);
                // subList returns a view backed by mDeviceList, so each row layout shares its
                // entries with the list.
                List<Device> itemList = mDeviceList.subList(i * 5, i * 5 + rest);
                hostDeviceLayout.setHostDeviceLayout(itemList);
                mDeviceContain_ll.addView(hostDeviceLayout);
            } else {
                HostDeviceLayout hostDeviceLayout=new HostDeviceLayout(this);
                List<Device> itemList = mDeviceList.subList(i * 5, i * 5 + 5);
                hostDeviceLayout.setHostDeviceLayout(itemList);
                mDeviceContain_ll.addView(hostDeviceLayout);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the settings screen: result 1 carries the host's new room name, result 2
        // closes this screen as well, and other results change nothing.
        if (requestCode==1){
            if (resultCode==1){
                String roomName = data.getStringExtra("roomName");
                mDevice.setRoomName(roomName);
            }else if (resultCode==2){
                finish();
            }
        }
    }
}
