/*
 * Shows a static instructions page under a title bar; it loads no data, so initDates is empty, and
 * its only action is closing.
 */
package com.caldelio.littlebabysitter.ui.my;

import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class InstructionActivity extends BaseActivity {

    private TitleBar mTitle_tb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instruction;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.instruction_title_tb);
        mTitle_tb.getTitle().setText("说明书");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left area is given this listener in initEvents, so this is the sole
        // click handled.
        if (v.getId() == R.id.title_bar_left_fl) {
            finish();
        }
    }
}
