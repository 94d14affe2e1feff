/*
 * Lets the user choose a one-, two- or three-key switch and opens AddSwitcherActivity with the
 * matching flag. The device key and device are passed along unchanged. When that screen reports a
 * successful add, this one closes too.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

/**
 * 添加开关类型
 */
public class AddSwitcherTypeActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private DeviceKey mKey;
    private Device mDevice;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        //标题栏
        mTitle_tb = findViewById(R.id.add_switcher_type_title_tb);
        mTitle_tb.getTitle().setText("选择开关类型");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);

        findViewById(R.id.add_switcher_type_switcher_1_contain_ll).setOnClickListener(this);
        findViewById(R.id.add_switcher_type_switcher_2_contain_ll).setOnClickListener(this);
        findViewById(R.id.add_switcher_type_switcher_3_contain_ll).setOnClickListener(this);

    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // These extras are not used here and are only forwarded to AddSwitcherActivity.
        mKey = intent.getParcelableExtra("key");
        mDevice = intent.getParcelableExtra("device");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_switcher_type;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_bar_left_fl:
                finish();
                break;
            // 单键
            case R.id.add_switcher_type_switcher_1_contain_ll:
                jumpAddSwitcherActivity("01");
                break;
            // 双键
            case R.id.add_switcher_type_switcher_2_contain_ll:
                jumpAddSwitcherActivity("02");
                break;
            // 三键
            case R.id.add_switcher_type_switcher_3_contain_ll:
                jumpAddSwitcherActivity("03");
                break;
        }
    }


    /**
     * The flag "01", "02" or "03" sets AddSwitcherActivity's first key layout; a scanned or typed
     * number can later replace that layout.
     */
    private void jumpAddSwitcherActivity(String flag) {
        Intent intent = new Intent(this, AddSwitcherActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("key", mKey);
        intent.putExtra("device", mDevice);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddSwitcherActivity only returns result code 1 after the device replies with success, so
        // a cancelled or failed add leaves this chooser open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }
}
