/*
 * Shows and controls a one-, two- or three-key wall switch. The device's sub-type picks which of
 * three layouts is visible and sets the key count mSwitcherNum, and that count drives every query,
 * control and push path. Each key is toggled by sending a hex instruction through
 * HostCommunicationManager to the host named by the device's physical id, and the server is told
 * once the host confirms. On each resume the page reloads names and keys from the server and asks
 * the host for the current key states. Push messages received while the page is open update a
 * single key.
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
import com.caldelio.littlebabysitter.widget.OpenAndCloseSwitcher;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZeroFireSwitchActivity extends BaseActivity {

    /**
     * Device passed in the intent under "device". Every method except checkPushDate dereferences
     * it without a null check.
     */
    private Device mDevice;
    /**
     * Key records kept in index order 00/01/02. getDeviceDetails fills the list; if it is still
     * empty, onClick fills it with placeholder keys. It is handed to the settings page.
     */
    private ArrayList<DeviceKey> mKeyList = new ArrayList<>();

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;//标题

    private View mSwitcher1Contain_ll;//一开关
    private ImageView mSwitcher1Icon_iv;
    private OpenAndCloseSwitcher mSwitcher1Oacs_oacs;

    private View mSwitcher2Contain_ll;//两开关
    private ImageView mSwitcher2Icon1_iv;
    private ImageView mSwitcher2Icon2_iv;
    private OpenAndCloseSwitcher mSwitcher2Oacs1_oacs;
    private OpenAndCloseSwitcher mSwitcher2Oacs2_oacs;

    private View mSwitcher3Contain_ll;//三开关
    private ImageView mSwitcher3Icon1_iv;
    private ImageView mSwitcher3Icon2_iv;
    private ImageView mSwitcher3Icon3_iv;
    private OpenAndCloseSwitcher mSwitcher3Oacs1_oacs;
    private OpenAndCloseSwitcher mSwitcher3Oacs2_oacs;
    private OpenAndCloseSwitcher mSwitcher3Oacs3_oacs;

    /**
     * Set only by setShowView: sub-type 05 gives 1, 06 gives 2 and 07 gives 3. Any other sub-type
     * leaves it 0, so no key widgets are looked up and the per-count branches below select
     * nothing.
     */
    private int mSwitcherNum;//开关的个数
    //推送
    private MobPushReceiver mMobPushReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zero_fire_switch;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        mTitle_tb = findViewById(R.id.zero_fire_switch_title_tb);
        mTitle_tv = mTitle_tb.getTitle();

        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);

        // Only the containers are looked up here. The icons and switch widgets inside them are
        // looked up in setShowView once the key count is known, so those of the hidden layouts
        // stay null.
        mSwitcher1Contain_ll = findViewById(R.id.zero_fire_switch_1_contain_ll);
        mSwitcher2Contain_ll = findViewById(R.id.zero_fire_switch_2_contain_ll);
        mSwitcher3Contain_ll = findViewById(R.id.zero_fire_switch_3_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);

        // The receiver is registered with MobPush below and removed in onDestroy. As an anonymous
        // class, it holds a reference to this activity.
        mMobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                //自定义消息的回调方法
                ToastUtil.e("-----零火页面接收自定义消息-  " + mobPushCustomMessage.toString());
                // A push this page cannot read (not JSON, no stateStr, too short) is not for it.
                try {
                    checkPushDate(mobPushCustomMessage.getContent());
                } catch (RuntimeException ignored) {
                }
            }

            // The remaining callbacks only log; only custom messages change switch state.
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                //通知消息的回调方法
                ToastUtil.e("-----零火页面接收通知消息-  " + mobPushNotifyMessage.toString());

            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                //通知消息被点击事件的回调方法
                ToastUtil.e("-----零火页面接收通知消息被点击事件-  " + mobPushNotifyMessage.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                //tags的增改删查操作的回调方法
                ToastUtil.e("-----零火页面接收tags的增改删查操作-  " + strings.toString());

            }

            @Override
            public void onAliasCallback(Context context, String alias, int i, int i1) {
                //alias的增改删查操作的回调方法
                ToastUtil.e("-----零火页面接收tags的增改删查操作-  " + alias);
            }
        };
        MobPush.addPushReceiver(mMobPushReceiver);
    }

    /**
     * 检查推送数据的处理
     *
     * @param content 推送消息的内容
     */
    private void checkPushDate(String content) {
        // The content must be a JSON object with stateStr and physicalId. Positions read from
        // stateStr: 0-4 must be 2401, 4-6 is the key index, 6-12 is the device code minus its
        // first two characters, and 20-22 is the new state. Example: for device 00ABCDEF, a
        // stateStr with 01 at 4-6, ABCDEF at 6-12 and 01 at 20-22 turns the second key on.
        JsonObject jo = new JsonParser().parse(content).getAsJsonObject();
        String stateStr = jo.get("stateStr").getAsString().toUpperCase();
        if (stateStr.substring(0, 4).equals("2401")) {
            // A push is dropped while mDevice is null.
            if (mDevice != null) {
                // The pushed physicalId is upper-cased before it is compared with the stored id,
                // and the stored id is used as it is.
                if (jo.get("physicalId").getAsString().toUpperCase().equals(mDevice.getPhysicalId())) {
                    String tempStr = stateStr.substring(6, 12);
                    // Both sides are upper case here, because stateStr was upper-cased and
                    // getDeviceCode upper-cases the code.
                    if (getDeviceCode().substring(2).equals(tempStr)) {
                        dealPushData(stateStr.substring(4, 6), stateStr.substring(20, 22));
                    }
                }
            }
        }
    }

    /**
     * 处理推送过的来的数据
     *
     * @param keyIndex 开关的索引 00/01/02
     * @param stateStr 开关状态 00/01
     */
    private void dealPushData(String keyIndex, String stateStr) {
        // With one key the index is ignored and the only switch is set. With two or three keys, an
        // index past the count matches no branch. setSwitcher itself ignores states other than 00
        // and 01.
        if (mSwitcherNum == 1) {
            setSwitcher(mSwitcher1Oacs_oacs, mSwitcher1Icon_iv, stateStr);
        } else if (mSwitcherNum == 2) {
            if (keyIndex.equals("00")) {
                setSwitcher(mSwitcher2Oacs1_oacs, mSwitcher2Icon1_iv, stateStr);
            } else if (keyIndex.equals("01")) {
                setSwitcher(mSwitcher2Oacs2_oacs, mSwitcher2Icon2_iv, stateStr);
            }
        } else if (mSwitcherNum == 3) {
            if (keyIndex.equals("00")) {
                setSwitcher(mSwitcher3Oacs1_oacs, mSwitcher3Icon1_iv, stateStr);
            } else if (keyIndex.equals("01")) {
                setSwitcher(mSwitcher3Oacs2_oacs, mSwitcher3Icon2_iv, stateStr);
            } else if (keyIndex.equals("02")) {
                setSwitcher(mSwitcher3Oacs3_oacs, mSwitcher3Icon3_iv, stateStr);
            }
        }
    }

    @Override
    protected void initDates() {
        // Callers must supply a Device under "device", because setShowView reads it at once.
        mDevice = getIntent().getParcelableExtra("device");
        setShowView();//设置界面的一开关，两开关还是三开关
    }

    /**
     * 获取设备码
     */
    public String getDeviceCode() {
        // Upper-cased so it can be compared with the upper-cased push data in checkPushDate.
        return mDevice.getDeviceCode().toUpperCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume, so returning from the settings page refreshes names,
        // keys and states.
        getDeviceDetails();//从服务器获取设备详情
        toQueryState();//发送网管查询开关状态指令
    }

    /**
     * 获取信息
     */
    private void getDeviceDetails() {
        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, "https://api.vendor.example/vendor-api/device/" + mDevice.getDeviceId(),
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // A JSON-null data field ends the callback with nothing changed.
                        if (jsonObject.get("data").isJsonNull())
                            return;
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        // commonFlag is read with getAsBoolean, so it must be present and
                        // non-null. deviceName and roomName may be JSON null and are then left
                        // unchanged.
                        boolean commonFlag = data.get("commonFlag").getAsBoolean();
                        if (!data.get("deviceName").isJsonNull()){
                            String deviceName = data.get("deviceName").getAsString();
                            mDevice.setName(deviceName);
                        }
                        if (!data.get("roomName").isJsonNull()){
                            String roomName = data.get("roomName").getAsString();
                            mDevice.setRoomName(roomName);
                        }
                        mDevice.setCommonFlag(commonFlag);

                        JsonArray keyArray = data.get("deviceKey").getAsJsonArray();
                        String keyJson = keyArray.toString();
                        Type type = new TypeToken<List<DeviceKey>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<DeviceKey> keyList = gson.fromJson(keyJson, type);
                        // The key list is accepted only when its size equals the count from the
                        // sub-type. Otherwise mKeyList and the key views stay as they were.
                        if (keyList.size() == mSwitcherNum) {
                            // Keys are placed by the first two characters of their keyCode, so
                            // slot 0/1/2 matches switch 1/2/3 whatever order the server sends.
                            // Example: a server order of [01…, 00…] becomes [00…, 01…].
                            DeviceKey[] key = new DeviceKey[keyList.size()];
                            for (int i = 0; i < keyList.size(); i++) {
                                String code = keyList.get(i).getKeyCode().substring(0, 2);
                                if (code.equals("00")) {
                                    key[0] = keyList.get(i);
                                } else if (code.equals("01")) {
                                    key[1] = keyList.get(i);
                                } else if (code.equals("02")) {
                                    key[2] = keyList.get(i);
                                }
                            }
                            // The list is cleared first, so repeated resumes do not grow it. A key
                            // whose code matches no slot leaves a null entry in the copied array.
                            mKeyList.clear();
                            Collections.addAll(mKeyList, key);

                            // UI updates are posted through runOnUiThread, so they run on the main
                            // thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setPageTitle();
                                    setKeyView();
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * 设置开关的信息
     */
    private void setKeyView() {
        // Binds key i to switch i+1. It does nothing when the size of mKeyList differs from the
        // switch count.
        switch (mSwitcherNum) {
            case 1://一开关
                if (mKeyList.size() == 1) {
                    mSwitcher1Oacs_oacs.setKeyNameAndRoomName(mKeyList.get(0));
                }
                break;
            case 2://两开关
                if (mKeyList.size() == 2) {
                    mSwitcher2Oacs1_oacs.setKeyNameAndRoomName(mKeyList.get(0));
                    mSwitcher2Oacs2_oacs.setKeyNameAndRoomName(mKeyList.get(1));
                }
                break;
            case 3://三开关
                if (mKeyList.size() == 3) {
                    mSwitcher3Oacs1_oacs.setKeyNameAndRoomName(mKeyList.get(0));
                    mSwitcher3Oacs2_oacs.setKeyNameAndRoomName(mKeyList.get(1));
                    mSwitcher3Oacs3_oacs.setKeyNameAndRoomName(mKeyList.get(2));
                }
                break;
        }
    }

    /**
     * 设置页面的标题
     */
    private void setPageTitle() {
        // Falls back to the fixed label 开关 when the name is null or empty.
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            mTitle_tv.setText(mDevice.getName());
        } else {
            mTitle_tv.setText("开关");
        }
    }

    /**
     * 根据设备的子类型来设置展示的标签
     */
    private void setShowView() {
        // Runs before the name is refreshed from the server, so the first title comes from the
        // Device in the intent.
        setPageTitle();
        //不同的设备子类型对应不同的开关个数
        switch (mDevice.getDeviceSubType()) {
            // Each case shows only its own container, looks up its widgets and attaches listeners:
            // closing a key sends state 00 and opening it sends 01.
            case "05":
                mSwitcherNum = 1;
                mSwitcher1Contain_ll.setVisibility(View.VISIBLE);
                mSwitcher2Contain_ll.setVisibility(View.GONE);
                mSwitcher3Contain_ll.setVisibility(View.GONE);

                mSwitcher1Icon_iv = findViewById(R.id.zero_fire_switch_1_icon_light_iv);
                mSwitcher1Oacs_oacs = findViewById(R.id.zero_fire_switch_1_switcher_oacs);

                mSwitcher1Oacs_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {//关闭
                        // The first key is always addressed by the unchanged device code.
                        toControlSwitch(mDevice.getDeviceCode(), "00", mSwitcher1Icon_iv, mSwitcher1Oacs_oacs);
                    }

                    @Override
                    public void hasOpen() {//打开
                        toControlSwitch(mDevice.getDeviceCode(), "01", mSwitcher1Icon_iv, mSwitcher1Oacs_oacs);
                    }
                });
                break;
            case "06":
                mSwitcherNum = 2;
                mSwitcher1Contain_ll.setVisibility(View.GONE);
                mSwitcher2Contain_ll.setVisibility(View.VISIBLE);
                mSwitcher3Contain_ll.setVisibility(View.GONE);

                mSwitcher2Icon1_iv = findViewById(R.id.zero_fire_switch_2_icon_light_1_iv);
                mSwitcher2Icon2_iv = findViewById(R.id.zero_fire_switch_2_icon_light_2_iv);
                mSwitcher2Oacs1_oacs = findViewById(R.id.zero_fire_switch_2_switcher_1_oacs);
                mSwitcher2Oacs2_oacs = findViewById(R.id.zero_fire_switch_2_switcher_2_oacs);

                mSwitcher2Oacs1_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {

                        toControlSwitch(mDevice.getDeviceCode(), "00", mSwitcher2Icon1_iv, mSwitcher2Oacs1_oacs);
                    }

                    @Override
                    public void hasOpen() {

                        toControlSwitch(mDevice.getDeviceCode(), "01", mSwitcher2Icon1_iv, mSwitcher2Oacs1_oacs);
                    }
                });
                mSwitcher2Oacs2_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {

                        // The second key's code is 01 plus the device code after its first two
                        // characters, e.g. 00ABCDEF becomes 01ABCDEF. The third key is built the
                        // same way with 02.
                        toControlSwitch("01" + mDevice.getDeviceCode().substring(2), "00", mSwitcher2Icon2_iv, mSwitcher2Oacs2_oacs);
                    }

                    @Override
                    public void hasOpen() {
                        toControlSwitch("01" + mDevice.getDeviceCode().substring(2), "01", mSwitcher2Icon2_iv, mSwitcher2Oacs2_oacs);
                    }
                });
                break;
            case "07":
                mSwitcherNum = 3;
                mSwitcher1Contain_ll.setVisibility(View.GONE);
                mSwitcher2Contain_ll.setVisibility(View.GONE);
                mSwitcher3Contain_ll.setVisibility(View.VISIBLE);

                mSwitcher3Icon1_iv = findViewById(R.id.zero_fire_switch_3_icon_light_1_iv);
                mSwitcher3Icon2_iv = findViewById(R.id.zero_fire_switch_3_icon_light_2_iv);
                mSwitcher3Icon3_iv = findViewById(R.id.zero_fire_switch_3_icon_light_3_iv);
                mSwitcher3Oacs1_oacs = findViewById(R.id.zero_fire_switch_3_switcher_1_oacs);
                mSwitcher3Oacs2_oacs = findViewById(R.id.zero_fire_switch_3_switcher_2_oacs);
                mSwitcher3Oacs3_oacs = findViewById(R.id.zero_fire_switch_3_switcher_3_oacs);
                mSwitcher3Oacs1_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {
                        toControlSwitch(mDevice.getDeviceCode(), "00", mSwitcher3Icon1_iv, mSwitcher3Oacs1_oacs);
                    }

                    @Override
                    public void hasOpen() {
                        toControlSwitch(mDevice.getDeviceCode(), "01", mSwitcher3Icon1_iv, mSwitcher3Oacs1_oacs);
                    }
                });

                mSwitcher3Oacs2_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {
                        toControlSwitch("01" + mDevice.getDeviceCode().substring(2), "00", mSwitcher3Icon2_iv, mSwitcher3Oacs2_oacs);
                    }

                    @Override
                    public void hasOpen() {
                        toControlSwitch("01" + mDevice.getDeviceCode().substring(2), "01", mSwitcher3Icon2_iv, mSwitcher3Oacs2_oacs);
                    }
                });

                mSwitcher3Oacs3_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
                    @Override
                    public void hadClose() {
                        toControlSwitch("02" + mDevice.getDeviceCode().substring(2), "00", mSwitcher3Icon3_iv, mSwitcher3Oacs3_oacs);
                    }

                    @Override
                    public void hasOpen() {
                        toControlSwitch("02" + mDevice.getDeviceCode().substring(2), "01", mSwitcher3Icon3_iv, mSwitcher3Oacs3_oacs);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 发送网关指令--打开或者关闭开关
     * @param deviceCode 设备码，当时是一开关时，是默认值，两开关和三开关是其对应开关的设备码
     * @param state 打开为01 关闭为00
     * @param icon_iv 开关的图标
     * @param oacs 开关控件
     */
    private void toControlSwitch(String deviceCode, String state, ImageView icon_iv, OpenAndCloseSwitcher oacs) {
        //格式：7401+设备码+00ffffff+状态

        String text = "7401" + deviceCode + "00ffffff" + state;
        // Example: switching on the second key of device 00ABCDEF sends 740101ABCDEF00ffffff01.
        ToastUtil.w("--控制零火开关--发送数据--" + text + "    主机id  " + mDevice.getPhysicalId());
        // The icon state to apply if the host confirms the change.
        final boolean flag = state.equals("01") ;
        // Both callbacks dismiss this dialog on every path.
        showShowDialog(2,null);

        HostCommunicationManager.sendInstruction(text, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String msg) {
                dismissShowDialog();
                ToastUtil.w("--控制零火开关--成功--" + msg);
                // Only the exact reply 74010000 counts as success. Any other reply is handled the
                // same as a transport failure, through controlFailure.
                if (msg.equals("74010000")) {//成功
                    ToastUtil.showToast(ZeroFireSwitchActivity.this, "控成功");
                    // The icon changes only after confirmation, and the server is notified only
                    // then, with the same key code that went to the host.
                    icon_iv.setSelected(flag);
                    toNoticeService(deviceCode, state);

                } else {
                    ToastUtil.showToast(ZeroFireSwitchActivity.this, "控失败");
                    oacs.controlFailure();
                }
            }

            @Override
            public void OnFailure(Throwable t) {
                dismissShowDialog();
                ToastUtil.e("--控制零火开关--失败" + t.getMessage());
                ToastUtil.showToast(ZeroFireSwitchActivity.this, "控失败");
                oacs.controlFailure();
            }
        });
    }

    /**
     * 通知服务器本地运用控制了零火开关
     *
     * @param keyCode 键的码
     * @param state   状态
     */
    private void toNoticeService(String keyCode, String state) {
        String url = "https://api.vendor.example/vendor-api/device/state/notify?deviceKeyId=";
        // Appends the id of the key whose keyCode equals the code sent to the host. If no key
        // matches, the request goes out with an empty deviceKeyId.
        for (int i = 0; i < mKeyList.size(); i++) {
            if (mKeyList.get(i).getKeyCode().equals(keyCode)) {
                url += mKeyList.get(i).getId();
            }
        }
        // 00 maps to OFF and 01 to ON. Any other value adds no state parameter.
        if (state.equals("00")) {
            url += "&state=OFF";
        } else if (state.equals("01")) {
            url += "&state=ON";
        }
        GSTask gsTask = new GSTask();
        // The reply is ignored either way, and the switch view is not changed if this request
        // fails.
        gsTask.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 发送查询零火开关指令
     * 指令格式：7306 数量 设备码
     * 00：关
     * 01：开
     */
    public void toQueryState() {
        // With device code 00ABCDEF: one key sends 7306000100ABCDEF; two keys send
        // 7306000200ABCDEF01ABCDEF; three keys send 7306000300ABCDEF01ABCDEF02ABCDEF. The count
        // field is 00 followed by the key count. substring(2, 8) needs a device code of at least
        // eight characters.
        String text = "7306";
        if (mSwitcherNum == 1) {
            text += "00" + "01" + mDevice.getDeviceCode();
        } else if (mSwitcherNum == 2) {
            // This branch gives the same shape as the others but assigns the whole string instead
            // of appending to 7306.
            text = "73060002" + mDevice.getDeviceCode() + "01" + mDevice.getDeviceCode().substring(2, 8);
        } else if (mSwitcherNum == 3) {
            text += "00" + "03" + mDevice.getDeviceCode() + "01" + mDevice.getDeviceCode().substring(2, 8) + "02" + mDevice.getDeviceCode().substring(2, 8);
        }
        ToastUtil.w("---发送查询零火开关状态数据:   "+text);
        HostCommunicationManager.sendInstruction(text, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {

            @Override
            public void OnSuccess(String msg) {
                ToastUtil.w("---收到查询零火开关状态数据:  " + msg);
                // A reply must start with 7306 and be at least 12 characters long. The first eight
                // characters are skipped and the rest holds the per-key status.
                if (msg.length() >= 12 && "7306".equals(msg.substring(0, 4))) {
                    String tempData = msg.substring(8);
                    dealQueryStateData(tempData);
                }
            }

            @Override
            public void OnFailure(Throwable t) {
                ToastUtil.e("---收到查询零火开关状态--错误信息:  " + t.getMessage());
            }
        });
    }

    /**
     * 处理数据
     *
     * @param tempMsg 每个开关4位的状态数据
     */
    private void dealQueryStateData(String tempMsg) {
        // Each key contributes four characters, so a remainder that is not exactly 4 × count is
        // ignored. Example: three keys need 12 characters, split at 0-4, 4-8 and 8-12.
        if (tempMsg.length() != mSwitcherNum * 4) {
            return;
        }
        if (mSwitcherNum == 1) {
            dealSingleDeviceStateData(mSwitcher1Oacs_oacs, mSwitcher1Icon_iv, tempMsg);
        } else if (mSwitcherNum == 2) {
            dealSingleDeviceStateData(mSwitcher2Oacs1_oacs, mSwitcher2Icon1_iv, tempMsg.substring(0, 4));
            dealSingleDeviceStateData(mSwitcher2Oacs2_oacs, mSwitcher2Icon2_iv, tempMsg.substring(4, 8));
        } else if (mSwitcherNum == 3) {
            dealSingleDeviceStateData(mSwitcher3Oacs1_oacs, mSwitcher3Icon1_iv, tempMsg.substring(0, 4));
            dealSingleDeviceStateData(mSwitcher3Oacs2_oacs, mSwitcher3Icon2_iv, tempMsg.substring(4, 8));
            dealSingleDeviceStateData(mSwitcher3Oacs3_oacs, mSwitcher3Icon3_iv, tempMsg.substring(8, 12));
        }
    }

    /**
     * 处理单个开关的数据
     */
    private void dealSingleDeviceStateData(OpenAndCloseSwitcher oacs, ImageView ivLog, String msg) {
        // A chunk is applied only if it starts with 00, and its last two characters are the state.
        // Examples: 0001 turns the key on, 0000 turns it off, and 0101 is ignored.
        if (msg.startsWith("00")) {
            String state = msg.substring(2);
            setSwitcher(oacs, ivLog, state);
        }
    }

    /**
     * 设置开关状态和logo
     *
     * @param switcher 开关控件
     * @param icon logo
     * @param state 状态
     */
    private void setSwitcher(OpenAndCloseSwitcher switcher, ImageView icon, String state) {
        // The icon and the switch are set together. Any state other than 00 or 01 leaves both
        // unchanged.
        if (state.equals("00")) {
            icon.setSelected(false);
            switcher.setState(false);
        } else if (state.equals("01")) {
            icon.setSelected(true);
            switcher.setState(true);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_fl://返回
                finish();
                break;
            case R.id.title_bar_right_fl://设置
                Intent intent = new Intent(this, DeviceSettingActivity.class);
                // If no key list has loaded, placeholder keys are made with codes 0i plus the
                // device-code tail, e.g. 00ABCDEF and 01ABCDEF for two keys. They carry no id,
                // stay in mKeyList, and are replaced by the next accepted getDeviceDetails.
                if (mKeyList.size() == 0) {
                    for (int i = 0; i < mSwitcherNum; i++) {
                        DeviceKey key = new DeviceKey();
                        key.setKeyCode("0" + i + mDevice.getDeviceCode().substring(2));
                        mKeyList.add(key);
                    }
                }
                intent.putExtra("device", mDevice);
                intent.putExtra("keyList", mKeyList);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings page started in onClick. Result code 2 from it closes
        // this page too.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Created lazily on first use and reused for every later control request.
     */
    private ShowDialog showDialog;

    /**
     * 展示进度 dialog
     */
    private void showShowDialog(int what,String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what,msg);
        showDialog.show();
    }

    /**
     * 隐藏进度
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initEvents, so pushes stop reaching this activity once
        // it is destroyed.
        MobPush.removePushReceiver(mMobPushReceiver);
    }
}
