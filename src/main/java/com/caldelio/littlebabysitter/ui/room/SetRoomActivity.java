/*
 * Lets the user add a room, edit a room, or add devices to a named room, chosen by the integer
 * "flag" extra (1, 2 or 3), and saves the result to the server. initDates reads the intent, then
 * getDeviceDataFromService fetches every device and hands the list to toDealData on the UI thread.
 * toDealData counts the devices already in a room with the current name and builds one selectable
 * row per device. On save, saveRoom maps the selected rows back to devices by position, turns them
 * into ids, and sends a POST (modes 1 and 3) or a PUT (mode 2). On success it returns result code
 * 1.
 */
package com.caldelio.littlebabysitter.ui.room;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.RoomDeviceItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetRoomActivity extends BaseActivity {

    // 标记：本界面作用为：1：添加房间 2：修改房间 3：在房间里添加设备
    private int mFlag;
    /**
     * Optional. When it is empty, the device query carries no homeId filter and saves fall back to
     * MyApplication.currentHome's id.
     */
    private String mHomeId;

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;
    private TextView mRoomName_tv;
    private TextView mDeviceNum_tv;
    private LinearLayout mContain_ll;
    private ShowDialog showDialog;
    private EditDialogWithTitle editDialogWithTitle;

    /**
     * Existing rooms from the intent. They are used only by the duplicate-name check, so this must
     * be non-null once mRoomName is non-empty.
     */
    private ArrayList<Room> mRoomList;
    /**
     * Set only in mode 2. Its name is the starting name and its id is sent in the PUT body.
     */
    private Room mRoom;
    private String mRoomName;
    private int mDeviceNum;
    /**
     * Every device returned by the server. Row i of mItemList shows device i of this list.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    /**
     * Devices whose roomName equals mRoomName, filled only when that name matches an existing
     * room. In mode 2 this becomes the room's original members.
     */
    private List<Device> mRoomDeviceList = new ArrayList<Device>();
    private List<RoomDeviceItem> mItemList = new ArrayList<RoomDeviceItem>();

    // 房间名称是否与原有重
    private boolean isSameName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_room;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.set_room_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.icon_black_wrong);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);

        mRoomName_tv = findViewById(R.id.set_room_room_name_tv);
        mDeviceNum_tv = findViewById(R.id.set_room_device_num_tv);
        mContain_ll = findViewById(R.id.add_room_room_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.set_room_room_name_contain_rl).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // Mode 1 starts with no name, so no devices are counted until the user enters one. Any
        // other flag value, including the default 0, sets no title but still loads devices.
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        mHomeId = intent.getStringExtra("homeId");
        mRoomList = intent.getParcelableArrayListExtra("roomListData");
        if (mFlag == 1) {
            mTitle_tv.setText("添加房间");
        } else if (mFlag == 2) {
            mTitle_tv.setText("编辑房间");
            mRoom = intent.getParcelableExtra("room");
            mRoomName = mRoom.getRoomName();
            mRoomName_tv.setText(mRoom.getRoomName());
        } else if (mFlag == 3) {
            mTitle_tv.setText("添加房间");
            mRoomName = intent.getStringExtra("roomName");
            mRoomName_tv.setText(mRoomName);
        }
        getDeviceDataFromService();
    }

    private void getDeviceDataFromService() {
        // A token is requested first when none is held; the request below is sent right after.
        if (MyApplication.token == null) {
            CommonUtil.getToken(this);
        }
        // 得到所有设备
        String url = "";
        // With a homeId the list is limited to that home, otherwise the unfiltered list URL is
        // used.
        if (mHomeId != null && !mHomeId.equals("")) {
            url = "https://api.smarthome.example/app-api/device/home/list/A?homeId=" + mHomeId;
        } else {
            url = "https://api.smarthome.example/app-api/device/home/list/A";
        }
        GSTask task = new GSTask();
        task.getHttpRequest(this, url, new GSTask.IHttpCallback() {

            @Override
            public void onSuccess(JsonObject result) {
                // The "data" member must be a JSON array of devices. Gson needs the TypeToken to
                // build a List<Device> rather than raw maps.
                String data = result.get("data").getAsJsonArray().toString();
                Gson gson = new Gson();
                List<Device> deviceList = gson.fromJson(data, new TypeToken<List<Device>>() {
                }.getType());

                // Clearing first means a repeated load replaces the list instead of appending
                // duplicates.
                mDeviceList.clear();
                mDeviceList.addAll(deviceList);
                // Views are touched only on the main thread, so the row rebuild is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toDealData();
                    }
                });
            }

            @Override
            public void onFailure(String errInfo) {
                showDialogRunInUi("请求存在异常");
            }
        });
    }

    private void toDealData() {
        mRoomDeviceList.clear();
        // All three results are reset first because this runs again each time setRoomName changes
        // the name in modes 1 and 3.
        mDeviceNum = 0;
        isSameName = false;
        // Example: the name "Kitchen" matches a room in mRoomList and two fetched devices have
        // roomName "Kitchen", so mDeviceNum becomes 2 and both go into mRoomDeviceList. A new name
        // matches nothing and leaves the count at 0.
        if (mRoomName != null && !mRoomName.equals("")) {
            checkIsSameName();
            // 如果有相同名称的房间，统计该房间里的设备
            if (isSameName) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).getRoomName() != null && (mDeviceList.get(i).getRoomName().equals(mRoomName))) {
                        mDeviceNum++;
                        mRoomDeviceList.add(mDeviceList.get(i));
                    }
                }
            }
        }

        mDeviceNum_tv.setText("已选中" + mDeviceNum + "个设备");
        setRoomDeviceView();
    }

    /**
     * Needs mRoomName and mRoomList to be non-null. mRoom stays the edited room, so saveRoom can
     * tell its own name from another room's. isSameName is only ever set here, never cleared, so
     * callers must reset it before calling.
     */
    private void checkIsSameName() {
        // 检测是否有重名
        for (int i = 0; i < mRoomList.size(); i++) {
            if (mRoomName.equals(mRoomList.get(i).getRoomName())) {
                isSameName = true;
                break;
            }
        }
    }

    /**
     * Builds one item per device, in mDeviceList order. Index i of mItemList must match index i of
     * mDeviceList, because saveRoom maps selections back by position. Only the first item gets
     * false as its last argument.
     */
    private void setRoomDeviceView() {
        // Both the views and mItemList are cleared so that a reload keeps row indexes aligned with
        // mDeviceList.
        mContain_ll.removeAllViews();
        mItemList.clear();
        for (int i = 0; i < mDeviceList.size(); i++) {
            RoomDeviceItem item = new RoomDeviceItem(this);
            if (i == 0) {
                item.setRoomDeviceItem(mDeviceList.get(i), mRoomName, false);
            } else {
                item.setRoomDeviceItem(mDeviceList.get(i), mRoomName, true);
            }
            mContain_ll.addView(item);
            mItemList.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左侧取消
            case R.id.title_bar_left_fl:
                finish();
                break;
            // 右侧保存
            case R.id.title_bar_right_fl:
                saveRoom();
                break;

            case R.id.set_room_room_name_contain_rl:
                // The name dialog opens prefilled with the current name and receives this
                // activity.
                editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, this, 10, mRoomName);
                editDialogWithTitle.show();
                break;
        }
    }

    /**
     * Runs on save. Modes 1 and 3 stop with a message when the name matches an existing room;
     * isSameName was set by the last toDealData.
     */
    private void saveRoom() {
        // Modes 1 and 3 rely on the isSameName left by toDealData, which setRoomName reruns after
        // each name change.
        if (mFlag == 1 || mFlag == 3) {
            if (isSameName) {
                showShowDialog(1, "房间名已存在");
                return;
            }
        } else if (mFlag == 2) {
            // Mode 2 recomputes the check here because setRoomName does not rerun toDealData in
            // that mode. Keeping the room's own unchanged name passes the check.
            isSameName = false;
            checkIsSameName();
            if (isSameName) {
                if (!mRoomName.equals(mRoom.getRoomName())) {
                    return;
                }
            }
        }

        // 添加的所有设备添加到选中设备列表里
        List<Device> selectDevices = new ArrayList<Device>();
        // Selection is read by position, so index i of mItemList maps to index i of mDeviceList.
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).getSelectState()) {
                selectDevices.add(mDeviceList.get(i));
            }
        }
        List<String> addDeviceIdList = getDeviceIdList(selectDevices);
        if (mFlag == 1 || mFlag == 3) {
            moveDeviceAndAddRoom(addDeviceIdList);//添加房间
        } else if (mFlag == 2) {
            // Both lists hold the same Device instances from mDeviceList, so removeAll strips the
            // still-selected ones. Example: the room held A and B, and the user keeps B and adds
            // C. Then deviceIds is [B, C] and noDeviceIds is [A].
            mRoomDeviceList.removeAll(selectDevices);//被移除的设备
            List<String> movedDeviceIdList = getDeviceIdList(mRoomDeviceList);//得到筛选后的设备id
            moveDeviceToRoom(addDeviceIdList, movedDeviceIdList);//编辑房间
        }
    }

    private List<String> getDeviceIdList(List<Device> devices) {
        List<String> deviceIdList = new ArrayList<String>();
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            // Type and subtype are joined as strings. A device whose pair joins to "7F00" is
            // identified by its machine id instead of its device id.
            if ((d.getDeviceType() + d.getDeviceSubType()).equals("7F00")) {
                // 机身
                deviceIdList.add(d.getMachineId());
            } else {
                deviceIdList.add(d.getDeviceId());
            }
        }
        return deviceIdList;
    }

    /**
     * Updates the stored name and label. In modes 1 and 3 it recomputes the duplicate flag, the
     * device count and the rows; mode 2 keeps the data loaded at start.
     */
    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
        mRoomName_tv.setText(roomName);
        if (mFlag == 1 || mFlag == 3) {
            toDealData();
        }
    }

    // 添加房间
    private void moveDeviceAndAddRoom(List<String> moveDeviceIds) {
        // A type 2 dialog with no message stays up while the request runs and is dismissed in both
        // callbacks.
        showShowDialog(2, null);

        // The body is JSON with homeId, roomName and deviceIds, where deviceIds may be an empty
        // list.
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        if (mHomeId != null && !mHomeId.equals("")) {
            sendData.put("homeId", mHomeId);
        } else {
            sendData.put("homeId", MyApplication.currentHome.getHomeId());
        }
        sendData.put("roomName", mRoomName);
        sendData.put("deviceIds", moveDeviceIds);
        Gson gson = new Gson();
        String json = gson.toJson(sendData);

        GSTask task = new GSTask();
        task.postHttpRequest(this, "https://api.smarthome.example/app-api/room", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                // 通知修改房间列表
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                dismissShowDialog();
                showDialogRunInUi("设置失败");
            }
        });
    }

    // 移动设备到房间
    private void moveDeviceToRoom(List<String> moveDeviceIds, List<String> moveRoomDeviceIds) {
        showShowDialog(2, null);
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        // The PUT identifies the room by mRoom's id. It adds deviceIds to the room and takes
        // noDeviceIds out of it.
        sendData.put("id", mRoom.getId());
        if (mHomeId != null && !mHomeId.equals("")) {
            sendData.put("homeId", mHomeId);
        } else {
            sendData.put("homeId", MyApplication.currentHome.getHomeId());
        }
        sendData.put("roomName", mRoomName);
        sendData.put("deviceIds", moveDeviceIds);
        sendData.put("noDeviceIds", moveRoomDeviceIds);
        Gson gson = new Gson();
        String json = gson.toJson(sendData);

        GSTask task = new GSTask();
        task.putHttpRequest(this, "https://api.smarthome.example/app-api/room", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                // 通知修改房间列表
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                dismissShowDialog();
                showDialogRunInUi("设置失败");
            }
        });
    }

    /**
     * Callbacks can arrive off the main thread, so the type 1 message dialog is posted to it.
     */
    private void showDialogRunInUi(final String reminder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, reminder);
            }
        });
    }

    //***************************处理提示框*************************//
    //显示自定义提示框
    private void showShowDialog(int type, String message) {
        // A single dialog is created lazily and reused for both loading and messages.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, message);
        showDialog.show();
    }


    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
