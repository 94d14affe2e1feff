/*
 * One row of the device scan list. setFindDeviceItem stores the raw device string and machine id
 * and splits the string into fixed-width fields held in an AddDevice. It then picks an icon from
 * the type and subtype, shows the raw string and reports taps by index to FindDeviceActivity. The
 * activity drives the check mark through setItemSelected and reads the stored data back through
 * the getters.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

/**
 * 在扫描设备时，显示设备
 */

public class FindDeviceItem extends RelativeLayout {
    private Context mContext;

    private ImageView mDeviceImage_iv, mCheck_iv;
    private TextView mDeviceId_tv;
    /**
     * Kept only to hand back through getMachineId; it plays no part in parsing or display.
     */
    private String mMachineId;
    private String mDeviceMsg;
    private AddDevice mAddDevice;

    public FindDeviceItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_find_device_item, this);
        mDeviceImage_iv = findViewById(R.id.widget_find_device_item_device_image_iv);
        mDeviceId_tv = findViewById(R.id.widget_find_device_item_device_id_tv);
        mCheck_iv = findViewById(R.id.widget_find_device_item_check_iv);

    }

    /**
     * deviceId must be at least 30 characters long, because parseInformation cuts fixed ranges up
     * to position 30.
     */
    public void setFindDeviceItem(final FindDeviceActivity activity, String deviceId, final int index, String machineId) {

        mMachineId = machineId;
        mDeviceMsg = deviceId;

        // Parsing must come first, since setDeviceImage reads the type and subtype from
        // mAddDevice.
        parseInformation(deviceId);
        setDeviceImage();

        mDeviceId_tv.setText(deviceId);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.e("-----点击了");
                // index is the position given at bind time; the activity decides what selection
                // means and calls setItemSelected to show it.
                activity.itemHasSelected(index);
            }
        });
    }

    /**
     * 解析设备信息
     */

    private void parseInformation(String str) {
        // Field layout: [0,4) brand with any '-' removed, [4,8) series, [8,18) batch, [18,20)
        // type, [20,22) subtype, [22,30) device id. Characters after 30 are ignored, and a shorter
        // string throws StringIndexOutOfBoundsException.
        mAddDevice = new AddDevice();
        mAddDevice.setBrandIdentity(str.substring(0, 4).replace("-", ""));
        mAddDevice.setProductSeries(str.substring(4, 8));
        mAddDevice.setFactoryBatch(str.substring(8, 18));
        mAddDevice.setDeviceType(str.substring(18, 20));
        mAddDevice.setDeviceSubType(str.substring(20, 22));
        mAddDevice.setDeviceId(str.substring(22, 30));
    }

    /**
     * 设置扫描到对应设备的图片
     */
    private void setDeviceImage() {
        // Type and subtype are joined into one four-character key; for example, type "02" and
        // subtype "03" give "0203", which selects the one-way switch icon.
        String type = mAddDevice.getDeviceType();
        String subType = mAddDevice.getDeviceSubType();

        String str = type + subType;
        // A key that matches no case leaves whatever image the layout sets.
        switch (str) {

            case "0005":
            case "0203":
            case "0205":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher1); // 1路开关
                break;

            case "0006":
            case "0204":
            case "0206":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher2); // 2路开关
                break;

            case "0007":
            case "0014":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_switcher3); // 3路开关
                break;

            case "7F00":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_host); // 家庭壳
                break;

            case "0019":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_receiver); // 接收器
                break;

            case "0201":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_cuitain1); // 单路窗帘
                break;

            case "0202":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_cuitain2);
                break;

            case "0103":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket5); // 插座
                break;
            case "0105":
                mDeviceImage_iv.setImageResource(R.mipmap.icon_socket3); // 插座
                break;
        }
    }

    /**
     * Only the check icon's selected state changes, so its look depends on how that icon's
     * drawable reacts to being selected.
     */
    public void setItemSelected(boolean b) {
        mCheck_iv.setSelected(b);
    }

    public String getMachineId() {
        return mMachineId;
    }

    public AddDevice getAddDevice() {
        return mAddDevice;
    }

    public String getDeviceMsg() {
        return mDeviceMsg;
    }
}
