/*
 * Shows the host pairing instructions and, once the user ticks the confirmation box, forwards the
 * Wi-Fi, the flag and either the scanned AddDevice (flag 1) or the existing Device (flag 2) to
 * AddHostReminder2Activity. That screen's result decides what happens here: codes 1 and 2 are
 * passed up to this screen's caller and close it, while any other outcome leaves it open with the
 * box cleared, and code 3 also shows a pairing-failed toast.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

/**
 * 主机配网说明
 */
public class AddHostReminderActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private View mComplete_iv;
    private View mNext_tv;
    private Device mDevice;
    private AddDevice mAddDevice;
    private Wifi mWifi;
    /**
     * 1 selects the AddDevice extra and 2 the Device extra, both read and forwarded unchanged.
     */
    private int mFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_reminder;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.add_host_reminder_title_tb);
        mTitle_tb.getTitle().setText("添加主机");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mComplete_iv = findViewById(R.id.add_host_reminder_complete_iv);
        mNext_tv = findViewById(R.id.add_host_reminder_next_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.add_host_reminder_complete_contain_ll).setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        if (mFlag == 1) {
            mAddDevice = intent.getParcelableExtra("addDevice");
        } else if (mFlag == 2) {
            mDevice = intent.getParcelableExtra("device");
        }
        mWifi = intent.getParcelableExtra("wifi");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;

            case R.id.add_host_reminder_complete_contain_ll:
                // The tick and the next button share one selected state, so next looks enabled
                // only while the box is ticked.
                mComplete_iv.setSelected(!mComplete_iv.isSelected());
                mNext_tv.setSelected(mComplete_iv.isSelected());
                break;
            case R.id.add_host_reminder_next_tv:
                // Next does nothing until the box is ticked.
                if (mComplete_iv.isSelected()) {
                    Intent intent = new Intent(this, AddHostReminder2Activity.class);
                    intent.putExtra("wifi", mWifi);
                    intent.putExtra("flag", mFlag);
                    if (mFlag == 1) {
                        intent.putExtra("addDevice", mAddDevice);
                    } else if (mFlag == 2) {
                        intent.putExtra("device", mDevice);
                    }
                    // Request code 1 is what onActivityResult checks to react to the pairing
                    // screen.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            setResult(2);
            finish();
        } else {
            // Back from the pairing screen, or a failed search, lands here; clearing the tick
            // makes the user confirm the steps again before retrying.
            if (resultCode == 3) {
                ToastUtil.showToast(this, "配网失败");
            }
            mComplete_iv.setSelected(false);
            mNext_tv.setSelected(false);
        }
    }
}
