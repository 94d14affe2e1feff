/*
 * Lists the hosts passed in the launching Intent, one AddDeviceHostView row per Host, under a
 * title bar whose back area closes the screen. initViews must run before initDates, because
 * setHostView fills the container that initViews looks up. The rows get this activity along with
 * their Host.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Host;
import com.caldelio.littlebabysitter.widget.AddDeviceHostView;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;

public class AddDeviceActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private LinearLayout mHostContain_ll;

    private ArrayList<Host> mHostList;
    private ShowDialog showDialog;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.add_device_title_tb);
        mTitle_tb.getTitle().setText("添加设备");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mHostContain_ll = findViewById(R.id.add_device_host_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // getParcelableArrayListExtra gives null when "hostList" is absent, and setHostView calls
        // size() on the list without a check, so callers must always supply it.
        mHostList = getIntent().getParcelableArrayListExtra("hostList");
        setHostView();
    }

    private void setHostView() {
        // Clearing first lets the rows be rebuilt without duplicating earlier ones.
        mHostContain_ll.removeAllViews();
        for (int i = 0; i < mHostList.size(); i++) {
            AddDeviceHostView addDeviceHostView = new AddDeviceHostView(this);
            addDeviceHostView.setAddDeviceHostView(this, mHostList.get(i));
            mHostContain_ll.addView(addDeviceHostView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // title_bar_left_fl is the title bar's left container, so this case handles the back
            // tap wired in initEvents.
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }
}
