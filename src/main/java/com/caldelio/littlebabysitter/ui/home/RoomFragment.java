/*
 * Loads the current home's rooms from the server and shows them as room cards or as an empty
 * state. getRoomListFromService is the public entry point. On success it caches the raw "data"
 * object in the local database under "roomListData". It then parses that object into Room objects,
 * each holding its Device list, and on the UI thread swaps them into mRoomList and rebuilds the
 * views. initViews must run before any refresh is drawn, because setShowView uses the view fields
 * it assigns. Clicks open the add-room screen, which gets the current list, or the screen for
 * devices with no room.
 */
package com.caldelio.littlebabysitter.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseFragment;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.DeviceWithNoRoomActivity;
import com.caldelio.littlebabysitter.ui.room.AddRoomActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.HomeRoomLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RoomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The first two containers are switched between VISIBLE and GONE by setShowView, so at most
     * one of them shows at a time.
     */
    private View mNoRoomContain_ll;
    private View mHasRoomContain_ll;
    private View mNumNoRoomContain_rl;
    private TextView mNumNoRoom_tv;
    private LinearLayout mRoomContain_ll;

    /**
     * Count of devices with no room, taken from the "unassigned" key; the UI only shows it when at
     * least one room exists.
     */
    private int mNumNoRoom;
    /**
     * Created once and only refilled in place, so references taken through getRoomList stay valid
     * across refreshes.
     */
    private ArrayList<Room> mRoomList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    protected void initDates() {

    }

    @Override
    protected void initViews() {
        mNoRoomContain_ll = root.findViewById(R.id.f_room_no_room_contain_ll);
        mHasRoomContain_ll = root.findViewById(R.id.f_room_has_room_contain_ll);
        mNumNoRoomContain_rl = root.findViewById(R.id.f_room_has_room_device_with_no_room_contain_rl);
        mNumNoRoom_tv = root.findViewById(R.id.f_room_has_room_device_with_no_room_num_tv);
        mRoomContain_ll = root.findViewById(R.id.f_room_has_room_room_contain_ll);
    }

    @Override
    protected void initEvents() {
        root.findViewById(R.id.f_room_no_room_add_room_contain_ll).setOnClickListener(this);
        mNumNoRoomContain_rl.setOnClickListener(this);
    }

    /**
     * 查询房间和设备的列表数据
     */
    public void getRoomListFromService() {
        // Skips the request when the fragment has no context; the request path ends with the id of
        // MyApplication.currentHome.
        if (getContext() == null) return;
        GSTask task = new GSTask();
        task.getHttpRequest(getContext(), "https://api.smarthome.example/api/room/" + MyApplication.currentHome.getHomeId(),
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // If the activity is gone, the response is dropped: nothing is cached or
                        // drawn.
                        if (getActivity() == null) return;
                        //获取数据成功 将此数据保存到本地数据库中 数据名字为 roomListData
                        String dataString = jsonObject.get("data").getAsJsonObject().toString();
                        ServerDataDao serverDataDao = new ServerDataDao(getActivity());
                        ServerData serverData = new ServerData();
                        serverData.setUrlName("roomListData");
                        serverData.setData(dataString);
                        // Stored by name, so the cache for "roomListData" always holds the data
                        // object from the last successful response.
                        serverDataDao.updateDataByUrlName(serverData);
                        dealRoomAndDeviceData(jsonObject.get("data").getAsJsonObject());
                    }

                    @Override
                    public void onFailure(String failMeg) {

                    }
                });
    }

    /*
        设备和房间的数据处理方法
     */
    private void dealRoomAndDeviceData(JsonObject data) {
        // The rooms are parsed here and replace the list's content on the UI thread, so after that
        // it holds only the rooms of the latest response. getRoomList hands out this same
        // instance, so holders of it see the change.
        List<Room> roomList = new ArrayList<>();
        // "unassigned", "roomItemDtos" and each room's id, roomName, deviceNum and
        // roomDeviceItemDto keys are read without null checks.
        mNumNoRoom = data.get("unassigned").getAsInt();
        JsonArray jsonArray = data.get("roomItemDtos").getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            String id = jsonObject.get("id").getAsString();
            String roomName = jsonObject.get("roomName").getAsString();
            long deviceNum = jsonObject.get("deviceNum").getAsLong();
            // Each room's device array is turned into Device objects by dealDeviceData before the
            // Room is built.
            List<Device> deviceList = dealDeviceData(jsonObject.get("roomDeviceItemDto").getAsJsonArray());

            Room room = new Room();
            room.setId(id);
            room.setRoomName(roomName);
            room.setDeviceNum(deviceNum);
            room.setDeviceList(deviceList);

            roomList.add(room);
        }
        // Parsing happens on the callback's thread, but the list and views are touched only inside
        // this posted UI-thread runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRoomList.clear();
                mRoomList.addAll(roomList);
                setShowView();
            }
        });
    }

    /*
        根据数据，设置页面的显示
     */
    private void setShowView() {
        // With no rooms, only the empty layout is switched on; the unassigned row and room cards
        // are left as they were, hidden inside the GONE container.
        if (mRoomList.size() == 0) {
            //没有房间显示：
            mNoRoomContain_ll.setVisibility(View.VISIBLE);
            mHasRoomContain_ll.setVisibility(View.GONE);
        } else {
            //有房间显示：
            mNoRoomContain_ll.setVisibility(View.GONE);
            mHasRoomContain_ll.setVisibility(View.VISIBLE);

            //显示未分配房间的设备个数
            if (mNumNoRoom == 0) {
                mNumNoRoomContain_rl.setVisibility(View.GONE);
            } else {
                mNumNoRoomContain_rl.setVisibility(View.VISIBLE);
                mNumNoRoom_tv.setText("您还有" + mNumNoRoom + "个设备未分配房间");
            }

            //移除之前所有的view,添加全部的 房间+设备的组合页面
            mRoomContain_ll.removeAllViews();
            for (int i = 0; i < mRoomList.size(); i++) {
                HomeRoomLayout layout = new HomeRoomLayout(getActivity());
                layout.setHomeRoomLayout(mRoomList.get(i));
                mRoomContain_ll.addView(layout);
            }
        }
    }

    /*
        处理每个房间拥有的设备的集合的数据
     */
    private List<Device> dealDeviceData(JsonArray array) {
        // deviceType and deviceSubType are read unconditionally, while the five fields below are
        // set only when their JSON value is not null, leaving the Device's own default otherwise.
        List<Device> deviceList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject device = array.get(i).getAsJsonObject();
            Device device1 = new Device();
            device1.setDeviceType(device.get("deviceType").getAsString());
            device1.setDeviceSubType(device.get("deviceSubType").getAsString());
            if (!device.get("machineId").isJsonNull()) {
                device1.setMachineId(device.get("machineId").getAsString());
            }
            if (!device.get("deviceId").isJsonNull()) {
                device1.setDeviceId(device.get("deviceId").getAsString());
            }
            if (!device.get("deviceCode").isJsonNull()) {
                device1.setDeviceCode(device.get("deviceCode").getAsString());
            }
            if (!device.get("deviceName").isJsonNull()) {
                device1.setName(device.get("deviceName").getAsString());
            }
            if (!device.get("physicalId").isJsonNull()) {
                device1.setPhysicalId(device.get("physicalId").getAsString());
            }
            deviceList.add(device1);
        }
        return deviceList;
    }

    /**
     * 获取当前的房间集合数据
     */
    public ArrayList<Room> getRoomList() {
        // Returns the live list rather than a copy, so it is empty until the first response has
        // been applied and changes with each later refresh.
        return mRoomList;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f_room_no_room_add_room_contain_ll:
                //添加房间按钮被点击，跳转页面，传递此时的房间集合数据
                Intent roomAndSceneIntent = new Intent(getActivity(), AddRoomActivity.class);
                // Hands over the list as it stands now, which may still be empty if no refresh has
                // finished.
                roomAndSceneIntent.putExtra("roomListData", mRoomList);
                startActivity(roomAndSceneIntent);
                break;
            case R.id.f_room_has_room_device_with_no_room_contain_rl:
                //有房间时的 未分组的设备信息被点击，跳转分房页面，进行设备的点击分配。
                startActivity(new Intent(getContext(), DeviceWithNoRoomActivity.class));
                break;
        }
    }
}
