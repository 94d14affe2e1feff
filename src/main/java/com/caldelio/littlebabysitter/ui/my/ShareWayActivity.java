/*
 * Sharing menu with two rows: one opens ShareNoticeActivity to handle shares offered to this user,
 * the other shows an EditDialogWithTitleAndReminder for sharing the current home with another
 * user. It loads no data of its own, so initDates is empty.
 */
package com.caldelio.littlebabysitter.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitleAndReminder;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class ShareWayActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private EditDialogWithTitleAndReminder editDialogWithTitleAndReminder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_way;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.share_way_title_tb);
        mTitle_tb.getTitle().setText("分享");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.share_way_share_to_other_user_contain_rl).setOnClickListener(this);
        findViewById(R.id.share_way_share_by_other_user_contain_rl).setOnClickListener(this);
    }

    @Override
    protected void initDates() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.share_way_share_by_other_user_contain_rl:
                // No result is awaited; the notice screen handles accepting and refusing itself.
                startActivity(new Intent(this, ShareNoticeActivity.class));
                break;
            case R.id.share_way_share_to_other_user_contain_rl:
                // The dialog is built on each tap with this activity, the value 2 and the id of
                // MyApplication.currentHome, which must be set before the tap or getHomeId throws
                // a NullPointerException.
                editDialogWithTitleAndReminder = new EditDialogWithTitleAndReminder(this, R.style.BackgroundDialogStyle,
                        this, 2, MyApplication.currentHome.getHomeId());
                editDialogWithTitleAndReminder.show();
                break;
        }
    }
}
