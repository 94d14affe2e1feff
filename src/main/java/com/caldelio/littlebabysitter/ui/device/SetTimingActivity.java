/*
 * Lets the user add, edit or delete a timed schedule for a device key or a scene, then sends it to
 * a server. initDates reads the intent extras "way" (1 device, 2 scene) and "flag" (1 add, 2
 * edit). When editing, it fills execTime, execType, the weekday list and the wheel hour and minute
 * from the passed Timing. The repeat, custom-weekday, time and delete dialogs all share the single
 * dialog field and send their buttons through onClick, which writes back into those same fields.
 * The title bar's right button checks these fields, then posts, puts or deletes JSON through
 * GSTask and finishes the screen on success.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.adapter.MyWheelAdapter;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.Timing;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TimingRepeatCustomItem;
import com.caldelio.littlebabysitter.widget.TimingRepeatItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @program 设置定时页面
 */

public class SetTimingActivity extends BaseActivity {


    /**
     * Created on first use by showShowDialog and then reused for both the message state and the
     * loading state.
     */
    private ShowDialog showDialog;
    /**
     * Holds whichever bottom dialog was built last (repeat, custom weekdays, time or delete); each
     * show method replaces it, so dismissDialog and dialogDeleteDismiss close only the current
     * one.
     */
    private Dialog dialog;

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;
    private TextView mRepeat_tv;
    private TextView mState_tv;
    private TextView mTime_tv;
    private View mDelete_tv;

    /**
     * 1 for a device timing, 2 for a scene timing; any other value skips both setup paths in
     * initDates.
     */
    private int mWay;
    /**
     * 1 adds a new timing, 2 edits the Timing passed in the intent; checkTimingDate uses it to
     * choose between POST and PUT.
     */
    private int mFlag;
    /**
     * Set only on the device path; its id is sent as deviceKeyId when adding.
     */
    private DeviceKey mKey;
    /**
     * When editing a device timing this comes from the timing's exec state: "01" gives 1, anything
     * else gives 2. On the scene path it stays 0.
     */
    private int mState;
    /**
     * Set only in edit mode; it supplies the id for update and delete, and the exec state sent on
     * edit.
     */
    private Timing mTiming;

    /**
     * These double as wheel positions, because getHour and getMinute list their values in order
     * from 0; the wheel listeners write them as the user scrolls.
     */
    private int mHour;// WheelView 返回的时间选择 小时
    private int mMinute;// WheelView 返回的时间选择 分钟

    /**
     * Used only for scene timings, as the sceneId sent when adding.
     */
    private String mSceneId;

    /**
     * 执行时间
     * 时间格式：xx:xx(xx情景定时和设置定时界面TextView中的值)，它表示某个时间点。例如10:00表示上午10点，21:00表示晚上9点
     */
    private String execTime;// 执行时间

    /**
     * 执行类别
     * 各类别的主要含义如下：
     * 1：一次性定时指的是只执行一次定时计划，执行完成后就删除此定时 默认
     * 2：每天执行定特的定时计划，只要用户不删除定时，则每天都会执行
     * 3：根据“星期”进行定时，只有在指定星期，才执行。
     */
    private int execType;

    // 选择的周
    private List<String> mWeeklyDayList = new ArrayList<>();

