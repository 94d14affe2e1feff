/*
 * Builds one tappable row of the add-device picker, made of an icon and a label inflated from a
 * layout and filled in from an index and two type-code strings. A caller constructs the view and
 * then calls setDeviceItem. The constructor's init must run first, because the fill methods write
 * into the two views it looks up. Taps hand the same index and codes back to
 * AddHostOrDeviceActivity.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.AddHostOrDeviceActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

public class AddDeviceDeviceItem extends LinearLayout {

    private ImageView mImage_iv;
    private TextView mText_tv;


    /**
     * Kept so init can inflate the layout with the context passed to the constructor.
     */
    private Context mContext;

    public AddDeviceDeviceItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_device_device_item, this);
        mImage_iv = findViewById(R.id.widget_add_device_device_item_iv);
        mText_tv = findViewById(R.id.widget_add_device_device_item_tv);
    }

    /**
     * The index is not used to pick a picture except for the value 0; otherwise it is only handed
     * back to the activity on tap, so AddDeviceSubTypeItem passes its section index here.
     */
    public void setDeviceItem(final AddHostOrDeviceActivity activity, final int index, final String deviceMainType, final String deviceSubType) {


        // Index 0 takes its fixed branch before any type code is read, so whatever main type that
        // row carries never reaches the switch below.
        if (index == 0) {
            mImage_iv.setImageResource(R.mipmap.icon_host);
            mText_tv.setText("网关");
        } else {
            // A switch on a String throws NullPointerException if deviceMainType is null here; an
            // unmatched code such as "05" leaves the layout's default image and text in place.
            switch (deviceMainType) {
                case "00":
                    dealMainType00(deviceSubType);
                    break;
                case "01":
                    dealMainType01(deviceSubType);
                    break;
                case "02":
                    dealMainType02(deviceSubType);
                    break;
            }
        }

        // The listener captures the final parameters; calling setDeviceItem again replaces it with
        // one holding the new values.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.w("----点击了  主类型 " + deviceMainType + "   子类型 " + deviceSubType + "  index " + index);
                // Runs after the ToastUtil.w call, passing the row's index and both codes exactly
                // as given to setDeviceItem.
                activity.DeviceSubTypeHasClicked(index, deviceMainType, deviceSubType);
            }
        });
    }


    /**
     * Every sub type under this main type gets the same socket icon and label.
     */
    private void dealMainType01(String deviceSubType) {
        mImage_iv.setImageResource(R.mipmap.icon_socket);
        mText_tv.setText("插座");
    }

    /**
     * Odd codes 01, 03 and 05 get the one-position switcher icon and even codes 02, 04 and 06 the
     * two-position one; for example "04" gives icon_switcher2 with "二位", while any other code
     * keeps the layout defaults.
     */
    private void dealMainType02(String deviceSubType) {
        switch (deviceSubType) {
            case "01":
            case "03":
            case "05":
                mImage_iv.setImageResource(R.mipmap.icon_switcher1);
                mText_tv.setText("一位");
                break;
            case "02":
            case "04":
            case "06":
                mImage_iv.setImageResource(R.mipmap.icon_switcher2);
                mText_tv.setText("二位");
                break;
        }
    }

    /**
     * Maps 05, 06 and 07 to switcher icons 1 to 3 and 19 to the receiver icon; for example "07"
     * gives icon_switcher3 with "三位".
     */
    private void dealMainType00(String deviceSubType) {
        switch (deviceSubType) {
            case "05":
                mImage_iv.setImageResource(R.mipmap.icon_switcher1);
                mText_tv.setText("一位");
                break;
            case "06":
                mImage_iv.setImageResource(R.mipmap.icon_switcher2);
                mText_tv.setText("二位");
                break;
            case "07":
                mImage_iv.setImageResource(R.mipmap.icon_switcher3);
                mText_tv.setText("三位");
                break;
            case "19":
                mImage_iv.setImageResource(R.mipmap.icon_receiver);
                mText_tv.setText("接收器");
                break;
        }
    }

}
