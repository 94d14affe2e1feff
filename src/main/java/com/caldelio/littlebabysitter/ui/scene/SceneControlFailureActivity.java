/*
 * Lists scene device keys whose control failed, from the "deviceKeyList" extra, and then fills in
 * each key's device and room names from the server. initDates draws the rows at once with the data
 * as given. getKeyNameAndRoom then posts all key codes and, on the main thread, copies the
 * returned names into the same DeviceKey objects and redraws. Each row gets its index and this
 * activity, and deleteItem removes the key at that index and rebuilds every row, so indexes stay
 * in step with the list.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.SceneControlFailureItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class SceneControlFailureActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private LinearLayout mItemContain_ll;

    /**
     * Shared by the rows and the name lookup. Its order fixes each row's index.
     */
    private List<DeviceKey> mDeviceKeyList;
    /**
     * Passed unchanged to every row.
     */
    private String mPhysicalId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_control_failure;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.scene_control_failure_title_tb);
        mTitle_tb.getTitle().setText("失败详情");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mItemContain_ll = findViewById(R.id.scene_control_failure_item_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mDeviceKeyList = intent.getParcelableArrayListExtra("deviceKeyList");
        mPhysicalId = intent.getStringExtra("physicalId");
        setItemView();
        getKeyNameAndRoom();
    }

    private void getKeyNameAndRoom() {
        // Example: keys with codes a and b produce the JSON array ["a","b"] as the request body.
        int size = mDeviceKeyList.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            ids[i] = mDeviceKeyList.get(i).getKeyCode();
        }

        Gson gsonIds = new Gson();
        String json = gsonIds.toJson(ids);

        GSTask task = new GSTask();
        task.postHttpRequest(this, "https://api.smarthome.example/app-api/device/key/getKeyName", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // The "data" object is keyed by key code, with deviceName and roomName per entry.
                JsonObject data = result.get("data").getAsJsonObject();
                // The names are applied on the main thread, where rows are also deleted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mDeviceKeyList.size(); i++) {
                            JsonElement element = data.get(mDeviceKeyList.get(i).getKeyCode());
                            // A JSON null entry means no names for that key, and its row is left
                            // as it was.
                            if (!element.isJsonNull()) {
                                JsonObject obj = element.getAsJsonObject();
                                String keyName = obj.get("deviceName").isJsonNull() ? null : obj.get("deviceName").getAsString();
                                String roomName = obj.get("roomName").isJsonNull() ? null : obj.get("roomName").getAsString();
                                // Null names become empty strings, so rows never show null.
                                mDeviceKeyList.get(i).setKeyName(keyName == null ? "" : keyName);
                                mDeviceKeyList.get(i).setRoomName(roomName == null ? "" : roomName);
                                // A redraw runs for every key that was updated, and each redraw
                                // rebuilds all rows.
                                setItemView();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errInfo) {

            }
        });
    }

    private void setItemView() {
        mItemContain_ll.removeAllViews();
        for (int i = 0; i < mDeviceKeyList.size(); i++) {
            SceneControlFailureItem item = new SceneControlFailureItem(this);
            // The index and this activity are passed so that a row can call deleteItem with its
            // own position.
            item.setSceneControlFailureItem(mDeviceKeyList.get(i), mPhysicalId, i, this);
            mItemContain_ll.addView(item);
        }
    }

    /**
     * Indexes shift after a removal, so every row is rebuilt to get its new index.
     */
    public void deleteItem(int i) {
        mDeviceKeyList.remove(i);
        setItemView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_fl) {
            finish();
        }
    }
}
