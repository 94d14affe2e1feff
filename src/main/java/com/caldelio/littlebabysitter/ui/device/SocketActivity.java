/*
 * Shows live readings for one smart socket and switches it on or off through a host device.
 * Readings arrive two ways: on each resume toGetSocketData sends a query instruction, and the push
 * receiver set up in initEvents passes matching push payloads through checkPushDate. Both paths
 * hand a hex slice to setQueryData, which fills the voltage, current, power and energy labels and
 * the switcher state. Toggling the switcher sends a control instruction, and only a confirmed
 * reply leads to the server state notification in toNoticeService. getDeviceDetails refreshes the
 * name and the key list from the server, and mKeyList is later handed to the settings page.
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

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocketActivity extends BaseActivity {

    //页面刷新的接收器
    private MobPushReceiver mMobPushReceiver;

    private ImageView mBigImage_iv;
    private TextView mTitle_tv;
    private TextView mV_tv;
    private TextView mI_tv;
    private TextView mP_tv;
    private TextView mE_tv;

    private OpenAndCloseSwitcher mSwitcher_oacs;

    /**
     * Read from the "device" intent extra in initDates; every method except checkPushDate uses it
     * without a null check, so the rest of the page assumes it is set.
     */
    private Device mDevice;
    /**
     * Holds at most one key after getDeviceDetails, and onClick may add a placeholder key built
     * from the device code before handing the list to the settings page.
     */
    private ArrayList<DeviceKey> mKeyList = new ArrayList<>();
    private TitleBar mTitle_tb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_socket;
    }

    @Override
    protected void initViews() {
        //状态栏颜色
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));

        mTitle_tb = findViewById(R.id.socket_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);
        mBigImage_iv = findViewById(R.id.socket_big_image_iv);
        mV_tv = findViewById(R.id.socket_V_tv);
        mI_tv = findViewById(R.id.socket_I_tv);
        mP_tv = findViewById(R.id.socket_P_tv);
        mE_tv = findViewById(R.id.socket_E_tv);
        mSwitcher_oacs = findViewById(R.id.socket_switcher_oacs);

    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        // Closing sends key type "00" and opening sends "01"; setQueryData reads the same two
        // codes back to set the switcher.
        mSwitcher_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
            @Override
            public void hadClose() {
                toControlSwitch("00");
            }

            @Override
            public void hasOpen() {
                toControlSwitch("01");
            }
        });
        //接收推送消息
        mMobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                // Only custom messages feed the readings; the other callbacks below just log.
                ToastUtil.e("-----插座页面接收自定义消息-  " + mobPushCustomMessage.toString());

                // A push this page cannot read (not JSON, no stateStr, too short) is not for it.
                try {
                    checkPushDate(mobPushCustomMessage.getContent());
                } catch (RuntimeException ignored) {
                }
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("-----插座页面接收通知消息-  " + mobPushNotifyMessage.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("-----插座页面接收通知消息被点击事件-  " + mobPushNotifyMessage.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                ToastUtil.e("-----插座页面接收tags的增改删查操作-  " + strings.toString());
            }

            @Override
            public void onAliasCallback(Context context, String alias, int i, int i1) {
                ToastUtil.e("-----插座页面接收tags的增改删查操作-  " + alias);
            }
        };
        MobPush.addPushReceiver(mMobPushReceiver);
    }

    private void checkPushDate(String content) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(content).getAsJsonObject();
        String stateStr = object.get("stateStr").getAsString().toUpperCase();
        ToastUtil.e("-----插座页面推送数据的长度-  "+stateStr.length());
        // Only payloads whose stateStr starts with "240C" are handled. Characters 4 to 12 must
        // hold the device code, and everything from 28 on goes to setQueryData, which reads up to
        // its 44th character.
        if (stateStr.substring(0, 4).equals("240C")){
            if (mDevice!=null){
                // Both the pushed id and stateStr are upper-cased. The stored device code is
                // upper-cased to match; the stored physical id is compared as it is.
                String realPhysicalId = object.get("physicalId").getAsString().toUpperCase();
                if (realPhysicalId.equals(mDevice.getPhysicalId())){
                    // The eight characters after the prefix are compared with the upper-cased
                    // stored code from getDeviceCode.
                    String realDeviceCode = stateStr.substring(4, 12);
                    if (getDeviceCode().equals(realDeviceCode)){
                        setQueryData(stateStr.substring(28));
                    }
                }
            }
        }
    }

    /**
     * Builds "7412" + device code + "00FFFFFF" + the two-character key type, so opening a device
     * with code D sends "7412" D "00FFFFFF01". A wait dialog shows until either callback dismisses
     * it.
     */
    private void toControlSwitch(String keyType) {
        String instruction = (new StringBuilder())
                .append("7412")
                .append(mDevice.getDeviceCode())
                .append("00FFFFFF")
                .append(keyType).toString();

        ToastUtil.w("---设置数据--发送数据--" + instruction);
        showShowDialog(2, null);
        HostCommunicationManager.sendInstruction(instruction, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String data) {
                dismissShowDialog();
                ToastUtil.w("---设置数据--成功--" + data);
                // Success needs the reply to be exactly "74120000"; any other reply, like a failed
                // call, calls controlFailure on the switcher and skips the server notification.
                if (data.length() == 8 && "74120000".equals(data)) {
                    ToastUtil.showToast(SocketActivity.this, "控成功");
                    // The server is told the new state only after the device confirmed it.
                    toNoticeService(keyType);
                } else {
                    ToastUtil.showToast(SocketActivity.this, "控失败");
                    mSwitcher_oacs.controlFailure();
                }
            }

            @Override
            public void OnFailure(Throwable e) {
                dismissShowDialog();
                ToastUtil.e("---设置数据--失败--" + e.getMessage());
                ToastUtil.showToast(SocketActivity.this, "控失败");
                mSwitcher_oacs.controlFailure();

            }
        });
    }

    @Override
    protected void initDates() {
        // Every later step reads mDevice, so this extra must be present.
        mDevice = getIntent().getParcelableExtra("device");
        setBigImage();
        setPageTitle();
    }

    /**
     * Sub-types other than "05" and "03" keep whatever image the layout sets.
     */
    private void setBigImage() {
        if (mDevice.getDeviceSubType().equals("05")){
            mBigImage_iv.setImageResource(R.mipmap.icon_socket3);
        }else if (mDevice.getDeviceSubType().equals("03")){
            mBigImage_iv.setImageResource(R.mipmap.icon_socket5);
        }
    }

    private void setPageTitle() {
        // A null or empty name falls back to the fixed socket title; this runs again after
        // getDeviceDetails may have changed the name.
        if (mDevice.getName()!=null&&!mDevice.getName().equals("")){
            mTitle_tv.setText(mDevice.getName());
        }else {
            mTitle_tv.setText("插座");
        }
    }

    /**
     * Upper-cased so it matches the upper-cased device code taken from a push state string.
     */
    public String getDeviceCode() {
        return mDevice.getDeviceCode().toUpperCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refreshes both the server details and the socket readings, so coming back
        // from the settings page shows current data.
        getDeviceDetails();
        toGetSocketData();
    }

    private void getDeviceDetails() {
        // The URL ends with the device id; onFailure does nothing, so the page keeps its previous
        // name and keys.
        new GSTask().getHttpRequest(this,
                "https://api.smarthome.example/api/device/" + mDevice.getDeviceId(), new GSTask.IHttpCallback() {

                    @Override
                    public void onSuccess(JsonObject data) {
                        // A null data member means nothing is updated. commonFlag and deviceKey
                        // are read without null checks, so the server reply must contain both.
                        if (!data.get("data").isJsonNull()) {
                            //获取 设备名称 房间名称 以及密钥列表
                            JsonObject dataObject = data.get("data").getAsJsonObject();

                            //通用flag标志
                            boolean commonFlag = dataObject.get("commonFlag").getAsBoolean();
                            mDevice.setCommonFlag(commonFlag);
                            //设置设备名称
                            if (!dataObject.get("deviceName").isJsonNull()) {
                                String deviceName = dataObject.get("deviceName").getAsString();
                                mDevice.setName(deviceName);
                            }
                            //设置房间名称
                            if (!dataObject.get("roomName").isJsonNull()) {
                                String roomName = dataObject.get("roomName").getAsString();
                                mDevice.setRoomName(roomName);
                            }
                            //获取密钥
                            JsonArray keyArray = dataObject.get("deviceKey").getAsJsonArray();
                            Gson gson = new Gson();
                            String keyString = keyArray.toString();
                            List<DeviceKey> keyList = gson.fromJson(keyString, new TypeToken<List<DeviceKey>>() {
                            }.getType());
                            // Key handling and the title refresh run only when the server returns
                            // exactly one key. Its code prefix picks a slot of three, and mKeyList
                            // is replaced by the filled slot (none if the prefix matched nothing).
                            if (keyList.size() == 1) {
                                DeviceKey[] kArray = new DeviceKey[3];
                                for (int i = 0; i < keyList.size(); i++) {
                                    String keyCode = keyList.get(i).getKeyCode().substring(0, 2);
                                    if (keyCode.equals("00")) {
                                        kArray[0] = keyList.get(i);
                                    } else if (keyCode.equals("01")) {
                                        kArray[1] = keyList.get(i);
                                    } else if (keyCode.equals("02")) {
                                        kArray[2] = keyList.get(i);
                                    }
                                }
                                mKeyList.clear();
                                for (DeviceKey key : kArray) {
                                    if (key != null) {
                                        mKeyList.add(key);
                                    }
                                }
                                //刷新页面标题
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPageTitle();
                                    }
                                });
                            }
                        }


                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * 获取电量信息
     **/
    public void toGetSocketData() {
        // The query is "7312" + device code + "00"; a failed call only logs, leaving the last
        // readings on screen.
        final String instruction = (new StringBuilder()).append("7312").append(mDevice.getDeviceCode()).append("00").toString();
        ToastUtil.w("---查询二三插--发送数据--" + instruction);
        HostCommunicationManager.sendInstruction(instruction, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(final String data) {
                ToastUtil.w("---查询电量状态--成功--" + data);
                ToastUtil.e("-----插座页面查询数据的长度-  "+data.length());
                // Accepted replies are exactly 48 characters, start with "7312" and hold "00" at
                // index 36 (4 + 16 * 2). Dropping the four-character prefix gives setQueryData a
                // 44-character slice, so its field at 42 to 44 is the reply's last two characters.
                if (data.length() == 48 && "7312".equals(data.substring(0, 4)) && data.startsWith("00", 4 + 16 * 2)) {
                    setQueryData(data.substring(4));
                }
            }

            @Override
            public void OnFailure(Throwable e) {
                ToastUtil.e("---查询电量状态--失败--" + e.getMessage());
            }
        });
    }

    /**
     * Reads fixed eight-character hex fields: voltage at 0, current at 8 and power at 16, each an
     * integer divided by 100, so "00005A3C" is 23100 and shows 231.0 V. Energy at 24 is the raw
     * bit pattern of a float. Characters 42 to 44 set the switcher, and codes other than "00" and
     * "01" leave it unchanged.
     */
    private void setQueryData(String s) {
        String strV = s.substring(0, 8);
        int v = Integer.parseInt(strV, 16);
        double dV = v / 100.0;
        mV_tv.setText(dV + " V");

        String strA = s.substring(8, 16);
        int a = Integer.parseInt(strA, 16);
        double dA = a / 100.0;
        mI_tv.setText(dA + " A");

        String strW = s.substring(16, 24);
        int w = Integer.parseInt(strW, 16);
        double dW = w / 100.0;
        mP_tv.setText(dW + " 瓦");

        //用电量
        String strE = s.substring(24, 32);
        // BigInteger.intValue keeps the low 32 bits and intBitsToFloat reads them as an IEEE 754
        // float, so "3F800000" becomes 1.0 and shows as 1.00.
        float x = Float.intBitsToFloat(new BigInteger(strE, 16).intValue());//十六进制字符串转换成浮点类型的方法
        DecimalFormat df = new DecimalFormat("#0.00");
        String dE = df.format(x);
        mE_tv.setText(dE + " 度");

        String keyType = s.substring(42, 44);
        if (keyType.equals("00")) {
            mSwitcher_oacs.setState(false);
        } else if (keyType.equals("01")) {
            mSwitcher_oacs.setState(true);
        }
    }

    /**
     * 上传开关状态通知给服务器
     **/
    private void toNoticeService(String keyType) {
        /**
         * 返回结果不做处理。
         * **/
        String path = "https://api.smarthome.example/api/device/state/notify?deviceKeyId=";
        // Appends the id of each key whose code equals the device code exactly, without
        // upper-casing; with one matching key and key type "01" the URL ends "deviceKeyId=" + that
        // id + "&state=ON".
        for (int i = 0; i < mKeyList.size(); i++) {
            if (mKeyList.get(i).getKeyCode().equals(mDevice.getDeviceCode())) {//匹配设备码
                path += mKeyList.get(i).getId();
            }
        }
        if (keyType.equals("00")) {
            path += "&state=OFF";
        } else if (keyType.equals("01")) {
            path += "&state=ON";
        }

        new GSTask().getHttpRequest(this, path, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject data) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_bar_left_fl://返回
                finish();
                break;
            case R.id.title_bar_right_fl://设备设置
                Intent intent = new Intent(this, DeviceSettingActivity.class);
                // The settings page always gets at least one key: when the server gave none, a key
                // holding only the device code is added, and it stays in mKeyList afterwards.
                if (mKeyList.size() == 0) {
                    DeviceKey key = new DeviceKey();
                    key.setKeyCode(mDevice.getDeviceCode());
                    mKeyList.add(key);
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
        // Request code 1 is the settings page; when it finishes with result code 2 this page
        // closes as well.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }


    //等待弹窗
    private ShowDialog showDialog;

    /**
     * One ShowDialog is created lazily and reused; each call sets its mode and message before
     * showing it again.
     */
    private void showShowDialog(int what, String errorString) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what, errorString);
        showDialog.show();
    }

    private void dismissShowDialog() {
        // Does nothing until showShowDialog has created the dialog.
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initEvents so pushes no longer reach this destroyed
        // page.
        MobPush.removePushReceiver(mMobPushReceiver);
    }
}
