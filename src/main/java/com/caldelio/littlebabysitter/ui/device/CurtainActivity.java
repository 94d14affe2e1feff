/*
 * Runs one control page for a curtain, window or door device with one or two routes, chosen by the
 * device's sub-type. initDates takes the device from the intent, picks the single or double layout
 * and wires each route's switcher to toControlDevice. onResume then re-reads details from the
 * server and asks the host for the live states. Commands and queries are built by joining fixed
 * code strings with the device code, and are sent to the device's physical id; replies update the
 * switchers and state icons. setShowView must set isTwoCurtain before the first query, because
 * both the query string and the reply parsing depend on it. A push receiver, added in initEvents
 * and removed in onDestroy, re-runs the query when a matching push arrives.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.OpenAndCloseAndStopSwitcher;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 窗帘  窗户   门
 */
public class CurtainActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;

    private View mCurtainContain1_ll;
    private ImageView mCurtain1State_iv;
    private OpenAndCloseAndStopSwitcher mCurtain1Switcher_oacs;

    private View mCurtainContain2_ll;
    private ImageView mCurtain2State1_iv;
    private OpenAndCloseAndStopSwitcher mCurtain2Switcher1_oacs;
    private ImageView mCurtain2State2_iv;
    private OpenAndCloseAndStopSwitcher mCurtain2Switcher2_oacs;


    /**
     * Read from the intent extra "device" and dereferenced by nearly every method below.
     * getDeviceDetails updates its name, room name and common flag in place.
     */
    private Device    mDevice;
    /**
     * Ordered by route: index 0 holds the key whose code starts with "00", and index 1 the key
     * starting with "01". getDeviceDetails fills it, or onClick fills it with placeholder keys
     * while it is still empty. toNoticeService looks up key ids here.
     */
    private ArrayList<DeviceKey> mKeyList  = new ArrayList<>();
    /**
     * Set to true for sub-types 02, 04 and 06 and to false for 01, 03 and 05. Any other sub-type
     * leaves it at its default false.
     */
    private boolean                                              isTwoCurtain;
    /**
     * Kept so that onDestroy can remove the same instance that initEvents registered.
     */
    private MobPushReceiver                                      mMobPushReceiver;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_curtain;
    }

    @Override
    protected void initViews() {

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));

        mTitle_tb = findViewById(R.id.curtain_title_tb);
        // Kept so setPageTitle can reset the title later, once the server returns a new device
        // name.
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);

        //单个窗帘   内容布局容器
        mCurtainContain1_ll = findViewById(R.id.curtain_1_contain_ll);
        mCurtain1State_iv = findViewById(R.id.curtain_1_icon_state_iv);
        mCurtain1Switcher_oacs = findViewById(R.id.curtain_1_switcher_oacs);
        //多个窗帘   内容布局容器
        mCurtainContain2_ll = findViewById(R.id.curtain_2_contain_ll);
        mCurtain2State1_iv = findViewById(R.id.curtain_2_icon_state_1_iv);
        mCurtain2Switcher1_oacs = findViewById(R.id.curtain_2_switcher_1_oacss);
        mCurtain2State2_iv = findViewById(R.id.curtain_2_icon_state_2_iv);
        mCurtain2Switcher2_oacs = findViewById(R.id.curtain_2_switcher_2_oacss);

    }

    @Override
    protected void initEvents() {

        // onClick dispatches on the ids title_bar_left_fl and title_bar_right_fl, so these
        // containers only act if they carry those ids.
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);

        mMobPushReceiver = new MobPushReceiver() {

            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {
                ToastUtil.e("-----窗帘页面接收自定义消息-  " + customMessage.toString());
                // Only custom messages can trigger a state refresh. The other callbacks only log.
                // A push this page cannot read (not JSON, no stateStr, too short) is not for it.
                try {
                    checkPushDate(customMessage.getContent());
                } catch (RuntimeException ignored) {
                }
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {
                ToastUtil.e("-----窗帘页面接收通知消息-  " + notifyMessage.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {
                ToastUtil.e("-----窗帘页面接收通知消息被点击事件-  " + notifyMessage.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                ToastUtil.e("-----窗帘页面接收tags的增改删查操作-  " + tags.toString());
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                ToastUtil.e("-----窗帘页面接收tags的增改删查操作-  " + alias);
            }
        };
        MobPush.addPushReceiver(mMobPushReceiver);
    }

    /**
     * Example with device code 00A1B2C3: stateStr 240A00A1B2C30000 starts with 240A, its chars 6
     * to 11 are A1B2C3 (the device code without its first two chars), and it ends with 0000. A
     * push like that triggers a full re-query; the state itself is never read from the push.
     */
    private void checkPushDate(String content) {
        JsonObject asJsonObject = new JsonParser().parse(content).getAsJsonObject();
        String stateStr = asJsonObject.get("stateStr").getAsString().toUpperCase();
        // The null check guards a push handled while mDevice has not been set yet.
        if (stateStr.substring(0, 4).equals("240A")  && mDevice != null) {
            String physicalId = asJsonObject.get("physicalId").getAsString().toUpperCase();
            // The incoming id is upper-cased but the stored id is not, so a match needs the stored
            // physical id to be upper case already.
            if (physicalId.equals(mDevice.getPhysicalId())) {
                String deviceCode = stateStr.substring(6, 12);
                // The device code loses two chars and is compared with a six-char slice, so a
                // match is only possible when the device code is eight chars long.
                boolean sameDevice = getDeviceCode().substring(2).equals(deviceCode);
                if (sameDevice && stateStr.endsWith("0000")) {
                    toGetCurtainState();
                }
            }
        }
    }

    @Override
    protected void initDates() {
        //获取到设备的信息
        mDevice = getIntent().getParcelableExtra("device");
        // Needs the "device" extra; without it, mDevice is null and the first dereference throws.
        setShowView();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this page, including the return from DeviceSettingActivity, so
        // server details and live states are fetched again each time. The two requests are
        // independent and can complete in either order.
        super.onResume();
        //刷新设备信息
        getDeviceDetails();
        //获取到窗户的状态信息
        toGetCurtainState();
    }

    /**
     * Upper-cased so it can be compared with the upper-cased stateStr of a push. toGetCurtainState
     * and toControlDevice use the raw code instead.
     */
    public String getDeviceCode() {
        return mDevice.getDeviceCode().toUpperCase();
    }

    /**
     * 设置页面标题
     */
    private void setPageTitle() {
        // A non-empty name always wins. With no name, a sub-type outside 01 to 06 leaves the title
        // as it was.
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            mTitle_tv.setText(mDevice.getName());
            return;
        }
        switch (mDevice.getDeviceSubType()) {
            case "01":
            case "02":
                mTitle_tv.setText("窗帘");
                break;
            case "03":
            case "04":
                mTitle_tv.setText("窗户");
                break;
            case "05":
            case "06":
                mTitle_tv.setText("门");
                break;
        }
    }

    /**
     * 根据设备的信息设置显示的view
     */
    private void setShowView() {
        setPageTitle();

        setTypeImage();

        // Odd sub-types use the single layout and even ones the double layout. Only the visible
        // layout's switchers get listeners.
        if (mDevice.getDeviceSubType().equals("01") || mDevice.getDeviceSubType().equals("03") || mDevice.getDeviceSubType().equals("05")) {
            isTwoCurtain = false;
            //一个开关
            mCurtainContain1_ll.setVisibility(View.VISIBLE);
            mCurtainContain2_ll.setVisibility(View.GONE);

            mCurtain1Switcher_oacs.setOnStateListener(new OpenAndCloseAndStopSwitcher.OnStateListener() {
                @Override
                public void hasOpen() {
                    // Route one sends the device code as stored. The control codes are 01 for
                    // open, 02 for close and 00 for stop, the same codes that setStateView and
                    // toNoticeService interpret.
                    toControlDevice(mDevice.getDeviceCode(), "01", mCurtain1State_iv, mCurtain1Switcher_oacs);
                }

                @Override
                public void hadClose() {
                    toControlDevice(mDevice.getDeviceCode(), "02", mCurtain1State_iv, mCurtain1Switcher_oacs);
                }

                @Override
                public void hadStop() {
                    toControlDevice(mDevice.getDeviceCode(), "00", mCurtain1State_iv, mCurtain1Switcher_oacs);
                }
            });

        } else if (mDevice.getDeviceSubType().equals("02") || mDevice.getDeviceSubType().equals("04") ||
                mDevice.getDeviceSubType().equals("06")) {
            isTwoCurtain = true;
            //两个开关
            mCurtainContain1_ll.setVisibility(View.GONE);
            mCurtainContain2_ll.setVisibility(View.VISIBLE);

            mCurtain2Switcher1_oacs.setOnStateListener(new OpenAndCloseAndStopSwitcher.OnStateListener() {
                @Override
                public void hasOpen() {
                    toControlDevice(mDevice.getDeviceCode(), "01", mCurtain2State1_iv, mCurtain2Switcher1_oacs);
                }

                @Override
                public void hadClose() {
                    toControlDevice(mDevice.getDeviceCode(), "02", mCurtain2State1_iv, mCurtain2Switcher1_oacs);
                }

                @Override
                public void hadStop() {
                    toControlDevice(mDevice.getDeviceCode(), "00", mCurtain2State1_iv, mCurtain2Switcher1_oacs);
                }
            });

            // 第二路的编码: 前两位替换为 "01"
            mCurtain2Switcher2_oacs.setOnStateListener(new OpenAndCloseAndStopSwitcher.OnStateListener() {
                @Override
                public void hasOpen() {
                    // Example: code 00A1B2C3 becomes 01A1B2C3 for route two. This is the same form
                    // onClick builds for placeholder key index 1, so toNoticeService can find it.
                    toControlDevice("01" + mDevice.getDeviceCode().substring(2), "01", mCurtain2State2_iv, mCurtain2Switcher2_oacs);
                }

                @Override
                public void hadClose() {
                    toControlDevice("01" + mDevice.getDeviceCode().substring(2), "02", mCurtain2State2_iv, mCurtain2Switcher2_oacs);
                }

                @Override
                public void hadStop() {
                    toControlDevice("01" + mDevice.getDeviceCode().substring(2), "00", mCurtain2State2_iv, mCurtain2Switcher2_oacs);
                }
            });
        }

    }

    /**
     * 根据设备类型设置view
     */
    private void setTypeImage() {
        // Doors (05, 06) reuse the window selector. setStateView switches between the open and
        // closed images through setSelected.
        switch (mDevice.getDeviceSubType()) {
            case "01":
                //一个窗帘
                mCurtain1State_iv.setImageResource(R.drawable.selector_curtain_open_or_close);

                break;
            case "02":
                //两个窗帘
                mCurtain2State1_iv.setImageResource(R.drawable.selector_curtain_open_or_close);
                mCurtain2State2_iv.setImageResource(R.drawable.selector_curtain_open_or_close);
                break;
            case "03":
            case "05":
                //一个面窗户
                mCurtain1State_iv.setImageResource(R.drawable.selector_window_open_or_close);

                break;
            case "04":
            case "06":
                //两个面窗户
                mCurtain2State1_iv.setImageResource(R.drawable.selector_window_open_or_close);
                mCurtain2State2_iv.setImageResource(R.drawable.selector_window_open_or_close);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.title_bar_right_fl:
                Intent intent = new Intent(this, DeviceSettingActivity.class);
                // Placeholder keys carry only a key code, "0" + index + the device code without
                // its first two chars, for example 00A1B2C3 and 01A1B2C3. They are built only if
                // getDeviceDetails has not filled the list yet, and they stay until a later
                // getDeviceDetails clears it.
                if (mKeyList.size() == 0) {
                    int num = isTwoCurtain ? 2 : 1;
                    for (int i = 0; i < num; i++) {
                        DeviceKey key = new DeviceKey();
                        key.setKeyCode("0" + i + mDevice.getDeviceCode().substring(2));
                        mKeyList.add(key);
                    }
                }
                intent.putExtra("device", mDevice);
                intent.putExtra("keyList", mKeyList);
                // Request code 1 pairs with the check in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 获取窗帘的信息
     */
    public void toGetCurtainState() {
        // Example with code 00A1B2C3: a single device sends 7306000100A1B2C3, and a double device
        // sends 7306000200A1B2C301A1B2C3. The second code is rebuilt from chars 2 to 7 only, so it
        // equals route two's control code only for an eight-char device code.
        String infoStr = "";
        if (isTwoCurtain) {
            infoStr = "7306" + "0002" + mDevice.getDeviceCode() + "01" + mDevice.getDeviceCode().substring(2, 8);
        } else {
            infoStr = "7306" + "0001" + mDevice.getDeviceCode();
        }
        ToastUtil.e("--查询窗帘状态-  " + infoStr);
        HostCommunicationManager.sendInstruction(infoStr, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {

            @Override
            public void OnSuccess(String message) {
                ToastUtil.e("--查询窗帘状态结果-  " + message);
                // A reply is used only if it has the same 7306 prefix and at least 12 chars. The
                // first 8 chars are dropped, leaving 4 chars per route. Example: 730600010001
                // becomes 0001.
                if (message.length() >= 12 && "7306".equals(message.substring(0, 4))) {
                    message = message.substring(8);
                    dealStateData(message);
                }
            }

            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("--查询窗帘状态:   异常信息：" + throwable.getMessage());
            }
        });
    }

    /**
     * 处理服务响应的数据.
     */
    private void dealStateData(String data) {
        //根据长度判断
        if (isTwoCurtain) {
            // Any other length is ignored, so a reply whose route count does not fit the layout
            // leaves every view unchanged.
            if (data.length() == 8) {
                dealSingleCurtainState(mCurtain2Switcher1_oacs, mCurtain2State1_iv, data.substring(0, 4));
                dealSingleCurtainState(mCurtain2Switcher2_oacs, mCurtain2State2_iv, data.substring(4, 8));
            }
        } else {
            if (data.length() == 4) {
                dealSingleCurtainState(mCurtain1Switcher_oacs, mCurtain1State_iv, data);
            }
        }

    }

    /**
     * 处理单个窗帘信息
     */
    private void dealSingleCurtainState(OpenAndCloseAndStopSwitcher oacs, ImageView iconView, String data) {
        // A segment not starting with 00 is skipped. Otherwise its last two chars are the state;
        // for example, 0002 gives 02, closed.
        if (data.startsWith("00")) {
            setCurtainState(oacs, iconView, data.substring(2, 4));
        }
    }

    /**
     * 设置窗帘状态
     */
    private void setCurtainState(OpenAndCloseAndStopSwitcher oacs, ImageView iconView, String state) {
        // The switcher receives every state code, but setStateView only reacts to 01 and 02. A 00
        // (stop) or any other value leaves the icon's selection as it was.
        oacs.setState(state);

        setStateView(iconView, state);
    }

    /**
     * 根据状态设置view
     */
    private void setStateView(ImageView iconStateIv, String state) {
        if (state.equals("01")) {
            //开
            iconStateIv.setSelected(true);
        } else if (state.equals("02")) {
            //关
            iconStateIv.setSelected(false);
        }
    }

    /**
     * 发送指令控制设备
     */
    public void toControlDevice(final String deviceCode, final String control, final ImageView iconStateIv, final OpenAndCloseAndStopSwitcher oacs) {
        // Example: opening route one of 00A1B2C3 sends 741000A1B2C300FFFFFF01. The loading dialog
        // shown next is dismissed in both callbacks.
        final String infoStr = "7410" + deviceCode + "00FFFFFF" + control;
        ToastUtil.w("--控制窗帘 --发送数据  " + infoStr);
        showShowDialog(2, null);
        HostCommunicationManager.sendInstruction(infoStr, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {

            @Override
            public void OnSuccess(String message) {
                dismissShowDialog();
                ToastUtil.e("--控制窗帘成功 -  " + message);
                // Only the exact reply 74100000 counts as success. The icon then follows the sent
                // control code directly, with no re-query, and the server is notified. Any other
                // reply, and any transport failure, calls controlFailure on the switcher that
                // issued the command.
                if (message.length() == 8 && "74100000".equals(message)) {
                    //修改打开或者关闭的图标
                    setStateView(iconStateIv, control);
                    ToastUtil.showToast(CurtainActivity.this, "控制成功");
                    //上传服务器
                    toNoticeService(deviceCode, control);
                } else {
                    //修复失败的 方法
                    ToastUtil.showToast(CurtainActivity.this, "控制失败");
                    oacs.controlFailure();
                }
            }

            @Override
            public void OnFailure(Throwable throwable) {
                dismissShowDialog();
                ToastUtil.showToast(CurtainActivity.this, "控制失败");
                ToastUtil.e("--控制窗帘收到异常数据:   异常信息：" + throwable.getMessage());
                oacs.controlFailure();

            }
        });
    }

    /**
     * The route code is matched against the key codes in mKeyList, and each matching key's id is
     * appended. If mKeyList has not been filled yet, deviceKeyId stays empty. The result of the
     * request is ignored in both callbacks.
     */
    private void toNoticeService(String keyCode, String control) {
        String urlStr = "https://api.device-cloud.example/gsdq-api/device/state/notify?deviceKeyId=";
        // Key codes are compared exactly, including case, with the code passed in. That code comes
        // straight from the device code or the "01" route-two form.
        for (int i = 0; i < mKeyList.size(); i++) {
            if (mKeyList.get(i).getKeyCode().equals(keyCode)) {
                urlStr += mKeyList.get(i).getId();
            }
        }
        // 00 sends state PUASE, 01 sends ON and 02 sends OFF. Any other control code adds no state
        // parameter.
        if (control.equals("00")) {
            urlStr += "&state=PUASE";
        } else if (control.equals("01")) {
            urlStr += "&state=ON";
        } else if (control.equals("02")) {
            urlStr += "&state=OFF";
        }
        new GSTask().getHttpRequest(this, urlStr, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject data) {
            }

            @Override
            public void onFailure(String info) {
            }
        });
    }

    /**
     * 获取设备的详细
     */
    private void getDeviceDetails() {
        // The reply must contain data, commonFlag and deviceKey. Gson's get returns null for a
        // missing member, and calling isJsonNull or getAsBoolean on it would throw. deviceName and
        // roomName may be JSON null, in which case the old values stay.
        new GSTask().getHttpRequest(this, "https://api.device-cloud.example/gsdq-api/device/" + mDevice.getDeviceId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                if (!data.get("data").isJsonNull()) {
                    JsonObject jsonObject = data.get("data").getAsJsonObject();
                    boolean commonFlag = jsonObject.get("commonFlag").getAsBoolean();
                    if (!jsonObject.get("deviceName").isJsonNull()) {
                        String deviceName = jsonObject.get("deviceName").getAsString();
                        mDevice.setName(deviceName);
                    }
                    if (!jsonObject.get("roomName").isJsonNull()) {
                        String roomName = jsonObject.get("roomName").getAsString();
                        mDevice.setRoomName(roomName);
                    }

                    mDevice.setCommonFlag(commonFlag);

                    //解析 deviceKeyCode
                    String deviceKeyCode = jsonObject.get("deviceKey").getAsJsonArray().toString();
                    List<DeviceKey> keyList = new Gson().fromJson(deviceKeyCode, new TypeToken<List<DeviceKey>>() {
                    }.getType());
                    // && binds tighter than ||, so keys are used only when their count fits the
                    // layout: two for a double device or one for a single one. Otherwise mKeyList
                    // keeps what it had, including any placeholders.
                    if (keyList.size() == 2 && isTwoCurtain|| keyList.size() == 1 && !isTwoCurtain ) {
                        // Each key is placed by the first two chars of its code, for example
                        // 01A1B2C3 at index 1. Route order therefore does not depend on the order
                        // of the server's list.
                        DeviceKey[] keysArr = new DeviceKey[keyList.size()];
                        for (int i = 0; i < keyList.size(); i++) {
                            final String keyCode = keyList.get(i).getKeyCode();
                            switch (keyCode.substring(0, 2)) {
                                case "00":
                                    keysArr[0] = keyList.get(i);
                                    break;
                                case "01":
                                    keysArr[1] = keyList.get(i);
                                    break;
                                case "02":
                                    keysArr[2] = keyList.get(i);
                                    break;
                            }

                        }

                        // Cleared and refilled together, so placeholder keys from onClick are
                        // replaced by the server's keys with their ids.
                        mKeyList.clear();
                        Collections.addAll(mKeyList, keysArr);

                        // View changes are posted with runOnUiThread. The title is set again
                        // because deviceName may have changed it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //修改页面标题
                                setPageTitle();
                                setKeyView();
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(String info) {

            }
        });
    }

    /**
     * 根据key的信息配置view
     */
    private void setKeyView() {
        // Reads indices 0 and 1. The count check in getDeviceDetails keeps these within the list
        // size for the current layout before this runs.
        if (isTwoCurtain) {
            mCurtain2Switcher1_oacs.setKeyNameAndRoomName(mKeyList.get(0));
            mCurtain2Switcher2_oacs.setKeyNameAndRoomName(mKeyList.get(1));
        } else {
            mCurtain1Switcher_oacs.setKeyNameAndRoomName(mKeyList.get(0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the settings page also closes this page.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in initEvents, so pushes stop reaching this destroyed
        // activity.
        MobPush.removePushReceiver(mMobPushReceiver);
    }
    /**
     * Created lazily on the first show and reused by later commands. dismissShowDialog does
     * nothing before then.
     */
    private ShowDialog showDialog;

    /**
     * 显示加载页面
     */
    private void showShowDialog(int state, String message) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        // Sets state 2 with a null message before showing, so the dialog's content is refreshed on
        // every call.
        showDialog.setShowDialog(state, message);
        showDialog.show();
    }

    /**
     * 关闭加载页面
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