    /**
     * Looked up again each time showRepeatDialog inflates its layout.
     */
    private TimingRepeatItem mOnlyOne_tri, mEveryday_tri, mCustom_tri;
    /**
     * The seven weekday toggles, from mTrci1 for 周日 (Sunday) to mTrci7 for 周六 (Saturday);
     * getRepeatCustomDate turns them into the codes "1" to "7".
     */
    private TimingRepeatCustomItem mTrci1, mTrci2, mTrci3, mTrci4, mTrci5, mTrci6, mTrci7;
    /**
     * Label inside the time dialog that mirrors the wheel selection before it is confirmed.
     */
    private TextView mDialogTime_tv;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.set_timing_title_tb);
        // The title bar's text view, later set to the add/edit or on/off title.
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);
        mRepeat_tv = findViewById(R.id.set_timing_repeat_tv);
        mState_tv = findViewById(R.id.set_timing_state_tv);
        mTime_tv = findViewById(R.id.set_timing_time_tv);
        mDelete_tv = findViewById(R.id.set_timing_delete_tv);
    }

    @Override
    protected void initEvents() {
        // Every click goes to this activity's onClick, which dispatches by view id.
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.set_timing_repeat_contain_ll).setOnClickListener(this);
        findViewById(R.id.set_timing_time_contain_ll).setOnClickListener(this);
        mDelete_tv.setOnClickListener(this);

    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which matches neither the device branch nor the scene
        // branch.
        mWay = intent.getIntExtra("way", 0);
        mFlag = intent.getIntExtra("flag", 0);
        if (mWay == 1) {
            dealDeviceTiming(intent);
        } else if (mWay == 2) {
            dealSceneTiming(intent);// 处理情景定时
        }

    }

    /**
     * 处理情景定时
     *
     * @param intent 传递过来的 信息
     */
    private void dealSceneTiming(Intent intent) {

        mSceneId = intent.getStringExtra("sceneId");

        // Scenes have no on/off state, so the state row shows "时间" (time) instead.
        mState_tv.setText("时间");

        if (mFlag == 1) {
            // 以下是添加
            mDelete_tv.setVisibility(View.INVISIBLE);
            mTitle_tv.setText("添加");
            // A new timing starts the wheels at 00:00, but execTime stays null, so checkTimingDate
            // refuses to save until a time is confirmed.
            mHour = 0;
            mMinute = 0;
            execType = 1;
        } else if (mFlag == 2) {
            // 以下是修改
            mDelete_tv.setVisibility(View.VISIBLE);
            mTitle_tv.setText("修改");
            mTiming = intent.getParcelableExtra("timing");

            setUpdateTime();
        }

    }

    /**
     * 设置 更新的界面
     */
    private void setUpdateTime() {
        // execType is stored as a string in Timing; parseInt throws if it is not numeric.
        execTime = mTiming.getExecTime();
        mTime_tv.setText(execTime);
        execType = Integer.parseInt(mTiming.getExecType());
        // 更新 周期显示
        if (execType == 3) {
            // Weekday codes arrive comma-separated, e.g. "2,4" becomes ["2","4"]; the list is
            // filled only for type 3.
            String[] split = mTiming.getExecWeeklyDay().split(",");
            mWeeklyDayList.clear();
            Collections.addAll(mWeeklyDayList, split);
        }
        // 设置时间类 小时和分钟
        String execTime = mTiming.getExecTime();
        // Expects HH:mm with a two-digit hour, e.g. "21:30" gives mHour 21 and mMinute 30 from
        // characters 0-1 and 3-4; a shorter string throws in substring.
        String hour = execTime.substring(0, 2);
        String minute = execTime.substring(3, 5);
        mHour = Integer.parseInt(hour);
        mMinute = Integer.parseInt(minute);
        // Refreshes the repeat row once execType and the weekday list are loaded.
        showRepeatDate();
    }

    /**
     * 处理 设备定时
     * 进行 有关设备 的 定时的处理
     *
     * @param intent
     */
    private void dealDeviceTiming(Intent intent) {
        mKey = intent.getParcelableExtra("key");
        if (mFlag == 1) {
            // 1 means switch on and anything else off. It also decides the time dialog title,
            // for which an edit sets it from the timing's state.
            mState = intent.getIntExtra("state", 0);
            mDelete_tv.setVisibility(View.INVISIBLE);
            execType = 1;
            if (mState == 1) {
                mTitle_tv.setText("定时开启");
                mState_tv.setText("开启");
            } else {
                mTitle_tv.setText("定时关闭");
                mState_tv.setText("关闭");
            }
            mHour = 0;
            mMinute = 0;
        } else if (mFlag == 2) {
            mDelete_tv.setVisibility(View.VISIBLE);
            mTiming = intent.getParcelableExtra("timing");

            // Debug log through ToastUtil.e.
            ToastUtil.e("---定时对象  " + mTiming.toString());

            // mState is set here so that showTimeDialog picks the on or off title.
            mState = mTiming.getExecState().equals("01") ? 1 : 2;
            if (mTiming.getExecState().equals("01")) {
                mTitle_tv.setText("定时开启");
                mState_tv.setText("开启");
            } else {
                mTitle_tv.setText("定时关闭");
                mState_tv.setText("关闭");
            }
            // Shares the same field loading as the scene edit path.
            setUpdateTime();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_timing;
    }


    @Override
    public void onClick(View v) {
        // One dispatcher serves the title bar, the two rows and the buttons inside the dialogs;
        // the dialog buttons get this listener each time their dialog is built.
        switch (v.getId()) {
            // 标题栏 左按钮
            case R.id.title_bar_left_fl:
                finish();
                break;
            // 标题栏 右按钮
            case R.id.title_bar_right_fl:
                // Saving goes through validation before any request is sent.
                checkTimingDate();
                break;
            // 设置重复
            case R.id.set_timing_repeat_contain_ll:
                showRepeatDialog();
                break;
            // 设置时间
            case R.id.set_timing_time_contain_ll:
                showTimeDialog();
                break;
            // 取消时间选择
            case R.id.dialog_timing_time_cancel_tv:
                dismissDialog();
                break;
            // 确定时间选择
            case R.id.dialog_timing_time_be_sure_tv:
                // 时间 数据处理
                showTimeDate();
                // showTimeDate has already copied mHour and mMinute into execTime here; the cancel
                // case skips that step, so execTime keeps its earlier value while the wheel fields
                // keep the scrolled position.
                dismissDialog();
                break;
            // 取消自定义
            case R.id.dialog_timing_repeat_custom_cancel_tv:
                dismissDialog();
                break;
            // 确定自定义
            case R.id.dialog_timing_repeat_custom_be_sure_tv:
                // The toggles must be read before the dialog closes.
                getRepeatCustomDate();
                dismissDialog();
                break;
            // 删除定时
            case R.id.set_timing_delete_tv:
                showDeleteDialog();
                break;

            case R.id.dialog_cancel:
                dialogDeleteDismiss();
                break;
            case R.id.dialog_be_sure:
                dialogDeleteDismiss();
                // The confirm dialog is closed first; the delete request then shows the loading
                // dialog.
                dealDeleteDate();
                break;

            default:
                break;
        }
    }

    /**
     * 删除链接
     */
    private void dealDeleteDate() {
        // Uses the device or scene endpoint plus the timing id; any mWay other than 1 takes the
        // scene path. Needs mTiming, which is set only in edit mode, the only mode where the
        // delete button is visible.
        String url;
        if (mWay == 1) {
            url = "https://api.timer-cloud.example/app-api/timing/" + mTiming.getId();
        } else {
            url = "https://api.timer-cloud.example/app-api/timing/scene/" + mTiming.getId();
        }
        toDeleteTiming(url);
    }

    /**
     * 关闭删除 dialog
     */
    private void dialogDeleteDismiss() {
        // Because dialog is shared, this closes whichever dialog is current.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 删除 提示
     */
    private void showDeleteDialog() {
        // Builds a confirm sheet with cancel and confirm buttons that are handled in onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        TextView dialog_be_sure = view.findViewById(R.id.dialog_be_sure);

        dialog_title.setText("确定删除此定时");
        dialog_cancel.setText("取消");
        dialog_be_sure.setText("确定");

        dialog_cancel.setOnClickListener(this);
        dialog_be_sure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);
        dialog.show();
        // 靠近屏幕底部
        Window window = dialog.getWindow();
        // The gravity is applied after show so the sheet sits at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

    }


    /**
     * 检查 设置重复 以及 时间
     */
    private void checkTimingDate() {

        // Type 3 with no weekdays is possible after choosing custom and then cancelling or
        // confirming no days; it is blocked here with "请先选择星期" (choose a weekday first).
        if (execType == 3 && mWeeklyDayList.size() == 0) {
            showShowDialog(1, "请先选择星期");
            return;
        }

        // execTime is null or empty when adding without ever confirming a time.
        if (execTime == null || execTime.equals("")) {
            showShowDialog(1, "请先设置时间");
            return;
        }

        // Any flag other than 1 or 2 passes validation but sends nothing.
        if (mFlag == 1) {
            dealAddDate();// 添加的情况
        } else if (mFlag == 2) {
            dealEditDate();// 修改的情况
        }
    }

    /**
     * 修改
     */
    private void dealEditDate() {
        String url;
        if (mWay == 1) {
            // Edit uses the same paths as add; only the HTTP method differs (PUT instead of POST).
            url = "https://api.timer-cloud.example/app-api/timing";
        } else {
            url = "https://api.timer-cloud.example/app-api/timing/scene";
        }
        toEditTiming(url);
    }

    /**
     * 添加
     */
    private void dealAddDate() {
        Map<String, Object> map = new HashMap<>();
        String url;
        // 判断是设备定时 还是 场景定时
        if (mWay == 1) {
            // Device timings are keyed by the device key id and scene timings by the scene id.
            map.put("deviceKeyId", mKey.getId());
            url = "https://api.timer-cloud.example/app-api/timing";
        } else {
            map.put("sceneId", mSceneId);
            url = "https://api.timer-cloud.example/app-api/timing/scene";
        }

        // execType is sent as a string, e.g. "3".
        map.put("execType", "" + execType);

        String[] s = new String[mWeeklyDayList.size()];
        // Copying into an array makes Gson write a JSON array, e.g. ["2","4"], while the edit path
        // reads the same data back as a comma-separated string.
        mWeeklyDayList.toArray(s);

        map.put("execWeeklyDay", s);
        // mState is only assigned on the device paths, so scene timings always send "00" here.
        if (mState == 1) {
            map.put("execState", "01");// 01开启 00关闭
        } else {
            map.put("execState", "00");
        }
        map.put("execTime", execTime);// xx时:xx分

        // The map is serialized once and passed as the raw request body.
        String timing = new Gson().toJson(map);

        toAddTiming(timing, url);

    }

    /**
     * 删除定时
     *
     * @param url 地址
     */
    private void toDeleteTiming(String url) {
        // Loading is shown before the request and dismissed in both callbacks.
        showShowDialog(2, null);
        new GSTask().deleteHttpRequest(this, url, new GSTask.IHttpCallback() {

            @Override
            public void onSuccess(JsonObject json) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                // The failure text is shown through showDialogRunInUi.
                showDialogRunInUi("删除失败");
            }
        });
    }

    /**
     * 修改定时
     *
     * @param url 地址
     */
    private void toEditTiming(String url) {
        showShowDialog(2, null);

        Map<String, Object> map = new HashMap<>();

        // The timing id tells the server which record to replace.
        map.put("timingId", mTiming.getId());

        // 服务器需要的参数

        map.put("execType", "" + execType);

        String[] s = new String[mWeeklyDayList.size()];
        mWeeklyDayList.toArray(s);
        map.put("execWeeklyDay", s);

        // Edit keeps the stored exec state, so this screen cannot switch a timing between on and
        // off.
        map.put("execState", mTiming.getExecState());
        map.put("execTime", execTime);// xx时:xx分

        String timing = new Gson().toJson(map);

        // Sends a PUT with the JSON body; success closes the screen.
        new GSTask().putHttpRequest(this, url, timing, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                showDialogRunInUi("修改失败");
            }
        });
    }

    /**
     * 添加定时
     *
     * @param timing 添加的字符串
     * @param url    地址
     */
    private void toAddTiming(String timing, String url) {

        showShowDialog(2, null);

        // Sends a POST with the JSON body built by dealAddDate; success closes the screen.
        new GSTask().postHttpRequest(this, url, timing, new GSTask.IHttpCallback() {

            @Override
            public void onSuccess(JsonObject json) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                showDialogRunInUi("创建失败");
            }
        });

    }

    /**
     * 处理 WheelView 的时间 选择
     * 显示 在 文本框
     */
    private void showTimeDate() {

        // Builds zero-padded HH:mm, e.g. 9 and 5 give "09:05" and 21 and 30 give "21:30", the same
        // format that setUpdateTime parses.
        execTime = "";

        if (mHour < 10) {
            execTime = execTime + ("0" + mHour) + ":";
        } else {
            execTime = execTime + (mHour) + ":";
        }

        if (mMinute < 10) {
            execTime = execTime + ("0" + mMinute);
        } else {
            execTime = execTime + (mMinute);
        }
        mTime_tv.setText(execTime);
    }

    /**
     * 选择设置 定时 时间
     */
    private void showTimeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_timing_time, null);

        TextView title_tv = view.findViewById(R.id.dialog_timing_time_title_tv);

        // 设置显示的 title
        if (mState == 1) {
            title_tv.setText("开启时间");
        } else if (mState == 2) {
            title_tv.setText("关闭时间");
        }

        mDialogTime_tv = view.findViewById(R.id.dialog_timing_time_text_tv);

        // 设置当前选择的时间
        if (execTime == null || execTime.equals("")) {
            // Shows "未设置" (not set) until a time has been confirmed.
            mDialogTime_tv.setText("未设置");
        } else {
            mDialogTime_tv.setText(execTime);
        }

        // 设置点击事件
        view.findViewById(R.id.dialog_timing_time_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.dialog_timing_time_be_sure_tv).setOnClickListener(this);

        WheelView hour_wv = view.findViewById(R.id.dialog_timing_time_hour_wv);
        WheelView minute_wv = view.findViewById(R.id.dialog_timing_time_minute_wv);

        // 设置 wv 的值 开始
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#f0f0f0");
        style.holoBorderColor = Color.parseColor("#00ffffff");
        style.selectedTextColor = Color.parseColor("#ec6c2d");
        style.textColor = Color.parseColor("#919191");
        style.textAlpha = 0.7f;
        hour_wv.setStyle(style);

        // 设置WheelView是否无限滚动
        hour_wv.setLoop(true);
        hour_wv.setSkin(WheelView.Skin.Holo);
        hour_wv.setWheelAdapter(new MyWheelAdapter(this));
        // 设置默认的值
        hour_wv.setWheelData(getHour());
        // Position equals the hour value because getHour lists 00 to 23 in order.
        hour_wv.setSelection(mHour);

        minute_wv.setStyle(style);
        minute_wv.setLoop(true);
        minute_wv.setSkin(WheelView.Skin.Holo);
        minute_wv.setWheelAdapter(new MyWheelAdapter(this));
        minute_wv.setWheelData(getMinute());
        minute_wv.setSelection(mMinute);

        // 设置 wv 的值 结束

        hour_wv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Debug log through ToastUtil.e.
                ToastUtil.e("----时钟滑轮   " + position);
                mHour = position;
                setDialogTime();
            }
        });

        minute_wv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                ToastUtil.e("----分钟滑轮   " + position);
                mMinute = position;
                setDialogTime();
            }
        });
        // 初始化 dialog
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);
        dialog.show();
        // 靠近屏幕底部
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * 为 时间选择对话框 添加 数据
     */
    private void setDialogTime() {

        // Uses the same padding as showTimeDate, but only updates the dialog label and leaves
        // execTime alone until confirm.
        String time = "";

        if (mHour < 10) {
            time = time + ("0" + mHour) + ":";
        } else {
            time = time + mHour + ":";
        }

        if (mMinute < 10) {
            time = time + ("0" + mMinute);
        } else {
            time = time + (mMinute);
        }

        mDialogTime_tv.setText(time);
    }


    /**
     * 获得重复自定义的数据
     */
    private void getRepeatCustomDate() {

        // Codes are collected in weekday order 1 to 7, whatever order the user tapped them in.
        List<String> week = new ArrayList<>();

        if (mTrci1.isSelected()) {
            week.add("1");
        }

        if (mTrci2.isSelected()) {
            week.add("2");
        }

        if (mTrci3.isSelected()) {
            week.add("3");
        }

        if (mTrci4.isSelected()) {
            week.add("4");
        }
        if (mTrci5.isSelected()) {
            week.add("5");
        }
        if (mTrci6.isSelected()) {
            week.add("6");
        }
        if (mTrci7.isSelected()) {
            week.add("7");
        }

        // A non-empty selection replaces the list. An empty one keeps the previous list: when
        // adding, execType falls back to 1; when editing, it stays 3 with the old days.
        if (week.size() != 0) {
            mWeeklyDayList.clear();
            mWeeklyDayList.addAll(week);
        } else {
            // 添加时没有选择 星期的话 默认为 只执行一次
            if (mFlag == 1) {
                execType = 1;
            }
        }

        showRepeatDate();
    }

    /**
     * 展示 重复日期的 多种显示
     */
    private void showRepeatDate() {
        /**
         * 各类别的主要含义如下：

         1：一次性定时指的是只执行一次定时计划，执行完成后就删除此定时 默认
         2：每天执行定特的定时计划，只要用户不删除定时，则每天都会执行
         3：根据“星期”进行定时，只有在指定星期，才执行。
         */
        if (execType == 1) {
            // Shows "执行一次" (run once).
            mRepeat_tv.setText("执行一次");
        } else if (execType == 2) {
            // Shows "每天" (every day).
            mRepeat_tv.setText("每天");
        } else if (execType == 3) {

            String s = "";

            // Each code maps to a day name followed by a space, "1" to 周日 through "7" to 周六, e.g.
            // ["2","4"] gives "周一 周三 "; unknown codes add nothing and an empty list clears the
            // row.
            for (int i = 0; i < mWeeklyDayList.size(); i++) {
                switch (mWeeklyDayList.get(i)) {
                    case "1":
                        s = s + "周日 ";
                        break;
                    case "2":
                        s = s + "周一 ";
                        break;

                    case "3":
                        s = s + "周二 ";
                        break;
                    case "4":
                        s = s + "周三 ";
                        break;
                    case "5":
                        s = s + "周四 ";
                        break;
                    case "6":
                        s = s + "周五 ";
                        break;
                    case "7":
                        s = s + "周六 ";
                        break;
                }
            }

            mRepeat_tv.setText(s);

        }
    }

    /**
     * 重复 对话框 选中状态
     */
    private void setTimingRepeatItem() {

        /**
         * 各类别的主要含义如下：
         1：一次性定时指的是只执行一次定时计划，执行完成后就删除此定时 默认
         2：每天执行定特的定时计划，只要用户不删除定时，则每天都会执行
         3：根据“星期”进行定时，只有在指定星期，才执行。
         */
        switch (execType) {
            // Exactly one item is selected for types 1 to 3; any other value leaves the items as
            // inflated.
            case 1:
                mOnlyOne_tri.setSelected(true);
                mEveryday_tri.setSelected(false);
                mCustom_tri.setSelected(false);
                break;
            case 2:
                mOnlyOne_tri.setSelected(false);
                mEveryday_tri.setSelected(true);
                mCustom_tri.setSelected(false);
                break;
            case 3:
                mOnlyOne_tri.setSelected(false);
                mEveryday_tri.setSelected(false);
                mCustom_tri.setSelected(true);
                break;
        }
    }

    /**
     * 重复选项的点击的回调
     *
     * @param execType 执行类别
     */
    public void setRepeat(int execType) {

        // The repeat items receive this activity through setTimingRepeatItem, which is why this is
        // public. The repeat dialog is closed before the custom one opens because they share the
        // dialog field.
        this.execType = execType;

        dismissDialog();

        if (execType == 3) {
            showRepeatCustomDialog();// 展示自定义的
        } else {
            // For once or daily, the row is updated at once with no further dialog.
            showRepeatDate();
        }
    }

    /**
     * 展示 设置重复的 dialog
     */
    private void showRepeatDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_timing_repeat, null);
        mOnlyOne_tri = view.findViewById(R.id.dialog_repeat_only_one_tri);
        // Each item gets its label and the execType it reports.
        mOnlyOne_tri.setTimingRepeatItem(this, "执行一次", 1);

        mEveryday_tri = view.findViewById(R.id.dialog_repeat_everyday_tri);
        mEveryday_tri.setTimingRepeatItem(this, "每天", 2);

        mCustom_tri = view.findViewById(R.id.dialog_repeat_custom_tri);
        mCustom_tri.setTimingRepeatItem(this, "自定义", 3);

        // 初始化dialog
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);
        dialog.show();
        // 靠近屏幕底部
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        // Runs after show and marks the current execType.
        setTimingRepeatItem();
    }

    /**
     * 展示 重复 自定义 的dialog
     */
    private void showRepeatCustomDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_timing_repeat_custom, null);
        // The toggles are looked up again on each opening, so getRepeatCustomDate reads the latest
        // dialog's state.
        mTrci1 = view.findViewById(R.id.dialog_timing_repeat_custom_item_1);
        mTrci2 = view.findViewById(R.id.dialog_timing_repeat_custom_item_2);
        mTrci3 = view.findViewById(R.id.dialog_timing_repeat_custom_item_3);
        mTrci4 = view.findViewById(R.id.dialog_timing_repeat_custom_item_4);
        mTrci5 = view.findViewById(R.id.dialog_timing_repeat_custom_item_5);
        mTrci6 = view.findViewById(R.id.dialog_timing_repeat_custom_item_6);
        mTrci7 = view.findViewById(R.id.dialog_timing_repeat_custom_item_7);

        mTrci1.setTimingRepeatCustomItem("周日");
        mTrci2.setTimingRepeatCustomItem("周一");
        mTrci3.setTimingRepeatCustomItem("周二");
        mTrci4.setTimingRepeatCustomItem("周三");
        mTrci5.setTimingRepeatCustomItem("周四");
        mTrci6.setTimingRepeatCustomItem("周五");
        mTrci7.setTimingRepeatCustomItem("周六");
        //添加点击事件
        view.findViewById(R.id.dialog_timing_repeat_custom_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.dialog_timing_repeat_custom_be_sure_tv).setOnClickListener(this);
        // 初始化dialog
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);
        dialog.show();
        // 靠近屏幕底部
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

    }

    /**
     * dialog 消失
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 获得小时的 数据
    private ArrayList<String> getHour() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            // Prefixing "0" and keeping the last two characters pads the number, e.g. 7 gives "07"
            // and 15 gives "015", which becomes "15".
            String hour = "0" + i;
            // 保证小时都是 2位数
            String s = hour.substring(hour.length() - 2);
            list.add(s);
        }
        return list;
    }

    // 获得分钟的数据
    private ArrayList<String> getMinute() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            // Same padding as getHour, for 00 to 59.
            String minute = "0" + i;
            // 保证分钟都是 2位数
            String s = minute.substring(minute.length() - 2);
            list.add(s);
        }
        return list;
    }

    /**
     * 在UI线程中弹出 给用户的 结果
     *
     * @param reminder 提示的文字
     */
    private void showDialogRunInUi(final String reminder) {
        // Posts to the UI thread so it can be called from the GSTask failure callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, reminder);
            }
        });
    }

    /**
     * 弹出 提示对话框
     *
     * @param type 对话框类型(1 提示文字，2 加载中)
     * @param msg  展示的信息
     */
    private void showShowDialog(int type, String msg) {
        if (showDialog == null) {
            // The dialog is created once and reused; setShowDialog switches it between message (1)
            // and loading (2).
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, msg);
        showDialog.show();
    }

    /**
     * 移除 弹出的窗口
     */
    private void dismissShowDialog() {
        // The null check keeps this from failing if no request or message has created the dialog
        // yet.
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


}
