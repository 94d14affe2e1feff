/*
 * Manages the rooms of one home. On each resume it fetches the rooms with a GSTask GET, parses
 * rooms and their devices, and on the UI thread replaces mRoomList, rebuilds one RoomManagerItem
 * per room and reapplies the mode. isEditMode drives the title icons, the edit and delete buttons
 * and each item's edit state through changeMode. Deletion runs from the delete button to a bottom
 * confirmation dialog and then a DELETE request for the selected ids. Rooms are then removed
 * locally and edit mode ends. Item positions must match mRoomList positions.
 */
package com.caldelio.littlebabysitter.ui.room;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.RoomManagerItem;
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

public class RoomManagerActivity extends BaseActivity {

    private TitleBar mTitle_tb;

    private View mNoRoomContain_ll; // 无房间视图
    private View mHasRoomContain_rl; // 有房间视图

    private LinearLayout mItemContain_ll; // 房间Item容器
    private View mEditContain_ll; // 编辑按钮容器
    private View mDeleteContain_ll; // 删除按钮容器

    private Home mHome;
    /**
     * Its contents are replaced on each successful load; it is passed as "roomListData" to the add
     * and edit screens.
     */
    private ArrayList<Room> mRoomList = new ArrayList<>(); // 房间数据list

    private boolean isEditMode; // 当前状态是否编辑状态 true 是，false否

