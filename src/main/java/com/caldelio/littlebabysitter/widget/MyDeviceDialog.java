/*
 * Shows the current device name and count and lets the user pick a device type from an embedded
 * HomeSelectDeviceView. The pick is handed straight to the owning HomeFragment, and then the
 * dialog closes. setInformation refreshes the header text and preselects an item.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.home.HomeFragment;

public class MyDeviceDialog extends Dialog implements View.OnClickListener {


    private HomeFragment mHomeFragment;
    private final TextView mSelectedNameAndDeviceNum_tv;
    private final HomeSelectDeviceView mContain_hsdv;

    /**
     * The content view is set before the findViewById calls, because the lookups find nothing
     * until the layout is in place.
     */
    public MyDeviceDialog(Context context, int themeResId,HomeFragment fragment) {
        super(context, themeResId);
        setContentView(R.layout.dialog_my_device);
        mHomeFragment = fragment;
        mSelectedNameAndDeviceNum_tv = findViewById(R.id.dialog_my_device_and_device_num_tv);
        mContain_hsdv = findViewById(R.id.dialog_my_device_contain_hsdv);

        findViewById(R.id.dialog_my_device_up_icon_iv).setOnClickListener(this);
        mContain_hsdv.setOnDeviceTypeSelectedListener(new HomeSelectDeviceView.OnDeviceTypeSelectedListener() {
            @Override
            public void hasSelected(String selectedName, String selectedDeviceNum, boolean showBlueIcon) {
                // The fragment is updated before dismiss, so it receives the selection while the
                // dialog is still showing.
                mHomeFragment.setSelectShowDeviceType(selectedName,selectedDeviceNum,showBlueIcon);
                dismiss();
            }
        });

    }


    public void setInformation(String nameAndDeviceNum,String selectItem){
        mSelectedNameAndDeviceNum_tv.setText(nameAndDeviceNum);
        mContain_hsdv.setItemSelect(selectItem);
    }


    /**
     * Only the up icon is registered with this listener, so a tap here closes the dialog without
     * making a selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_my_device_up_icon_iv:
                dismiss();
            default:
        }
    }
}
