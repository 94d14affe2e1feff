/*
 * Collects devices that announce themselves through custom push messages while this screen is
 * open, and lets the user pick one of them. The "way" extra sets the mode. In mode 1, only devices
 * reported by the given host that are not type "0014" are listed, and the chosen one is registered
 * with the server. In mode 2, only type "0014" devices are listed, and the choice goes back to the
 * caller or on to the scene switcher screen. Each push is parsed, filtered, turned into a
 * 30-character device message, checked against the cached brand list and shown as a row. The push
 * receiver is added in initEvents and removed in onDestroy.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Brand;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.scene.SceneSwitcherActivity;
import com.caldelio.littlebabysitter.utils.DirectivesConvert;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.FindDeviceItem;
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
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class FindDeviceActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private LinearLayout mItemContain_ll;
    private View mNext;

    private ServerDataDao mServerDataDao;
    private ArrayList<Brand> mBrandList = new ArrayList<>();

    /**
     * Device messages already shown, in the order their rows were added; isExist uses it to drop
     * repeated reports of the same device.
     */
    private ArrayList<String>mAddDeviceMsgList=new ArrayList<>();

    /**
     * Rows in the same order as mAddDeviceMsgList, so one index addresses both; mIndexSelect
     * points into this list and stays -1 until the first row arrives.
     */
    private ArrayList<FindDeviceItem> mFindDeviceItemList=new ArrayList<>();
    private int mIndexSelect=-1;
    private ShowDialog showDialog;

    /**
     * Mode from the "way" extra: 1 adds a device under mHost, 2 picks a type "0014" device for a
     * scene; any other value lists nothing and the next button does nothing.
     */
    private int mWay;
    private Host mHost;
    /**
     * Read only in mode 2: 0 returns the chosen message to the caller, 2 also passes mScene to the
     * scene switcher screen, and other values open that screen without a scene.
     */
    private int mFlag;
    private Scene mScene;
    private MobPushReceiver mMobPushReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_device;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.find_device_title_tb);
        mTitle_tb.getTitle().setText("附近扫描");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mItemContain_ll = findViewById(R.id.find_device_item_contain_ll);
        mNext=findViewById(R.id.find_device_next_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mNext.setOnClickListener(this);

        //注册下面的对象就可以接收推送消息
        mMobPushReceiver =new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                ToastUtil.e("-----雷达页面接收自定义消息-  "+ mobPushCustomMessage.toString());
                // A push this page cannot read (not JSON, no stateStr, too short) is not for it.
                try {
                    checkPushDate(mobPushCustomMessage.getContent());
                } catch (RuntimeException ignored) {
                }
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("-----雷达页面接收通知消息-  "+ mobPushNotifyMessage.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtil.e("-----雷达页面接收通知消息被点击事件-  "+ mobPushNotifyMessage.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                ToastUtil.e("-----雷达页面接收tags的增改删查操作-  "+ strings.toString());
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
                ToastUtil.e("-----雷达页面接收tags的增改删查操作-  "+ s);
            }
        };

        // From here until onDestroy removes it, every custom push reaches checkPushDate.
        MobPush.addPushReceiver(mMobPushReceiver);

    }

    /**
     * Only pushes whose stateStr starts with "22" are treated as device reports; stateStr and
     * physicalId are upper-cased before addDevice compares the id with the host's and slices the
     * string.
     */
    private void checkPushDate(String content){
        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();

        String stateStr = jsonObject.get("stateStr").getAsString().toUpperCase();

        String action=stateStr.substring(0,2);
        if (action.equals("22")){
            String physicalId=jsonObject.get("physicalId").getAsString().toUpperCase();
            addDevice(physicalId,stateStr);
        }
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mWay = intent.getIntExtra("way", 0);

        if (mWay == 1) {
            mHost=intent.getParcelableExtra("host");
        } else if (mWay == 2) {
            mFlag = intent.getIntExtra("flag", 0);
            if (mFlag==2){
                mScene = intent.getParcelableExtra("scene");
            }
        }

        // The brand list is loaded once, so checkResult sees the brands cached when the screen
        // opened; if the cached JSON yields no list, mBrandList stays empty and every report is
        // rejected.
        mServerDataDao=new ServerDataDao(this);
        getBrandListFromDB();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.find_device_next_tv:
                // Both branches read the row at mIndexSelect, which is set to 0 in the same step
                // that first shows the next button.
                if (mWay == 1) {
                    getData();
                } else if (mWay == 2) {
                    toStartSceneSwitcherActivity();
                }

                break;
            default:
                break;
        }
    }

    private void getData() {
        FindDeviceItem findDeviceItem = mFindDeviceItemList.get(mIndexSelect);
        toAddDevice(findDeviceItem.getMachineId(),findDeviceItem.getAddDevice());
    }

    /**
     * Reads the device id from chars 2-10 of stateStr, the type from 18-22 and a hex-encoded name
     * from 22 on; a shorter stateStr throws, which the push receiver catches. The message is name
     * + type + id, so it is 30 long only for an 18-character name: an 18-char name, type "0003"
     * and id "A1B2C3D4" put the name at 0-18, "0003" at 18-22 and "A1B2C3D4" at 22-30.
     */
    public void addDevice(String physicalId ,String stateStr) {
        String deviceType=stateStr.substring(18,22);
        // Mode 1 accepts only reports from the paired host and skips type "0014"; mode 2 accepts
        // only type "0014", whichever host sent it.
        if ((mWay == 1 && physicalId.equals(mHost.getPhysicalId())&&!deviceType.equals("0014"))//配对主机可以获取除了开关之外所有的设备ID
        || (mWay==2&&deviceType.equals("0014"))
        ){

            String name=DirectivesConvert.hexStringToString(stateStr.substring(22));
            String deviceMsg = name+deviceType+stateStr.substring(2, 10);
            ToastUtil.w("-------设备信息----整理后---" +deviceMsg);

            // The length and checkResult tests reject reports whose decoded name has the wrong
            // shape; isExist stops the same device from getting a second row when it is pushed
            // again.
            if (deviceMsg.length()==30&&checkResult(deviceMsg)&&!isExist(deviceMsg)){
                mAddDeviceMsgList.add(deviceMsg);
                setDeviceItem(deviceMsg);
            }
        }
    }

    private boolean isExist(String msg) {
        boolean isExist=false;
        for (int i = 0; i < mAddDeviceMsgList.size(); i++) {
            if (msg.equals(mAddDeviceMsgList.get(i))){
                isExist=true;
                break;
            }
        }
        return isExist;
    }

    private void setDeviceItem(String msg) {
        mNext.setVisibility(View.VISIBLE);
        String machineId=null;
        if (mWay == 1) {
            machineId=mHost.getMachineId();
        }
        FindDeviceItem findDeviceItem=new FindDeviceItem(this);
        // The index passed is the message's position in mAddDeviceMsgList, equal to the row's
        // position in mFindDeviceItemList because both are appended together; machineId is null in
        // mode 2.
        findDeviceItem.setFindDeviceItem(this, msg,mAddDeviceMsgList.size()-1,machineId);
        mFindDeviceItemList.add(findDeviceItem);
        mItemContain_ll.addView(findDeviceItem);
        // Only the first row is selected automatically; rows added later leave the current choice
        // alone.
        if (mIndexSelect == -1) {
            mIndexSelect =0;
            setItemSelect();
        }
    }

    /**
     * Takes the brand from chars 0-4 with every "-" removed, so "AB--" is matched as brand "AB",
     * and requires chars 8-16 to be all digits; both slices fall inside the decoded name.
     */
    private boolean checkResult(String msg){
        boolean isValid=false;
        String brand = msg.substring(0, 4).replace("-", "");
        for (int i = 0; i < mBrandList.size(); i++) {
            if (brand.equals(mBrandList.get(i).getBrand())){
                isValid=true;
                break;
            }
        }
        if (!isValid){
            return  false;
        }

        String productSeries=msg.substring(8,16);
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(productSeries).matches();
    }

    private void getBrandListFromDB() {

        String json = mServerDataDao.getDataByUrlName("brandList");

        Gson gson = new Gson();

        List<Brand> brandList = gson.fromJson(json, new TypeToken<List<Brand>>() {
        }.getType());

        mBrandList.clear();
        if (brandList != null) {
            mBrandList.addAll(brandList);
        }
    }

    /**
     * Called with a row's index; setItemSelect then marks that row and clears the mark on every
     * other row.
     */
    public void itemHasSelected(int index) {
        ToastUtil.e("-----选中的下标   "+index);
        mIndexSelect=index;
        setItemSelect();
    }

    private void setItemSelect() {
        for (int i = 0; i < mFindDeviceItemList.size(); i++) {
            if (i==mIndexSelect){
                ToastUtil.e("-----选中的下标   显示   "+mIndexSelect);
                mFindDeviceItemList.get(i).setItemSelected(true);
            }else {
                mFindDeviceItemList.get(i).setItemSelected(false);
            }
        }

    }

    /**
     * Sends the chosen device's fields with the host's machineId; the id the server returns
     * becomes the new Device's id, while the device code comes from the report.
     */
    private void toAddDevice(final String machineId, final AddDevice addDevice) {
        // Dialog flag 2 is shown while the request runs, and each callback dismisses it.
        showShowDialog(2,null);
        HashMap<String, String> params = new HashMap<>();
        params.put("machineId", machineId);
        params.put("deviceType", addDevice.getDeviceType());
        params.put("deviceSubType", addDevice.getDeviceSubType());
        params.put("deviceCode", addDevice.getDeviceId());
        params.put("brand", addDevice.getBrandIdentity());
        params.put("productNo", addDevice.getProductSeries());
        params.put("leaveFactoryNo", addDevice.getFactoryBatch());

        Gson gson = new Gson();
        String json = gson.toJson(params);
        GSTask gsTask = new GSTask();
        gsTask.postHttpRequest(this, "https://api.smarthome.example/api/device", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                String deviceId = data.get("id").getAsString();

                Device device=new Device();
                device.setDeviceId(deviceId);
                device.setDeviceType(addDevice.getDeviceType());
                device.setDeviceSubType(addDevice.getDeviceSubType());
                device.setDeviceCode(addDevice.getDeviceId());
                device.setMachineId(machineId);

                Intent intent=new Intent(FindDeviceActivity.this,AddDeviceSetNameAndRoomActivity.class);
                intent.putExtra("device",device);
                startActivity(intent);

                // Result 1 tells the caller that a device was added; finishing keeps the scan
                // screen from reappearing after the naming screen.
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();
                // The failure dialog goes through runOnUiThread, and the screen stays open so the
                // user can try again.
                showDialogRunInUi(1,"添加失败");
            }
        });

    }

    /**
     * Both paths finish this screen: flag 0 hands the chosen message back as a result, and any
     * other flag opens the scene switcher screen.
     */
    private void toStartSceneSwitcherActivity() {

        FindDeviceItem findDeviceItem = mFindDeviceItemList.get(mIndexSelect);
        String deviceMsg = findDeviceItem.getDeviceMsg();
        // Without a flag (SceneSwitcherCodeActivity, request 2) the caller goes on with the switch found.
        if (mFlag == 0) {
            setResult(1, new Intent().putExtra("deviceMsg", deviceMsg));
            finish();
            return;
        }

        Intent intent=new Intent(this,SceneSwitcherActivity.class);

        intent.putExtra("flag",mFlag);
        if (mFlag==2){
            intent.putExtra("scene", mScene);
        }
        // Chars 22-30 of the device message are chars 2-10 of the original stateStr, the id read
        // in addDevice.
        String physicalId = deviceMsg.substring(22, 30).toUpperCase();
        intent.putExtra("switchId", physicalId);
        startActivity(intent);
        finish();
    }

    private void showDialogRunInUi(final int flag, final String reminder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, reminder);
            }
        });
    }

    /**
     * One dialog is created on first use and reused; each call only changes its flag and text
     * before showing it again.
     */
    private void showShowDialog(int flag,String reminder) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag,reminder);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addPushReceiver in initEvents so no further pushes reach this finished
        // screen.
        MobPush.removePushReceiver(mMobPushReceiver);
    }
}
