/*
 * Shows the key layout of one switch or receiver device and lets the user open each key for
 * editing. `initDates` reads the device and a mode from the launching intent, then `setShowView`
 * picks how many key rows to show from the device type. Mode 2 takes the key list from the intent.
 * Mode 1 fetches it from the server, and the HTTP callback orders it and posts it to the UI
 * thread. `setKeyView` writes key names into the rows. Results from `ModifyKeyInformationActivity`
 * come back through `onActivityResult` and update the matching list entry in place.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.DeviceSettingItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeySettingActivity extends BaseActivity{

    private DeviceSettingItem mKey1_dsi;
    private DeviceSettingItem mKey2_dsi;
    private DeviceSettingItem mKey3_dsi;
    private ImageView mImage_iv;
    private View mComplete_tv;
    private TitleBar mTitle_tb;
    private TextView mTitle_tv;

    /**
     * Comes from the "device" intent extra; its type strings select the layout, and mode 1 also
     * writes the server's common flag into it.
     */
    private Device mDevice;
    /**
     * Number of key rows the layout shows (1 to 3). It stays 0 for a device type that
     * `setShowView` does not list, and then `setKeyView` writes nothing.
     */
    private int mSwitcherNum;

    /**
     * Mode read from the "way" extra. 2 means the caller already supplied the keys, 1 means they
     * are fetched here; only these two values assign `mKeyList`.
     */
    private int mWay;
    /**
     * Slot i holds the key shown in row i+1. `onClick` and `onActivityResult` address entries by
     * that index.
     */
    private ArrayList<DeviceKey> mKeyList;

    /**
     * Kept in a field so the dialog's confirm button, which is routed through `onClick`, can
     * dismiss it.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_key_setting;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.key_setting_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_question_black);
        mImage_iv = findViewById(R.id.key_setting_image_iv);
        mKey1_dsi = findViewById(R.id.key_setting_key1_dsi);
        mKey2_dsi = findViewById(R.id.key_setting_key2_dsi);
        mKey3_dsi = findViewById(R.id.key_setting_key3_dsi);
        mComplete_tv = findViewById(R.id.key_setting_complete_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        mKey1_dsi.setOnClickListener(this);
        mKey2_dsi.setOnClickListener(this);
        mKey3_dsi.setOnClickListener(this);
        mComplete_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // Must run before `setShowView`, which reads the device type, and before any request,
        // which needs the device id.
        mDevice = intent.getParcelableExtra("device");
        mWay = intent.getIntExtra("way",0);
        setShowView();
        if (mWay == 2){
            mComplete_tv.setVisibility(View.GONE);
            mKeyList = intent.getParcelableArrayListExtra("keyList");
            setKeyView();
        }else if (mWay == 1){
            mComplete_tv.setVisibility(View.VISIBLE);
            // Starts empty, so row taps are ignored until the fetched keys arrive.
            mKeyList = new ArrayList<>();
            getDeviceDetails();
        }
    }

    private void getDeviceDetails(){
        GSTask task = new GSTask();
        String url = "https://api.vendor.example/gateway-api/device/" + mDevice.getDeviceId();
        task.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                // A null "data" leaves the list empty and the rows unchanged.
                if (!object.get("data").isJsonNull()){
                    JsonObject data = object.get("data").getAsJsonObject();
                    boolean commonFlag = data.get("commonFlag").getAsBoolean();
                    mDevice.setCommonFlag(commonFlag);
                    JsonArray array = data.get("deviceKey").getAsJsonArray();
                    String json = array.toString();
                    Gson gson = new Gson();
                    // Gson builds a list with one entry per element of the "deviceKey" array.
                    List<DeviceKey> keyList = gson.fromJson(json, new TypeToken<List<DeviceKey>>(){}.getType());

                    // Order keys by the first two digits of their key code
                    final DeviceKey[] keys = new DeviceKey[keyList.size()];
                    for (int i = 0; i < keyList.size(); i++){
                        // The slot comes from the first two characters of the key code: "00" goes
                        // to index 0, "01" to 1 and "02" to 2. For example, codes "01.." then
                        // "00.." put the second entry first. Any other prefix leaves its slot
                        // null.
                        String keyCode = keyList.get(i).getKeyCode().substring(0, 2);
                        if (keyCode.equals("00")){
                            keys[0] = keyList.get(i);
                        }else if (keyCode.equals("01")){
                            keys[1] = keyList.get(i);
                        }else if (keyCode.equals("02")){
                            keys[2] = keyList.get(i);
                        }
                    }
                    // The list and views are only touched on the UI thread, so the update is
                    // posted there from the HTTP callback. After it, mKeyList has as many entries
                    // as the server returned, including any null slots; setKeyView compares that
                    // size with mSwitcherNum.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mKeyList.clear();
                            Collections.addAll(mKeyList, keys);
                            setKeyView();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    private void setShowView(){
        // Type and subtype are joined as strings. For example, type "02" with subtype "01" gives
        // "0201", which lands in the one-key group.
        String type = mDevice.getDeviceType() + mDevice.getDeviceSubType();
        switch (type){
            case "0005":
            case "0201":
            case "0203":
            case "0205":
                mSwitcherNum = 1;
                mTitle_tv.setText("按键设置");
                mImage_iv.setImageResource(R.mipmap.icon_switcher1);
                mKey2_dsi.setVisibility(View.GONE);
                mKey3_dsi.setVisibility(View.GONE);
                mKey1_dsi.setDeviceSettingItem("按键", true);
                break;
            case "0006":
            case "0202":
            case "0204":
            case "0206":
                mSwitcherNum = 2;
                mTitle_tv.setText("按键设置");
                mImage_iv.setImageResource(R.mipmap.icon_switcher2);
                mKey3_dsi.setVisibility(View.GONE);
                mKey1_dsi.setDeviceSettingItem("上键", true);
                mKey2_dsi.setDeviceSettingItem("下键", true);
                break;
            case "0007":
                mSwitcherNum = 3;
                mTitle_tv.setText("按键设置");
                mImage_iv.setImageResource(R.mipmap.icon_switcher3);
                mKey1_dsi.setDeviceSettingItem("上键", true);
                mKey2_dsi.setDeviceSettingItem("中键", true);
                mKey3_dsi.setDeviceSettingItem("下键", true);
                break;
            case "0019":
                mSwitcherNum = 1;
                mTitle_tv.setText("连接设备");
                mImage_iv.setImageResource(R.mipmap.icon_receiver);
                mKey2_dsi.setVisibility(View.GONE);
                mKey3_dsi.setVisibility(View.GONE);
                mKey1_dsi.setDeviceSettingItem("连接设备", true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            // Back and the complete button both just close the screen; key changes are already
            // saved by the edit screen.
            case R.id.title_bar_left_fl:
            case R.id.key_setting_complete_tv:
                finish();
                break;
            // The question icon opens a reminder dialog.
            case R.id.title_bar_right_fl:
                showDialog();
                break;
            // Request codes 1–3 stand for list indexes 0–2; onActivityResult uses the code to pick
            // which slot to update. Until the list holds that index (way 1 before the device
            // details arrive, or after they failed), a tap does nothing.
            case R.id.key_setting_key1_dsi:
                if (mKeyList.size() < 1) {
                    break;
                }
                intent = new Intent(this, ModifyKeyInformationActivity.class);
                // The whole `DeviceKey` is passed; the edit screen sends back an edited copy,
                // which `onActivityResult` merges into this entry.
                intent.putExtra("key", mKeyList.get(0));
                startActivityForResult(intent, 1);
                break;
            case R.id.key_setting_key2_dsi:
                if (mKeyList.size() < 2) {
                    break;
                }
                intent = new Intent(this, ModifyKeyInformationActivity.class);
                intent.putExtra("key", mKeyList.get(1));
                startActivityForResult(intent, 2);
                break;
            case R.id.key_setting_key3_dsi:
                if (mKeyList.size() < 3) {
                    break;
                }
                intent = new Intent(this, ModifyKeyInformationActivity.class);
                intent.putExtra("key", mKeyList.get(2));
                startActivityForResult(intent, 3);
                break;
            case R.id.dialog_reminder_sure:
                if (dialog != null){
                    dialog.dismiss();
                }
                break;
        }
    }

    private void showDialog(){
        // A new dialog is built on each tap and replaces the previous one in the field.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_reminder, null);
        inflate.findViewById(R.id.dialog_reminder_sure).setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();
        // Gravity is set on the dialog's window once the dialog has been shown.
        window.setGravity(Gravity.CENTER);
    }

    private void setKeyView(){
        // Names are written only when the list size equals the row count. For example, a two-key
        // switch with three fetched entries keeps its default row text.
        switch (mSwitcherNum){
            case 1:
                if (mKeyList.size() == 1){
                    mKey1_dsi.setDeviceSettingItemText(mKeyList.get(0).getKeyName());
                }
                break;
            case 2:
                if (mKeyList.size() == 2){
                    mKey1_dsi.setDeviceSettingItemText(mKeyList.get(0).getKeyName());
                    mKey2_dsi.setDeviceSettingItemText(mKeyList.get(1).getKeyName());
                }
                break;
            case 3:
                if (mKeyList.size() == 3){
                    mKey1_dsi.setDeviceSettingItemText(mKeyList.get(0).getKeyName());
                    mKey2_dsi.setDeviceSettingItemText(mKeyList.get(1).getKeyName());
                    mKey3_dsi.setDeviceSettingItemText(mKeyList.get(2).getKeyName());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen returns result code 1 only after a successful save. Leaving it with back
        // calls `finish` without a result, which gives `RESULT_CANCELED` and is ignored here.
        if (resultCode == 1){
            DeviceKey key = data.getParcelableExtra("key");
            switch (requestCode){
                case 1:
                    // Only the name and room are copied into the existing entry, so its other
                    // fields (id, codes) stay as they were.
                    mKeyList.get(0).setKeyName(key.getKeyName());
                    mKeyList.get(0).setRoomName(key.getRoomName());
                    mKey1_dsi.setDeviceSettingItemText(mKeyList.get(0).getKeyName());
                    break;
                case 2:
                    mKeyList.get(1).setKeyName(key.getKeyName());
                    mKeyList.get(1).setRoomName(key.getRoomName());
                    mKey2_dsi.setDeviceSettingItemText(mKeyList.get(1).getKeyName());
                    break;
                case 3:
                    mKeyList.get(2).setKeyName(key.getKeyName());
                    mKeyList.get(2).setRoomName(key.getRoomName());
                    mKey3_dsi.setDeviceSettingItemText(mKeyList.get(2).getKeyName());
                    break;
            }
        }
    }
}
