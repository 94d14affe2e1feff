/*
 * Lets the user name a newly added device and pick or type its room, then sends both to the server
 * and moves on. The device arrives as the Parcelable "device" extra, and its type plus subtype
 * picks the icon. Room choices start with the RoomDao names, and server names are placed in front
 * when they arrive. Tapping a room in FourRoomView fills the room field. The next button is
 * selected only while both fields hold text; only then does a tap PUT the id, name and room. After
 * that, sockets close the screen and other types open KeySettingActivity.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.dao.RoomDao;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.FourRoomView;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDeviceSetNameAndRoomActivity extends BaseActivity {
    private ImageView mDeviceImage_iv;
    private EditTextWithClear deviceName_etwc;
    private EditText mDeviceName_et;
    private EditTextWithClear roomName_etwc;
    private EditText mRoomName_et;
    private FourRoomView mRoom_frv;
    private View mNext_tv;
    private Device mDevice;
    /**
     * The room name that is sent. Typing or a FourRoomView tap sets it; emptying the field does
     * not clear it, but it does deselect the next button.
     */
    private String mRoomName;
    /**
     * Shared by the local and server loads. It starts empty, getRoomData appends the local names,
     * and the server callback later changes it on the UI thread.
     */
    private List<String> mRoomList = new ArrayList<>();

    private ShowDialog showDialog;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mDeviceImage_iv = findViewById(R.id.add_device_set_name_and_room_device_image_iv);

        deviceName_etwc = findViewById(R.id.add_device_set_name_and_room_device_name_etwc);
        deviceName_etwc.setHint("请输入设备名称");
        mDeviceName_et = deviceName_etwc.getEditText();

        roomName_etwc = findViewById(R.id.add_device_set_name_and_room_room_name_etwc);
        roomName_etwc.setHint("请输入房间名称");
        mRoomName_et = roomName_etwc.getEditText();

        mRoom_frv = findViewById(R.id.add_device_set_name_and_room_room_frv);

        mNext_tv = findViewById(R.id.add_device_set_name_and_room_next_tv);
    }

    @Override
    protected void initEvents() {
        mNext_tv.setOnClickListener(this);
        deviceName_etwc.setOnTextInputListener(new EditTextWithClear.OnTextInputListener() {
            @Override
            public void hadInput() {
                // Selecting the button only when the other field also has text keeps it selected
                // just while both fields are filled. The isSelected test skips repeated calls.
                if (!mNext_tv.isSelected() && mRoomName_et.getText().toString().trim().length() != 0) {
                    mNext_tv.setSelected(true);
                }
            }

            @Override
            public void noInput() {
                mNext_tv.setSelected(false);
            }
        });

        roomName_etwc.setOnTextInputListener(new EditTextWithClear.OnTextInputListener() {
            @Override
            public void hadInput() {
                // Text typed in the field replaces any room picked earlier.
                mRoomName = mRoomName_et.getText().toString().trim();
                if (!mNext_tv.isSelected() && mDeviceName_et.getText().toString().trim().length() != 0) {
                    mNext_tv.setSelected(true);
                }
            }

            @Override
            public void noInput() {
                mNext_tv.setSelected(false);
                // Emptying the room field also clears the highlight in the room picker.
                mRoom_frv.setAllNoSelected();
            }
        });

        mRoom_frv.setOnRoomSelectedListener(new FourRoomView.OnRoomSelectedListener() {
            @Override
            public void hasSelected(String roomName) {
                mRoomName = roomName;
                mRoomName_et.setText(mRoomName);
                // Puts the cursor after the filled-in name.
                mRoomName_et.setSelection(mRoomName.length());
            }
        });
    }

    @Override
    protected void initDates() {
        mDevice = getIntent().getParcelableExtra("device");
        setDeviceImage();
        getRoomData();
    }

    private void getRoomListFromService() {
        GSTask gsTask = new GSTask();
        String url = "https://api.vendor.example/app-api/room/list";
        gsTask.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                JsonArray jsonArray = result.get("data").getAsJsonArray();
                final List<String> serverRooms = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    serverRooms.add(jsonObject.get("roomName").getAsString());
                }
                // The local names are shown already; the family's rooms go first, without duplicates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: local [Bedroom, Study] and server [Kitchen, Bedroom]. removeAll
                        // leaves [Study], and addAll at index 0 gives [Kitchen, Bedroom, Study].
                        mRoomList.removeAll(serverRooms);
                        mRoomList.addAll(0, serverRooms);
                        mRoom_frv.setFourRoomView(mRoomList, 2);
                    }
                });
            }

            // On failure the local rooms stay shown as they are.
            @Override
            public void onFailure(String exception) {

            }
        });
    }

    private void getRoomData() {
        getRoomListFromService();

        RoomDao roomDao = new RoomDao(this);
        List<String> roomDataList = roomDao.queryRoomNameList();
        // The local names are shown at once; the server's rooms join them when they arrive.
        roomDataList.removeAll(mRoomList);
        mRoomList.addAll(roomDataList);
        mRoom_frv.setFourRoomView(mRoomList, 2);
    }

    private void setDeviceImage() {
        // The two values are joined into one key. For example, type "02" and subtype "03" give
        // "0203", which shows icon_switcher1.
        String deviceTypeAndSubType = mDevice.getDeviceType() + mDevice.getDeviceSubType();
        switch (deviceTypeAndSubType) {
            case "0005":
            case "0201":
            case "0203":
            case "0205":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher1);
                break;
            case "0006":
            case "0202":
            case "0204":
            case "0206":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher2);
                break;
            case "0007":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher3);
                break;
            case "0019":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_receiver);
                break;
            case "0103":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket5);
                break;
            case "0105":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket3);
                break;
            // Keys not listed keep whatever image the layout gives the view.
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.add_device_set_name_and_room_next_tv:
                // Taps while the button is not selected are ignored, so a request always needs
                // both names.
                if (mNext_tv.isSelected()) {
                    setDeviceNameAndRoomName();
                }
                break;
        }
    }

    private void setDeviceNameAndRoomName() {
        Map<String, Object> body = new HashMap<>();
        // The device name is read from its field now, while the room comes from mRoomName as set
        // by typing or a picker tap.
        body.put("id", mDevice.getDeviceId());
        body.put("deviceName", mDeviceName_et.getText().toString().trim());
        body.put("roomName", mRoomName);
        Gson gson = new Gson();
        String json = gson.toJson(body);

        // Type 2 is shown with no text while the request is pending; showDialogRunInUi uses type 1
        // with a reminder text.
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        String url = "https://api.vendor.example/app-api/device/update";
        gsTask.putHttpRequest(this, url, json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                dealResult();
            }

            @Override
            public void onFailure(String exception) {
                dismissShowDialog();
                // The failure reminder is shown through runOnUiThread.
                showDialogRunInUi("修改失败");
            }
        });
    }

    private void showDialogRunInUi(final String reminder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, reminder);
            }
        });
    }

    private void showShowDialog(int type, String reminder) {
        // One dialog is created on first use and reused for both the waiting state and the
        // reminder.
        if (showDialog == null) {
            showDialog = new ShowDialog(AddDeviceSetNameAndRoomActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, reminder);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    private void dealResult() {
        String deviceTypeAndSubType = mDevice.getDeviceType() + mDevice.getDeviceSubType();
        // The sockets "0103" and "0105" only close the screen. Every other type carries the new
        // name and room on to KeySettingActivity with way=1.
        if (deviceTypeAndSubType.equals ("0103") || deviceTypeAndSubType.equals("0105")) {
            finish();
        } else {
            // The Device object receives the names from both fields before it is handed to the
            // next screen.
            mDevice.setName(mDeviceName_et.getText().toString().trim());
            mDevice.setRoomName(mRoomName_et.getText().toString().trim());
            Intent intent = new Intent(this, KeySettingActivity.class);
            intent.putExtra("device", mDevice);
            intent.putExtra("way", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_set_name_and_room;
    }
}