    /**
     * One item per room, in mRoomList order; dealDeleteRoomData resolves selections by this
     * positional match.
     */
    private List<RoomManagerItem> mRoomManagerItemList = new ArrayList<>();


    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.room_manager_title_tb);

        mTitle_tb.getTitle().setText("房间管理");

        mNoRoomContain_ll = findViewById(R.id.room_manager_no_room_contain_ll);

        mHasRoomContain_rl = findViewById(R.id.room_manager_has_room_contain_rl);

        mItemContain_ll = findViewById(R.id.room_manager_has_room_item_contain_ll);

        mEditContain_ll = findViewById(R.id.room_manager_has_room_edit_contain_ll);

        mDeleteContain_ll = findViewById(R.id.room_manager_has_room_delete_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);

        mTitle_tb.getRightContain().setOnClickListener(this);

        findViewById(R.id.room_manager_no_room_add_contain_ll).setOnClickListener(this);

        mEditContain_ll.setOnClickListener(this);

        mDeleteContain_ll.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mHome = intent.getParcelableExtra("home");

        // Starts in normal mode; mRoomList is still empty here, so setShowView shows the no-room
        // view until the first load from onResume completes.
        isEditMode = false;
        changeMode();

        setShowView();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from AddRoomActivity or
        // SetRoomActivity, which are started without waiting for a result.
        getRoomListFromService();
    }


    public void getRoomListFromService() {
        GSTask gsTask = new GSTask();
        // mHome must be non-null here, since its home id becomes the last path segment.
        String url = "https://api.smarthome.example/home-api/room/" + mHome.getHomeId();

        gsTask.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject responseJson) {
                // Only the "data" object is read; a response without it makes get return null and
                // the chained call throws.
                JsonObject dataJson = responseJson.get("data").getAsJsonObject();
                dealRoomAndDeviceData(dataJson);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void dealRoomAndDeviceData(JsonObject dataJson) {
        // The rooms are parsed into a new list that replaces the list's content on the UI thread,
        // so repeated resumes rebuild it instead of appending duplicates.
        List<Room> roomList = new ArrayList<>();

        // Each room object needs id, roomName, deviceNum and roomDeviceItemDto; an absent key
        // makes get return null and the chained call throws.
        JsonArray roomItemDtos = dataJson.get("roomItemDtos").getAsJsonArray();

        for (int i = 0; i < roomItemDtos.size(); i++) {
            JsonObject roomJson = roomItemDtos.get(i).getAsJsonObject();

            String roomId = roomJson.get("id").getAsString();
            String roomName = roomJson.get("roomName").getAsString();
            long deviceNum = roomJson.get("deviceNum").getAsLong();

            // 处理设备信息，将设备添加到对应房间
            JsonArray deviceItemDtos = roomJson.get("roomDeviceItemDto").getAsJsonArray();
            List<Device> deviceList = dealDeviceData(deviceItemDtos);

            Room room = new Room();
            room.setId(roomId);
            room.setRoomName(roomName);
            room.setDeviceNum(deviceNum);
            room.setDeviceList(deviceList);

            roomList.add(room);
        }

        // 回到主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRoomList.clear();
                mRoomList.addAll(roomList);
                setShowView();
                // The new items take the current mode, edit mode included.
                changeMode();
            }
        });
    }

    private List<Device> dealDeviceData(JsonArray deviceItemDtos) {
        List<Device> deviceList = new ArrayList<>();

        for (int i = 0; i < deviceItemDtos.size(); i++) {
            JsonObject deviceJson = deviceItemDtos.get(i).getAsJsonObject();

            Device device = new Device();

            // deviceType and deviceSubType are read unconditionally, so both must be present and
            // non-null.
            device.setDeviceType(deviceJson.get("deviceType").getAsString());
            device.setDeviceSubType(deviceJson.get("deviceSubType").getAsString());

            // The other five fields may be JSON null and are then left unset, but the keys must
            // exist, because get returns null for an absent key and isJsonNull would then throw.
            if (!deviceJson.get("machineId").isJsonNull()) {
                device.setMachineId(deviceJson.get("machineId").getAsString());
            }

            if (!deviceJson.get("deviceId").isJsonNull()) {
                device.setDeviceId(deviceJson.get("deviceId").getAsString());
            }

            if (!deviceJson.get("deviceCode").isJsonNull()) {
                device.setDeviceCode(deviceJson.get("deviceCode").getAsString());
            }

            if (!deviceJson.get("deviceName").isJsonNull()) {
                device.setName(deviceJson.get("deviceName").getAsString());
            }

            if (!deviceJson.get("physicalId").isJsonNull()) {
                device.setPhysicalId(deviceJson.get("physicalId").getAsString());
            }

            // 添加到对应的设备list中
            deviceList.add(device);
        }

        return deviceList;
    }


    // 设置显示状态(无房间或有房间)
    private void setShowView() {
        // With no rooms only visibility changes; the item views are rebuilt only when at least one
        // room exists.
        if (mRoomList.size() == 0) {
            // 无房间状态
            mNoRoomContain_ll.setVisibility(View.VISIBLE);
            mHasRoomContain_rl.setVisibility(View.GONE);
        } else {
            // 有房间状态
            mNoRoomContain_ll.setVisibility(View.GONE);
            mHasRoomContain_rl.setVisibility(View.VISIBLE);

            setItemView();
        }
    }


    private void setItemView() {
        // Views and the item list are cleared together and refilled in mRoomList order, so
        // position i in both refers to the same room.
        mItemContain_ll.removeAllViews();

        mRoomManagerItemList.clear();

        for (int i = 0; i < mRoomList.size(); i++) {
            RoomManagerItem roomManagerItem = new RoomManagerItem(this);
            roomManagerItem.setRoomManagerItem(this, mRoomList.get(i), i);

            mItemContain_ll.addView(roomManagerItem);

            mRoomManagerItemList.add(roomManagerItem);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_manager;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Left title button: in edit mode it only leaves edit mode; otherwise it closes the
            // screen.
            case R.id.title_bar_left_fl:
                if (isEditMode) {
                    isEditMode = false;
                    changeMode();
                } else {
                    finish();
                }
                break;
            case R.id.title_bar_right_fl:
                // Right title button: selects all items in edit mode, opens the add screen
                // otherwise.
                if (isEditMode) {
                    setItemsAllSelect();
                } else {
                    startAddRoomActivity();
                }
                break;

            case R.id.room_manager_no_room_add_contain_ll:
                startAddRoomActivity();
                break;

            case R.id.room_manager_has_room_edit_contain_ll:
                isEditMode = true;
                changeMode();
                break;

            case R.id.room_manager_has_room_delete_contain_ll:
                showDialog();
                break;
            // The confirmation dialog's buttons use this activity as their listener, so their
            // clicks arrive here; the dialog is closed before deletion starts.
            case R.id.dialog_be_sure:
                dialogDismiss();

                dealDeleteRoomData();
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
        }
    }

    private void startAddRoomActivity() {
        Intent intent = new Intent(this, AddRoomActivity.class);
        intent.putExtra("homeId", mHome.getHomeId());
        intent.putExtra("roomListData", mRoomList);

        // Started without a result; the list refreshes through onResume when this screen comes
        // back.
        startActivity(intent);
    }


    private void dealDeleteRoomData() {
        // 遍历选中房间的checkbox，删除选中房间
        List<Room> roomListToDelete = new ArrayList<>();

        for (int i = 0; i < mRoomManagerItemList.size(); i++) {
            // Position i of the item list maps to position i of mRoomList; for example, items 0
            // and 2 selected in a three-room list collect the first and third rooms.
            if (mRoomManagerItemList.get(i).getCheckView().isSelected()) {
                roomListToDelete.add(mRoomList.get(i));
            }
        }

        if (roomListToDelete.size() == 0) {
            // 没有删除，退出编辑模式
            isEditMode = false;
            changeMode();

        } else {
            toDeleteRooms(roomListToDelete);
        }
    }

    private void toDeleteRooms(final List<Room> roomListToDelete) {
        // The type 2 dialog stays up while the request runs, and both callbacks dismiss it.
        showShowDialog(2, null);

        // 请求删除数据
        final List<String> roomIdList = new ArrayList<>();
        for (int i = 0; i < roomListToDelete.size(); i++) {
            roomIdList.add(roomListToDelete.get(i).getId());
        }

        Map<String, Object> map = new HashMap<>();
        map.put("roomIds", roomIdList);

        // The body is one object, for example ids r1 and r2 give {"roomIds":["r1","r2"]}.
        String jsonStr = new Gson().toJson(map);

        GSTask gsTask = new GSTask();
        String url = "https://api.smarthome.example/home-api/room";

        gsTask.deleteHttpRequest(this, url, jsonStr, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject responseJson) {
                dismissShowDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // removeAll removes the same Room objects that were collected from
                        // mRoomList. The views are then rebuilt, and deleting every room switches
                        // to the no-room view.
                        mRoomList.removeAll(roomListToDelete);
                        setShowView();

                        isEditMode = false;
                        changeMode();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // 删除房间 数据请求失败 提示用户
                dismissShowDialog();
                showDialogRunInUi("删除失败");
            }
        });
    }


    // 在UI线程中弹出dialog
    private void showDialogRunInUi(final String str) {
        // Wrapping in runOnUiThread lets the failure callback show the message dialog on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, str);
            }
        });
    }

    private ShowDialog showDialog;

    private void showShowDialog(int type, String childStr) {
        // One ShowDialog is created lazily and reused, both as type 2 during deletion and as type
        // 1 for the failure message.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }

        showDialog.setShowDialog(type, childStr);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    private void setItemsAllSelect() {
        for (int i = 0; i < mRoomManagerItemList.size(); i++) {
            // Select-all only sets every check view to selected; pressing it again does not clear
            // them.
            mRoomManagerItemList.get(i).getCheckView().setSelected(true);
        }
    }

    // 根据 isEditMode 改变状态
    private void changeMode() {
        // Every item gets edit state 2 in edit mode and 1 in normal mode; this also runs after
        // each reload, so new items match the current mode.
        if (isEditMode) {
            // 编辑模式
            mTitle_tb.getLeftImageView().setImageResource(R.mipmap.icon_black_wrong);
            mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_all_select);

            mEditContain_ll.setVisibility(View.GONE);
            mDeleteContain_ll.setVisibility(View.VISIBLE);

            for (int i = 0; i < mRoomManagerItemList.size(); i++) {
                mRoomManagerItemList.get(i).setEditState(2);
            }
        } else {
            // 正常模式
            mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
            mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_add_orange_bg);

            mEditContain_ll.setVisibility(View.VISIBLE);
            mDeleteContain_ll.setVisibility(View.GONE);

            for (int i = 0; i < mRoomManagerItemList.size(); i++) {
                mRoomManagerItemList.get(i).setEditState(1);
            }
        }
    }

    // 点击房间Item
    public void startEditRoomActivity(int currentIndex) {
        Intent intent = new Intent(this, SetRoomActivity.class);
        intent.putExtra("flag", 2);
        // currentIndex must be a valid position in mRoomList; flag 2 tells SetRoomActivity to edit
        // the passed room.
        intent.putExtra("room", mRoomList.get(currentIndex));
        intent.putExtra("roomListData", mRoomList);
        intent.putExtra("homeId", mHome.getHomeId());

        startActivity(intent);
    }

    /**
     * 删除确认对话框
     */
    private Dialog dialog;

    private void showDialog() {
        // A new Dialog is inflated on every call, and the field keeps only the latest one for
        // dialogDismiss.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);

        TextView title = dialogView.findViewById(R.id.dialog_title);
        TextView cancel = dialogView.findViewById(R.id.dialog_cancel);
        TextView beSure = dialogView.findViewById(R.id.dialog_be_sure);

        title.setText("删除房间后，原房间内的设备将被移入默认房间，是否确认删除");
        cancel.setText("返回");
        beSure.setText("删除");

        cancel.setOnClickListener(this);
        beSure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(dialogView);

        dialog.setCanceledOnTouchOutside(true); // 点击外部消失

        dialog.setCancelable(true);  // 点击返回键消失

        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 弹框位置
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the confirmation dialog if one exists, so it does not outlive the activity.
        dialogDismiss();
    }
}
