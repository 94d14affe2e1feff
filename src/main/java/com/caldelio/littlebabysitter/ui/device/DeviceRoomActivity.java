/*
 * Moves a group of devices into a room picked from a locally stored room list. initDates takes the
 * "deviceListData" list. getRoomList parses the "roomListData" JSON read through ServerDataDao,
 * not from the network, into Room objects with their devices. setRoomView then adds one
 * DeviceRoomItem per room with its index. moveDeviceToRoom(index) sends one PUT with the room's
 * id, the current home's id, the room name and the ids of every device being moved. Success
 * returns result code 1 and closes; failure calls onSelectedFailure on that row and shows a
 * message.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.DeviceRoomItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRoomActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private LinearLayout mItemContain_ll;


    private List<Room> mRoomList = new ArrayList<>();
    /**
     * The devices to be moved, taken from the intent. All of them go into a single request.
     */
    private ArrayList<Device> mDeviceList;
    /**
     * Rows in the same order as mRoomList, so a room index also finds its row when a move fails.
     */
    private List<DeviceRoomItem> mDeviceRoomItemList = new ArrayList<>();

    private ShowDialog showDialog;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(DeviceRoomActivity.this, Color.parseColor("#fafafa"));//状态栏颜色
        mTitle_tb = findViewById(R.id.device_room_title_tb);
        mTitle_tb.getTitle().setText("房间");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mItemContain_ll = findViewById(R.id.device_room_item_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        mDeviceList = getIntent().getParcelableArrayListExtra("deviceListData");

        getRoomList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_room;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    /**
     * 把设备移动到指定的房间，并且通知前一个activity改变
     *
     * @param index 指定房间的索引
     */
    public void moveDeviceToRoom(final int index) {
        showShowDialog(2, null);

        // index must be a position in mRoomList, the same value each row received from
        // setRoomView.
        Room room = mRoomList.get(index);

        List<String> deviceIdList = new ArrayList<>();
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device device = mDeviceList.get(i);
            // Hosts (type plus subtype "7F00") are sent by machineId, all others by deviceId.
            if ((device.getDeviceType()+ device.getDeviceSubType()).equals("7F00")){
                deviceIdList.add(device.getMachineId());
            } else {
                deviceIdList.add(device.getDeviceId());
            }
        }

        // The map holds Object values so that deviceIds serializes as a JSON array. The body
        // carries the keys id, homeId, roomName and deviceIds.
        Map<String, Object> map = new HashMap<>();
        map.put("id", room.getId());
        // MyApplication.currentHome must already be set when a move starts.
        map.put("homeId", MyApplication.currentHome.getHomeId());
        map.put("roomName", room.getRoomName());
        map.put("deviceIds", deviceIdList);
        String data = new Gson().toJson(map);
        GSTask gsTask = new GSTask();
        gsTask.putHttpRequest(this, "https://api.smarthome.example/home-api/room", data, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();

                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();

                showDialogRunInUi("设置失败", index);
            }
        });
    }

    private void getRoomList() {
        ServerDataDao serverDataDao = new ServerDataDao(this);
        String json = serverDataDao.getDataByUrlName("roomListData");
        // The stored JSON must be an object with a "roomItemDtos" array. Each entry must have
        // "id", "roomName", "deviceNum" and a "roomDeviceItemDto" array.
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        // The list is cleared before parsing, so a second call does not duplicate rooms.
        mRoomList.clear();
        JsonArray jsonArray = jsonObject.get("roomItemDtos").getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObjectItem = jsonArray.get(i).getAsJsonObject();
            String id = jsonObjectItem.get("id").getAsString();
            String roomName = jsonObjectItem.get("roomName").getAsString();
            // The device count is taken as stored, not derived from the size of the device array.
            long deviceNum = jsonObjectItem.get("deviceNum").getAsLong();

            JsonArray roomDeviceItemDto = jsonObjectItem.get("roomDeviceItemDto").getAsJsonArray();
            List<Device> deviceList = dealDeviceData(roomDeviceItemDto);

            Room room = new Room();
            room.setId(id);
            room.setRoomName(roomName);
            room.setDeviceNum(deviceNum);
            room.setDeviceList(deviceList);

            mRoomList.add(room);
        }

        // Views are rebuilt only after every room has parsed. A malformed entry throws before any
        // view changes.
        setRoomView();
    }

    private void setRoomView() {
        mItemContain_ll.removeAllViews();//先把所有的子view去掉
        mDeviceRoomItemList.clear();
        for (int i = 0; i < mRoomList.size(); i++) {
            DeviceRoomItem deviceRoomItem = new DeviceRoomItem(DeviceRoomActivity.this);
            deviceRoomItem.setDeviceRoomItem(DeviceRoomActivity.this, mRoomList.get(i), i);
            mItemContain_ll.addView(deviceRoomItem);
            mDeviceRoomItemList.add(deviceRoomItem);
        }
    }

    /**
     * Builds a Device from each entry. "deviceType" and "deviceSubType" are required strings. The
     * other five members must exist but may be JSON null, in which case the setter is skipped and
     * the Device keeps its default for that field.
     */
    private List<Device> dealDeviceData(JsonArray jsonArray) {
        List<Device> deviceList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            Device device = new Device();
            device.setDeviceType(jsonObject.get("deviceType").getAsString());
            device.setDeviceSubType(jsonObject.get("deviceSubType").getAsString());
            if (!jsonObject.get("machineId").isJsonNull()) {
                device.setMachineId(jsonObject.get("machineId").getAsString());
            }
            if (!jsonObject.get("deviceId").isJsonNull()) {
                device.setDeviceId(jsonObject.get("deviceId").getAsString());
            }
            if (!jsonObject.get("deviceCode").isJsonNull()) {
                device.setDeviceCode(jsonObject.get("deviceCode").getAsString());
            }
            if (!jsonObject.get("deviceName").isJsonNull()) {
                device.setName(jsonObject.get("deviceName").getAsString());
            }
            if (!jsonObject.get("physicalId").isJsonNull()) {
                device.setPhysicalId(jsonObject.get("physicalId").getAsString());
            }

            deviceList.add(device);
        }

        return deviceList;
    }

    private void showDialogRunInUi(final String message, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The row at the failed index is told first, then the message dialog is shown, all
                // on the UI thread.
                mDeviceRoomItemList.get(index).onSelectedFailure();
                showShowDialog(1, message);
            }
        });
    }

    private void showShowDialog(int status, String message) {
        // One ShowDialog is created on first use and reused for the progress and failure states.
        if (showDialog == null) {
            showDialog = new ShowDialog(DeviceRoomActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(status, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
