/*
 * Shows a bottom-anchored dialog that lists the keys of a multi-key switch device and reports the
 * chosen key to DeviceSettingActivity. The constructor works out the key count from type and
 * subtype and relabels or hides rows to match. Each key row passes a zero-based index to
 * selectKey, and every choice, including cancel, dismisses the dialog.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.ui.device.DeviceSettingActivity;

public class KeyListDialog extends Dialog{
    private Device mDevice;
    /**
     * Stays 0 unless setKeyItem sets 2 or 3.
     */
    private int mKey;

    /**
     * Receives the selected key index; kept apart from the dialog's context.
     */
    private DeviceSettingActivity mDeviceSettingActivity;

    private TextView mKey1_tv, mKey2_tv, mKey3_tv;
    private View mLine3_v;

    public KeyListDialog(Context context, int theme, Device device,DeviceSettingActivity dsa) {
        super(context, theme);
        setContentView(R.layout.dialog_key_list);

        mKey1_tv = findViewById(R.id.dialog_key_list_key1_tv);
        mKey2_tv = findViewById(R.id.dialog_key_list_key2_tv);
        mKey3_tv = findViewById(R.id.dialog_key_list_key3_tv);
        mLine3_v = findViewById(R.id.dialog_key_list_line3_v);

        mDeviceSettingActivity = dsa;
        getWindow().setGravity(Gravity.BOTTOM);
        mDevice = device;
        setKeyItem();

        mKey1_tv.setOnClickListener(clickListener);
        mKey2_tv.setOnClickListener(clickListener);
        mKey3_tv.setOnClickListener(clickListener);

        findViewById(R.id.dialog_key_list_cancel_tv).setOnClickListener(clickListener);
    }

    private void setKeyItem() {
        // The key is type plus subtype; for example, "00" + "07" gives "0007". "0006", "0202",
        // "0204" and "0206" have two keys and "0007" has three. Any other device keeps mKey at 0
        // and the layout's own labels.
        String typeString = mDevice.getDeviceType() + mDevice.getDeviceSubType();
        switch (typeString) {
            case "0006":
            case "0202":
            case "0204":
            case "0206":
                mKey = 2;
                setView();
                break;
            case "0007":
                mKey = 3;
                setView();
                break;
        }
    }

    /**
     * Only 2 and 3 change the views. With 2, the third key and its divider become GONE, so the
     * list shrinks rather than leaving a gap.
     */
    private void setView() {
        switch (mKey) {
            case 2:
                mKey3_tv.setVisibility(View.GONE);
                mLine3_v.setVisibility(View.GONE);
                mKey1_tv.setText("上键");
                mKey2_tv.setText("下键");
                break;
            case 3:
                mKey1_tv.setText("上键");
                mKey2_tv.setText("中键");
                mKey3_tv.setText("下键");
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_key_add_room_cancel_tv:
                case R.id.dialog_key_list_cancel_tv:
                    dismiss();
                    break;
                // Rows map to zero-based keys: key1 is 0, key2 is 1 and key3 is 2. The selection
                // is reported before the dialog closes.
                case R.id.dialog_key_list_key1_tv:
                    mDeviceSettingActivity.selectKey(0);
                    dismiss();
                    break;
                case R.id.dialog_key_list_key2_tv:
                    mDeviceSettingActivity.selectKey(1);
                    dismiss();
                    break;
                case R.id.dialog_key_list_key3_tv:
                    mDeviceSettingActivity.selectKey(2);
                    dismiss();
                    break;
            }
        }
    };
}
