/*
 * Shows one incoming share notice with its home name, creation time and source user, and lets the
 * user ignore or accept it. setShareNoticeItem stores the notice and the owning
 * ShareNoticeActivity, fills the three labels and registers this view for both button clicks.
 * onClick passes the stored notice back to dealShareNotice with a code for the chosen action.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.ShareNotice;
import com.caldelio.littlebabysitter.ui.my.ShareNoticeActivity;

/**
 * 接收分享通知
 */

public class ShareNoticeItem extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private ShareNoticeActivity mShareNoticeActivity;
    private TextView mFamilyName_tv;
    private TextView mShareTime_tv;
    private TextView mShareAccount_tv;
    private TextView mIgnore_tv;
    private TextView mSure_tv;

    private ShareNotice mShareNotice;

    public ShareNoticeItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ShareNoticeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_share_notice_item, this);

        mFamilyName_tv = findViewById(R.id.widget_share_notice_family_name_tv);
        mShareTime_tv = findViewById(R.id.widget_share_notice_share_time_tv);
        mShareAccount_tv = findViewById(R.id.widget_share_notice_share_account_tv);
        mIgnore_tv = findViewById(R.id.widget_share_notice_ignore_tv);
        mSure_tv = findViewById(R.id.widget_share_notice_sure_tv);
    }

    /**
     * The click listeners are attached only here, after the activity and notice fields are set. A
     * tap therefore can never reach onClick before both fields exist.
     */
    public void setShareNoticeItem(ShareNoticeActivity shareNoticeActivity, ShareNotice shareNotice) {
        mShareNotice = shareNotice;
        mShareNoticeActivity = shareNoticeActivity;

        mFamilyName_tv.setText("名称: " + shareNotice.getHomeName());
        mShareTime_tv.setText("分享时间: " + shareNotice.getCreateTime());
        mShareAccount_tv.setText("分享来源: " + shareNotice.getSourceUser());

        mIgnore_tv.setOnClickListener(this);
        mSure_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_share_notice_ignore_tv:
                // Ignore sends the code "2" and confirm sends "1", both together with the same
                // stored notice.
                mShareNoticeActivity.dealShareNotice(mShareNotice, "2");
                break;
            case R.id.widget_share_notice_sure_tv:
                mShareNoticeActivity.dealShareNotice(mShareNotice, "1");
                break;
        }
    }
}
