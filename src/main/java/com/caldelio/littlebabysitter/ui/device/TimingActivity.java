/*
 * Lists the timed schedules of either one device key (way 1) or one scene (way 2), and opens
 * SetTimingActivity to add or edit one. initDates reads the way, key and scene id from the
 * launching intent into fields. Those fields then pick the fetch URL in onResume, choose between
 * the open/close dialog and a direct jump when adding, and fill the extras when editing. Every
 * resume fetches the list again, refills mTimingList on the UI thread and switches between the
 * empty placeholder and the list view. Flipping an item's switch posts a pause or resume request,
 * and only a failed request touches the UI.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.adapter.TimingItemListAdapter;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.Timing;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimingActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private View mNoTimingContain_ll;
    private ListView mHasTimingContain_lv;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned; a new list object would leave the adapter drawing the old one.
     */
    private List<Timing> mTimingList = new ArrayList<>();
    /**
     * Holds the most recently shown add dialog so its buttons and onDestroy can dismiss it; a new
     * Dialog is built each time the dialog is shown.
     */
    private Dialog dialog;
    /**
     * 1 means a device key and 2 means a scene; with any other value, such as 0 when the extra is
     * absent, most way checks do nothing, but timingEnable takes its scene branch.
     */
    private int mWay;
    private DeviceKey mKey;
    private String mSceneId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.timing_title_tb);
        mTitle_tb.getTitle().setText("定时");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_add_orange_bg);
        mNoTimingContain_ll = findViewById(R.id.timing_no_timing_contain_ll);
        mHasTimingContain_lv = findViewById(R.id.timing_has_timing_contain_lv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        mHasTimingContain_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flag 2 marks an edit of an existing timing; position indexes mTimingList
                // directly because the adapter renders that same list.
                Intent intent = new Intent(TimingActivity.this, SetTimingActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("way", mWay);
                if (mWay == 1) {
                    intent.putExtra("key", mKey);
                } else if (mWay == 2) {
                    intent.putExtra("sceneId", mSceneId);
                }
                intent.putExtra("timing", mTimingList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // Must run before onResume, which reads mWay, mKey and mSceneId to build the fetch URL.
        mWay = intent.getIntExtra("way", 0);
        if (mWay == 1) {
            mKey = intent.getParcelableExtra("key");
        } else if (mWay == 2) {
            mSceneId = intent.getStringExtra("sceneId");
        }
        // The enable callback hands the item's id and its new state to timingEnable.
        timingItemListAdapter = new TimingItemListAdapter(this, mTimingList, mWay);
        mHasTimingContain_lv.setAdapter(timingItemListAdapter);
        timingItemListAdapter.setOnClickEnableListener(new TimingItemListAdapter.OnClickEnableListener() {
            @Override
            public void OnClickListenerEnable(String id, boolean isEnable) {
                // 修改定时状态
                timingEnable(id, isEnable);
            }
        });
    }

    /**
     * 定时状态
     *
     * @param timingId timing id
     * @param isEnable true 打开  false 关闭
     */
    private void timingEnable(String timingId, boolean isEnable) {
        // isEnable picks resume or pause and mWay picks the device or scene path; for example
        // isEnable false with mWay 2 gives the scene pause endpoint, and any way other than 1
        // takes the scene variant.
        String url;
        if (isEnable) {
            if (mWay == 1) {
                url = "https://api.smarthome.example/home-api/timing/resume";
            } else {
                url = "https://api.smarthome.example/home-api/timing/scene/resume";
            }
        } else {
            if (mWay == 1) {
                url = "https://api.smarthome.example/home-api/timing/pause";
            } else {
                url = "https://api.smarthome.example/home-api/timing/scene/pause";
            }
        }
        // The body is a one-field JSON object, {"id": timingId}, serialized by Gson from the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", timingId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        new GSTask().postHttpRequest(TimingActivity.this, url, json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {

            }

            // On failure the list is redrawn from mTimingList, so each switch shows the state the
            // list holds; on success nothing is redrawn.
            @Override
            public void onFailure(String errorMsg) {
                // 返回失败，更新数据 UI
                updateTimingStateFailure();
            }
        });
    }

    private TimingItemListAdapter timingItemListAdapter;

    private void updateTimingStateFailure() {
        // Posted through runOnUiThread so the adapter is notified on the main thread, whichever
        // thread the callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timingItemListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, so timings added or edited in SetTimingActivity show
        // up once it closes; with way 1 mKey must be set, and other ways fetch nothing.
        if (mWay == 1) {
            getTimingDate("https://api.smarthome.example/home-api/timing/" + mKey.getId());
        } else if (mWay == 2) {
            getTimingDate("https://api.smarthome.example/home-api/timing/scene/" + mSceneId);
        }
    }

    private void getTimingDate(String url) {
        new GSTask().getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                // Expects "data" to be a JSON array; it is turned back into text and parsed
                // through a TypeToken so Gson keeps the List<Timing> element type.
                JsonArray dataJsonArr = object.get("data").getAsJsonArray();
                String dateJson = dataJsonArr.toString();
                Gson gson = new Gson();
                final List<Timing> tList = gson.fromJson(dateJson, new TypeToken<List<Timing>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the contents in place, on the UI thread the list view reads
                        // them on, so the adapter's reference stays valid.
                        mTimingList.clear();
                        mTimingList.addAll(tList);
                        showTimingView();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * An empty list shows the placeholder and hides the list view; otherwise the reverse happens
     * and the adapter is told to redraw.
     */
    private void showTimingView() {
        if (mTimingList.size() == 0) {
            mNoTimingContain_ll.setVisibility(View.VISIBLE);
            mHasTimingContain_lv.setVisibility(View.GONE);
        } else {
            mNoTimingContain_ll.setVisibility(View.GONE);
            mHasTimingContain_lv.setVisibility(View.VISIBLE);
            timingItemListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Also handles the three dialog buttons, because showAddTimingDialog registers this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                this.finish();
                break;
            case R.id.title_bar_right_fl:
                // 添加
                if (mWay == 1) {
                    // 设备
                    showAddTimingDialog();
                } else if (mWay == 2) {
                    jumpSceneTimingActivity();
                }
                break;
            // 新增定时
            case R.id.dialog_add_timing_open_tv:
                // The dialog is closed first; state 1 tells SetTimingActivity the new timing
                // switches the device on, and state 2 that it switches it off.
                dismissAddTimingDialog();
                // 执行了开操作的定时
                jumpSetDeviceTimingActivity(1);
                break;
            case R.id.dialog_add_timing_close_tv:
                // 执行了关操作的定时
                dismissAddTimingDialog();
                jumpSetDeviceTimingActivity(2);

                break;
            case R.id.dialog_add_timing_cancel_tv:
                dismissAddTimingDialog();
                break;
        }
    }

    private void jumpSceneTimingActivity() {
        // Flag 1 marks a new timing; no state extra is sent because a scene has no on/off choice
        // here.
        Intent intent = new Intent(this, SetTimingActivity.class);
        intent.putExtra("way", mWay);
        intent.putExtra("flag", 1);
        intent.putExtra("sceneId", mSceneId);
        startActivity(intent);
    }

    private void jumpSetDeviceTimingActivity(int state) {
        Intent intent = new Intent(this, SetTimingActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("way", mWay);
        intent.putExtra("flag", 1);
        intent.putExtra("key", mKey);
        startActivity(intent);
    }

    private void showAddTimingDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_timing, null);
        TextView open_timing_tv = contentView.findViewById(R.id.dialog_add_timing_open_tv);
        TextView close_timing_tv = contentView.findViewById(R.id.dialog_add_timing_close_tv);
        TextView cancel_tv = contentView.findViewById(R.id.dialog_add_timing_cancel_tv);
        open_timing_tv.setOnClickListener(this);
        close_timing_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        // The dialog can be dismissed by touching outside or pressing back, and its gravity is set
        // after show so it sits at the bottom.
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void dismissAddTimingDialog() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        dismissAddTimingDialog();
    }
}
