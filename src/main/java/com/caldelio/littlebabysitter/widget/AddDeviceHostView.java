/*
 * Shows one host as a tappable row with its machine name, or a fixed fallback label when the name
 * is null or empty, and its physical id. A tap opens FindDeviceActivity from the given
 * AddDeviceActivity and passes the host along with a way value of 1.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.ui.device.AddDeviceActivity;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;

public class AddDeviceHostView extends RelativeLayout {
    private Context mContext;
    private TextView mHostName_tv;
    private TextView mHostId_tv;

    public AddDeviceHostView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_device_host_view, this);
        mHostName_tv = findViewById(R.id.widget_add_device_host_view_host_name_tv);
        mHostId_tv = findViewById(R.id.widget_add_device_host_view_host_id_tv);
    }

    public void setAddDeviceHostView(final AddDeviceActivity activity, final Host host) {
        // A null or empty name falls back to the fixed label so the title is not left blank; the
        // id is shown as it is.
        if (host.getMachineName() == null || host.getMachineName().equals("")) {
            mHostName_tv.setText("默认网关");
        } else {
            mHostName_tv.setText(host.getMachineName());
        }
        mHostId_tv.setText(host.getPhysicalId());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FindDeviceActivity.class);
                // Host goes into the intent as an extra, so it has to be a type an Intent can
                // carry, which the putExtra overload resolving here requires.
                intent.putExtra("host", host);
                intent.putExtra("way", 1);
                activity.startActivity(intent);
            }
        });
    }
}
