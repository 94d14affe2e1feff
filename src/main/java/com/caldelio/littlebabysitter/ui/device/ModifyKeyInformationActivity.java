/*
 * Edits one device key's name and room and saves them to the server. `initDates` takes the key
 * from the "key" extra and fills the form. It also loads the server's room list into a
 * `FourRoomView` and then preselects the key's room, and reads locally stored room names offered
 * when adding a room. The selected room lives in `mRoomName`, which is updated by the room view,
 * by `addRoomSuccess` and initially by the key itself. Confirming validates the form, sends a PUT,
 * and on success returns the edited key with result code 1.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.dao.RoomDao;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.FourRoomView;
import com.caldelio.littlebabysitter.widget.KeyAddRoomDialog;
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

public class ModifyKeyInformationActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;

    private TextView mKeyNameReminder_tv;
    private EditText mKeyName_et;

    private FourRoomView mRoom_frv;

    /**
     * The key being edited. It is updated only after the server accepts the change, then returned
     * to the caller.
     */
    private DeviceKey mKey;
    /**
     * Starts as the key's current room, so saving works without touching the room view.
     */
    private String mRoomName;
    /**
     * Index of the key's room within `mRoomNameList`, or -1 when that room is not in the list.
     */
    private int mIndexSelected;

    private KeyAddRoomDialog keyAddRoomDialog;
    private List<String> mRoomNameList;
    private List<String> mRecommendRoomList;
    private ShowDialog showDialog;

    /**
     * Both lists exist before any callback so `clear` and `add` never hit null.
     * `setRecommendRoomDate` later replaces the recommended list with the database result.
     */
    public ModifyKeyInformationActivity(){
        mRoomNameList = new ArrayList<>();
        mRecommendRoomList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_key_information;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.modify_key_information_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.icon_black_wrong);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);
        mKeyNameReminder_tv = findViewById(R.id.modify_key_information_key_name_reminder_tv);
        mKeyName_et = ((EditTextWithClear) findViewById(R.id.modify_key_information_key_name_etwc)).getEditText();
        mKeyName_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42.0F);
        mKeyName_et.setHintTextColor(Color.parseColor("#b5b5b5"));
        mKeyName_et.setTextColor(Color.parseColor("#353535"));
        mRoom_frv = findViewById(R.id.modify_key_information_room_frv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.modify_key_information_add_room_contain_rl).setOnClickListener(this);

        // Each tap on a room stores its name; the view itself keeps the highlight.
        mRoom_frv.setOnRoomSelectedListener(new FourRoomView.OnRoomSelectedListener() {
            @Override
            public void hasSelected(String roomName) {
                mRoomName = roomName;
            }
        });
    }

    @Override
    protected void initDates() {
        mKey = getIntent().getParcelableExtra("key");
        // Read before the network request so `checkInformation` passes even if the room list never
        // loads.
        mRoomName = mKey.getRoomName();
        setShowView();
        getRoomListFromService();
        setRecommendRoomDate();
    }

    private void setShowView(){
        String type = mKey.getDeviceType() + mKey.getDeviceSubType();
        // "0019" is the same type that `KeySettingActivity` shows as a single connected-device
        // row; all other types get key wording.
        if (type.equals("0019")){
            mTitle_tv.setText("连接设备");
            mKeyNameReminder_tv.setText("连接设备名称");
            mKeyName_et.setHint("请输入连接设备名称");
        }else {
            mTitle_tv.setText("按键");
            mKeyNameReminder_tv.setText("按键名称");
            mKeyName_et.setHint("请输入按键名称");
        }
        if (mKey.getKeyName() != null && !mKey.getKeyName().equals("")){
            mKeyName_et.setText(mKey.getKeyName());
            // Moves the cursor to the end of the prefilled name.
            mKeyName_et.setSelection(mKeyName_et.length());
        }
    }

    private void setRecommendRoomDate(){
        RoomDao roomDao = new RoomDao(this);
        mRecommendRoomList = roomDao.queryRoomNameList();
    }

    private void getRoomListFromService(){
        // The list is cleared before the request and filled in the callback. The room view and the
        // preselection are then posted to the UI thread together, so the selection runs against
        // the filled list.
        mRoomNameList.clear();
        GSTask task = new GSTask();
        task.getHttpRequest(this, "https://api.vendor.example/gateway-api/room/list", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                JsonArray array = object.get("data").getAsJsonArray();
                for (int i = 0; i < array.size(); i++){
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    String roomName = jsonObject.get("roomName").getAsString();
                    mRoomNameList.add(roomName);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRoom_frv.setFourRoomView(mRoomNameList, 1);
                        getSelectedIndex();
                    }
                });
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    private void getSelectedIndex(){
        // With no stored room there is nothing to preselect, and `mIndexSelected` keeps its
        // previous value.
        if (mKey.getRoomName() == null || mKey.getRoomName().equals("")){
            return;
        }
        mIndexSelected = -1;
        for (int i = 0; i < mRoomNameList.size(); i++){
            if (mKey.getRoomName().equals(mRoomNameList.get(i))){
                mIndexSelected = i;
                break;
            }
        }

        // If the key's room is not among the server rooms, nothing is highlighted, but `mRoomName`
        // still holds the old name and is what gets saved.
        if (mIndexSelected != -1){
            mRoom_frv.setRoomSelect(mIndexSelected);
        }
    }

    /**
     * Appends the new room, redraws the view and selects it by its new index. For example, with 3
     * rooms it selects index 3. It also makes it the room to save.
     */
    public void addRoomSuccess(String roomName){
        mRoomName = roomName;
        mRoomNameList.add(roomName);
        mRoom_frv.setFourRoomView(mRoomNameList, 1);
        mRoom_frv.setRoomSelect(mRoomNameList.size() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.title_bar_right_fl:
                checkInformation();
                break;
            case R.id.modify_key_information_add_room_contain_rl:
                // Drops recommended names already present on the server so the dialog offers only
                // new ones. The removal changes the stored list, so the names stay removed on
                // later opens.
                mRecommendRoomList.removeAll(mRoomNameList);
                keyAddRoomDialog = new KeyAddRoomDialog(this,R.style.BackgroundDialogStyle, mRecommendRoomList);
                keyAddRoomDialog.show();
                break;
        }
    }

    private void checkInformation(){
        final String keyName = mKeyName_et.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty. The name is checked
        // before the room, so only one message shows at a time.
        if (keyName.equals("")){
            showShowDialog(1, "名称不能为空");
        }else if (mRoomName == null || mRoomName.equals("")){
            showShowDialog(1, "请选择房间");
        }else {
            updateKeyInformation(keyName);
        }
    }

    private void updateKeyInformation(final String keyName){
        // Shown in mode 2 while the request runs; both callbacks dismiss it before continuing.
        showShowDialog(2, null);
        String url = "https://api.vendor.example/gateway-api/device/setting/key";
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("keyId", mKey.getId());
        dataMap.put("keyName", keyName);
        dataMap.put("roomName", mRoomName);
        Gson gson = new Gson();
        // The body is a JSON object with "keyId", "keyName" and "roomName".
        String json = gson.toJson(dataMap);
        final GSTask task = new GSTask();
        task.putHttpRequest(this, url, json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                dismissShowDialog();
                // The key is changed only after success, so a failed save leaves the caller's copy
                // untouched.
                mKey.setRoomName(mRoomName);
                mKey.setKeyName(keyName);
                Intent intent = new Intent();
                intent.putExtra("key", mKey);
                // Result code 1 is the value `KeySettingActivity` checks before merging the
                // returned key.
                setResult(1, intent);
                finish();
            }

            @Override
            public void onFailure(String s) {
                dismissShowDialog();
                showDialogRunInUi("修改失败");
            }
        });
    }

    /**
     * Failure messages are posted to the UI thread because they come from the HTTP callback.
     */
    private void showDialogRunInUi(final String string){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, string);
            }
        });
    }

    /**
     * One `ShowDialog` is created lazily and reused for every mode and message.
     */
    private void showShowDialog(int what, String message){
        if (showDialog == null){
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what, message);
        showDialog.show();
    }

    private void dismissShowDialog(){
        if (showDialog != null){
            showDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs so none stays attached to the destroyed activity's window.
        if (keyAddRoomDialog != null){
            keyAddRoomDialog.dismiss();
        }

        dismissShowDialog();
    }
}
