/*
 * Runs the screen for one receiver device, which shows its name and one key on an on/off switcher
 * and offers toggling, a settings screen and a request that makes its indicator flash. The device
 * arrives as the "device" intent extra, and every method shares it. On each resume the page loads
 * the device's details over HTTP and asks the host for the current state through
 * HostCommunicationManager. Toggling sends a command built from the device code; an acknowledged
 * reply is reported to the server, while a rejected or failed send calls controlFailure on the
 * switcher. A MobPush receiver also updates the switcher from pushed state strings, and it is
 * removed again in onDestroy.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class ReceiverActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mTitle_tv;
    private OpenAndCloseSwitcher mSwitcher_oacs;
    /**
     * Device keys, kept in prefix order 00, 01, 02. The first key feeds the switcher and the whole
     * list goes to the settings screen. It stays empty until details load or the settings button
     * adds a placeholder.
     */
    private ArrayList<DeviceKey> mKeyList = new ArrayList<>();
    private ShowDialog showDialog;
    /**
     * Comes from the "device" intent extra, and most methods dereference it unchecked.
     * getDeviceDetails updates its name, room and common flag in place.
     */
    private Device mDevice;
    private MobPushReceiver mMobPushReceiver;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_receiver;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(ReceiverActivity.this, Color.parseColor("#ffffff"));
        mTitle_tb = findViewById(R.id.receiver_title_tb);
        mTitle_tv = mTitle_tb.getTitle();
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_setting);
        mSwitcher_oacs = findViewById(R.id.receiver_switcher_oacs);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.receiver_find_location_contain_ll).setOnClickListener(this);

        // The two callbacks map to the state codes 01 and 00, which toControlSwitch appends and
        // setSwitcher reads back.
        mSwitcher_oacs.setOnStateListener(new OpenAndCloseSwitcher.OnStateListener() {
            @Override
            public void hasOpen() {
                // 向开启的方向拨动
                toControlSwitch("01");
            }

            @Override
            public void hadClose() {
                // 向关闭的方向拨动
                toControlSwitch("00");
            }
        });

        //添加广播接收器
        mMobPushReceiver = new MobPushReceiver() {
            //接收自定义消息
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                ToastUtil.e("-----接收器页面接收自定义消息-  "+message.toString());
                // A push this page cannot read (not JSON, no stateStr, too short) is not for it.
                try {
                    checkPushDate(message.getContent());
                } catch (RuntimeException ignored) {
                }

            }

            //收到通知的回调
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                ToastUtil.e("-----接收器页面接收通知消息-  "+message.toString());
            }

            //当通知消息被点击的回调
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
                ToastUtil.e("-----接收器页面接收通知消息被点击事件-  "+message.toString());
            }

            //tag操作回调
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                ToastUtil.e("-----接收器页面接收tags的增改删查操作-  "+ tags.toString());
            }

            //alias操作回调
            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                ToastUtil.e("-----接收器页面接收tags的增改删查操作-  "+ alias);
            }
        };
        //将设置好的接收器添加到SDK中
        MobPush.addPushReceiver(mMobPushReceiver);
    }

    private void checkPushDate(String content){

        // Parses the push body as a JSON object and upper-cases stateStr so the hex comparisons
        // ignore case. Example: "2401abcd0001ff01" becomes "2401ABCD0001FF01". Its first four
        // characters match, characters 4 to 12 give "ABCD0001" to compare with the device code,
        // and the last two, "01", turn the switcher on. Non-JSON content, a missing field or a
        // stateStr shorter than four characters throws, and the caller swallows it.
        JsonObject data = new JsonParser().parse(content).getAsJsonObject();
        String stateStr = data.get("stateStr").getAsString().toUpperCase();
        // The mDevice null check covers a push that arrives before initDates has read the intent
        // extra.
        if (stateStr.substring(0,4).equals("2401")&&mDevice!=null){
            String physicalId = data.get("physicalId").getAsString().toUpperCase();
            // The physical id is upper-cased before comparing, and the device code slice is
            // compared against the stored code upper-cased.
            if (physicalId.equals(mDevice.getPhysicalId())&&
                    getDeviceCode().equals(stateStr.substring(4,12))){
                setSwitcher(stateStr.substring(stateStr.length()-2));
            }
        }
    }

    @Override
    protected void initDates() {
        mDevice = getIntent().getParcelableExtra("device");
        // Uses the name carried in the intent until the details request replaces it.
        setPageTitle();
    }

    public String getDeviceCode(){

        // Upper-cased so it matches the upper-cased stateStr slice in checkPushDate. The command
        // builders use the raw code instead.
        return mDevice.getDeviceCode().toUpperCase();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from the settings screen, so edits made there
        // appear once the details request answers.
        super.onResume();
        getDeviceDetails();
        toGetDeviceState();
    }

    private void setPageTitle(){
        // A null or empty name falls back to the fixed title.
        if (mDevice.getName() == null || mDevice.getName().equals("")) {
            mTitle_tv.setText("接收器");
        } else {
            mTitle_tv.setText(mDevice.getName());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){


            case R.id.title_bar_left_fl:
                finish();
                break;

            case R.id.title_bar_right_fl:

                Intent intent = new Intent(this,DeviceSettingActivity.class);

                // Before the details load, settings still gets one placeholder key whose key code
                // is the device code. That lets toNoticeService match it later.
                if (mKeyList.size()==0){
                    DeviceKey key = new DeviceKey();
                    key.setKeyCode(mDevice.getDeviceCode());
                    mKeyList.add(key);
                }
                intent.putExtra("device",mDevice);
                intent.putExtra("keyList",mKeyList);
                // Starts settings with request code 1 and passes the device and key list as
                // extras.
                startActivityForResult(intent,1);
                break;

            case R.id.receiver_find_location_contain_ll:
                toFindLocation();
                break;
        }
    }

    private void getDeviceDetails(){

        // Fetches the device by its id. Success fills mDevice and may rebuild mKeyList. Failure is
        // ignored, so the current title and key view stay as they are.
        new GSTask().getHttpRequest(this, "https://api.vendor.example/app-api/device/" + mDevice.getDeviceId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject responseData) {
                if (responseData.get("data").isJsonNull()) {
                    return;
                }

                JsonObject device = responseData.get("data").getAsJsonObject();
                // When deviceName or roomName is JSON null, the value on mDevice is left
                // unchanged. commonFlag and deviceKey are read without that check.
                boolean commonFlag = device.get("commonFlag").getAsBoolean();

                if (!device.get("deviceName").isJsonNull()) {
                    String deviceName = device.get("deviceName").getAsString();
                    mDevice.setName(deviceName);
                }
                if (!device.get("roomName").isJsonNull()) {
                    String deviceRoomName = device.get("roomName").getAsString();
                    mDevice.setRoomName(deviceRoomName);
                }
                mDevice.setCommonFlag(commonFlag);

                String deviceKeyStr = device.get("deviceKey").getAsJsonArray().toString();

                List<DeviceKey> deviceKeys = new Gson().fromJson(deviceKeyStr, new TypeToken<List<DeviceKey>>(){}.getType());
                // The key list and views are replaced only when the server returns exactly one
                // key. Otherwise mKeyList keeps its previous content. The key's code prefix picks
                // a slot of three, and the list keeps the filled slot alone.
                if (deviceKeys.size() == 1) {
                    DeviceKey[] keys = new DeviceKey[3];
                    for (int i=0;i<deviceKeys.size();i++) {
                        // Example: key code "01A3" has prefix "01" and goes to slot 1. A prefix
                        // other than 00, 01 or 02 fills no slot, which leaves mKeyList empty.
                        String keyFix = deviceKeys.get(i).getKeyCode().substring(0,2);
                        switch (keyFix) {
                            case "00":
                                keys[0] = deviceKeys.get(i);
                                break;
                            case "01":
                                keys[1] = deviceKeys.get(i);
                                break;
                            case "02":
                                keys[2] = deviceKeys.get(i);
                                break;
                        }
                    }
                    mKeyList.clear();
                    for (DeviceKey key : keys) {
                        if (key != null) {
                            mKeyList.add(key);
                        }
                    }
                    // Title and switcher changes are posted through runOnUiThread so they run on
                    // the main thread, whatever thread delivers the callback.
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
            public void onFailure(String error) {
            }
        });
    }

    private void setKeyView(){
        // Only the first key is shown; a key whose code prefix is none of 00-02 leaves none.
        if (mKeyList.size() > 0) {
            mSwitcher_oacs.setKeyNameAndRoomName(mKeyList.get(0));
        }
    }

    public void toGetDeviceState(){
        // The query is "7302" followed by the raw device code, and it is addressed to the host by
        // the device's physical id.
        String deviceState = "7302" + mDevice.getDeviceCode();
        ToastUtil.e("--查询接收器的当前状态--发送数据-  "+deviceState);

        HostCommunicationManager.sendInstruction(deviceState, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String s) {
                ToastUtil.w("--查询接收器的当前状态--收到数据-  "+s);
                // Only a reply exactly 16 characters long that starts with "7302" is used; its
                // last two characters are the state. Example: a qualifying reply ending in "00"
                // turns the switcher off.
                if (s.length()==16&&"7302".equals(s.substring(0,4))){
                    String stateData = s.substring(s.length()-2);
                    setSwitcher(stateData);
                }
            }
            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("--查询接收器的当前状态:   异常信息："+throwable.getMessage());
            }
        });
    }

    private void setSwitcher(String s){

        // Values other than "00" and "01" leave the switcher as it is.
        switch (s){
            case "00":
                mSwitcher_oacs.setState(false);
                break;

            case "01":
                mSwitcher_oacs.setState(true);
                break;
        }
    }

    private void toControlSwitch(String controlState){
        // 7401-0001-00 FF FFFFFF 01
        String controlSwitch = "7401" + mDevice.getDeviceCode() +
                "00FFFFFF" + controlState;

        ToastUtil.w("--控接收器--发送数据-  "+controlSwitch);

        // The progress dialog stays up until either callback dismisses it.
        showShowDialog(2,null);
        HostCommunicationManager.sendInstruction(controlSwitch, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String s) {
                dismissShowDialog();
                ToastUtil.w("--控接收器--收到数据-  "+s);
                // Only the exact reply "74010000" counts as success, and the same state is then
                // reported to the server. Any other reply, or an exception, calls controlFailure
                // on the switcher.
                if (s.equals("74010000")) {
                    ToastUtil.showToast(ReceiverActivity.this,"控成功");
                    toNoticeService(controlState);
                } else {
                    ToastUtil.showToast(ReceiverActivity.this,"控失败");
                    mSwitcher_oacs.controlFailure();
                }
            }

            @Override
            public void OnFailure(Throwable throwable) {
                dismissShowDialog();
                ToastUtil.e("----控失败："+throwable.getMessage());
                ToastUtil.showToast(ReceiverActivity.this,"控失败");
                mSwitcher_oacs.controlFailure();
            }
        });
    }

    private void toNoticeService(final String state){
        String url = "https://api.vendor.example/app-api/device/state/notify?deviceKeyId=";
        // Appends the id of each key whose code equals the device code. With the placeholder key
        // from the settings button, that is the key's id as set by DeviceKey's defaults.
        for (int i=0;i<mKeyList.size();i++){
            if (mKeyList.get(i).getKeyCode().equals(mDevice.getDeviceCode())) {
                url += mKeyList.get(i).getId();
            }
        }

        // ON OFF
        if (state.equals("00")){
            // Example: state "00" ends the query with "&state=OFF". A state other than 00 or 01
            // adds no state parameter.
            url += "&state=OFF";
        } else if (state.equals("01")){
            url += "&state=ON";
        }

        // The server's answer is not used on either path.
        new GSTask().getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject responseData) {
            }
            @Override
            public void onFailure(String error) {
            }
        });
    }


    private void toFindLocation(){

        // The find command is "70" plus the device code plus "0019". Only the reply "7000" is
        // shown as success.
        String findDevice = "70" + mDevice.getDeviceCode() + "0019";

        ToastUtil.w("--让接收器指示灯闪烁--发送数据-  "+findDevice);

        showShowDialog(2,null);
        HostCommunicationManager.sendInstruction(findDevice, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String s) {
                dismissShowDialog();
                ToastUtil.w("--让接收器指示灯闪烁--收到数据-  "+s);
                if (s.equals("7000")) {
                    ToastUtil.showToast(ReceiverActivity.this,"查找成功");
                } else {
                    ToastUtil.showToast(ReceiverActivity.this,"查找失败");
                }
            }

            @Override
            public void OnFailure(Throwable throwable) {
                dismissShowDialog();
                ToastUtil.e("--让接收器指示灯闪烁--错误信息-  "+throwable.getMessage());
                ToastUtil.showToast(ReceiverActivity.this,"查找失败");
            }
        });
    }


    private void showShowDialog(int what,String text){
        // The dialog is created once and reused by both commands that show it.
        if (showDialog==null){
            showDialog = new ShowDialog(this,R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what,text);
        showDialog.show();
    }

    private void dismissShowDialog(){
        // Safe to call before any dialog was shown, because showDialog is still null then.
        if (showDialog!=null){
            showDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the receiver added in initEvents stops the SDK from delivering pushes to this
        // finished activity.
        super.onDestroy();
        //注销广播接收器
        MobPush.removePushReceiver(mMobPushReceiver);
    }
}
