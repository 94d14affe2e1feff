/*
 * Lets the user move a host or a device into one of the home's rooms, using a room list fetched
 * from the server. initDates reads the "way" and "device" extras and starts the fetch. showItem
 * then builds one DeviceLocationManagerItem per room, so mRoomList and mItemList share indexes. A
 * pick in setItemSelect highlights that row and sends a host update (way 1) or a device update
 * (way 2). On success the chosen name goes back in a "roomName" extra with result code 1 and the
 * screen closes. The row items and the add-room dialog are given this activity, so they can call
 * its public methods.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.DeviceLocationManagerItem;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLocationManagerActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private LinearLayout mRoomContain_ll;

    private List<Room> mRoomList = new ArrayList<>();
    private List<DeviceLocationManagerItem> mItemList = new ArrayList<>();

    /**
     * Index of the row recorded as the current room, or -1 for none. Only setIndexSelect changes
     * it. setItemSelect uses it to ignore a repeat pick, and a failed update uses it to restore
     * the highlight.
     */
    private int mIndexSelect = -1;
    private EditDialogWithTitle editDialogWithTitle;

    private ShowDialog showDialog;

    private Device mDevice;

    //1：更新主机的位置；2：更新设备的位置
    private int mWay;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(DeviceLocationManagerActivity.this, Color.parseColor("#fafafa"));//状态栏颜色
        mRoomContain_ll = findViewById(R.id.device_location_manager_room_contain_ll);

        mTitle_tb = findViewById(R.id.device_location_manager_title_tb);
        mTitle_tb.getTitle().setText("位置管理");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.device_location_manager_room_add_room_contain_ll).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mWay = intent.getIntExtra("way", 0);
        // The device supplies the current room name for showItem and the ids sent by both update
        // requests.
        mDevice = intent.getParcelableExtra("device");

        getRoomListFromService();
    }

    private void getRoomListFromService() {
        // Each reload (for example from addRoomName) rebuilds the list from scratch on the UI
        // thread, which reads it. If the request fails, the list stays as it was.
        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, "https://api.smarthome.example/home-api/room/list", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The response must hold a "data" array of objects, each with "roomName" and "id".
                // Rooms are parsed into a local list so that the shared list is only replaced on
                // the UI thread.
                JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                final List<Room> roomList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObjectItem = jsonArray.get(i).getAsJsonObject();
                    Room room = new Room();
                    room.setRoomName(jsonObjectItem.get("roomName").getAsString());
                    room.setId(jsonObjectItem.get("id").getAsString());

                    roomList.add(room);
                }

                // showItem adds views, so the swap and the rebuild are posted to the UI thread
                // together, and the views never run ahead of the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRoomList.clear();
                        mRoomList.addAll(roomList);
                        showItem();
                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void showItem() {
        mRoomContain_ll.removeAllViews();//先把所有的子view去掉
        mItemList.clear();
        for (int i = 0; i < mRoomList.size(); i++) {
            DeviceLocationManagerItem deviceLocationManagerItem = new DeviceLocationManagerItem(DeviceLocationManagerActivity.this);
            // The row gets its position i so it can report it back, plus the device's current room
            // name to compare against its own room.
            deviceLocationManagerItem.setDeviceLocationManagerItem(DeviceLocationManagerActivity.this, mRoomList.get(i), i, mDevice.getRoomName());
            mRoomContain_ll.addView(deviceLocationManagerItem);
            mItemList.add(deviceLocationManagerItem);
        }
    }

    /**
     * 记录当前选择的item的索引
     *
     * @param indexSelect 当前选择的item的索引
     */
    public void setIndexSelect(int indexSelect) {
        mIndexSelect = indexSelect;
    }


    /**
     * 设置被选中的item，并且更新主机或设备的房间名
     *
     * @param index 要设置选中的item的索引
     */
    public void setItemSelect(final int index) {
        // Picking the row already recorded as selected sends nothing. For example, with
        // mIndexSelect 2, a pick of 2 returns at once.
        if (index == mIndexSelect) {
            return;
        }

            //只有选中的item设为选中的背景，其余设为未选中
            for (int i = 0; i < mItemList.size(); i++) {

                if (index == i) {
                    mItemList.get(i).setItemSelected(true);
                } else {
                    mItemList.get(i).setItemSelected(false);
                }
            }

        if (mWay == 1) {
            updateHostRoomName(index);
        } else if (mWay == 2){
            updateDeviceRoomName(index);
        }
    }

    private void updateDeviceRoomName(final int index) {
        // Status 2 with no message is shown while the request runs. Failures later switch the same
        // dialog to status 1 with text.
        showShowDialog(2, null);

        Map<String, String> map = new HashMap<>();
        // A device is identified by deviceId under the key "id" and sent with PUT. A host is
        // identified by machineId and sent with POST (see updateHostRoomName).
        map.put("id", mDevice.getDeviceId());
        map.put("roomName", mRoomList.get(index).getRoomName());
        String data = new Gson().toJson(map);
        GSTask gsTask = new GSTask();
        gsTask.putHttpRequest(this, "https://api.smarthome.example/home-api/device/setting/position", data, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();

                Intent intent = new Intent();
                // The room is looked up again by the captured index when the response arrives, and
                // its name is returned to the caller.
                intent.putExtra("roomName", mRoomList.get(index).getRoomName());
                setResult(1, intent);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();

                showDialogRunInUi("设置失败");
            }
        });
    }

    /**
     * 更新主机房间名
     *
     * @param index 要更改的item的位置索引
     */
    private void updateHostRoomName(final int index) {
        showShowDialog(2, null);

        Map<String, String> map = new HashMap<>();
        // The host request body carries machineId plus the room name.
        map.put("machineId", mDevice.getMachineId());
        map.put("roomName", mRoomList.get(index).getRoomName());
        String data = new Gson().toJson(map);
        GSTask gsTask = new GSTask();
        gsTask.postHttpRequest(this, "https://api.smarthome.example/home-api/machine/update/room", data, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();

                Intent intent = new Intent();
                intent.putExtra("roomName", mRoomList.get(index).getRoomName());
                setResult(1, intent);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();

                showDialogRunInUi("设置失败");
            }
        });
    }

    /**
     * Failure callbacks reach this method, which posts the dialog and highlight changes to the UI
     * thread.
     */
    private void showDialogRunInUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, message);

                for (int i = 0; i < mItemList.size(); i++) {
                    // Restores the highlight to the last recorded row. For example, with
                    // mIndexSelect 0 and a failed pick of 3, row 0 is lit and row 3 is cleared;
                    // with -1 no row stays lit.
                    mItemList.get(i).setItemSelected(i == mIndexSelect);
                }
            }
        });
    }

    private void showShowDialog(int status, String message) {
        // One ShowDialog is created on first use and reused for progress and error states.
        if (showDialog == null) {
            showDialog = new ShowDialog(DeviceLocationManagerActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(status, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.device_location_manager_room_add_room_contain_ll:
                // Each tap builds a new add-room dialog with mode 4. The field keeps the latest
                // one so onDestroy can dismiss it.
                editDialogWithTitle = new EditDialogWithTitle(DeviceLocationManagerActivity.this, R.style.BackgroundDialogStyle, DeviceLocationManagerActivity.this, 4);
                editDialogWithTitle.show();
                break;
        }
    }

    /**
     * 查看要添加的房间名是否已经存在
     *
     * @param roomName 要添加的房间名
     * @return true:房间名已存在；false：房间名不存在
     */
    public boolean queryExist(String roomName) {
        boolean isExist = false;

        for (int i = 0; i < mRoomList.size(); i++) {
            // Matching is an exact, case-sensitive equals against the rooms loaded so far.
            // roomName must not be null, since equals is called on it.
            if (roomName.equals(mRoomList.get(i).getRoomName())) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * 添加了房间名字
     */
    public void addRoomName() {
        // Rather than appending locally, the whole list is fetched again, so the rows match the
        // server after a room is added.
        getRoomListFromService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_location_manager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Open dialogs are dismissed with the activity so none outlives its window.
        if (editDialogWithTitle != null) {
            editDialogWithTitle.dismiss();
        }

        dismissShowDialog();
    }
}
