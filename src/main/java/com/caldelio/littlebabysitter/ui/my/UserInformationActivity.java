/*
 * Shows the account screen, filling the account field with the phone number stored in preferences
 * under "phone", and closes when the title bar's back area is tapped.
 */
package com.caldelio.littlebabysitter.ui.my;

import galbetia.matrix.util.PreferencesUtils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class UserInformationActivity extends BaseActivity{

    private TitleBar mTitle_tb;
    private TextView mAccount_tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_information;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb= findViewById(R.id.user_information_title_tb);
        mTitle_tb.getTitle().setText("用户信息");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mAccount_tv= findViewById(R.id.user_information_account_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // The number is read only here, so a value stored after this point appears only when this
        // method runs again.
        String phone=PreferencesUtils.getString(this,"phone");
        mAccount_tv.setText(phone);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    public void setNickNameSuccess(String nickName){
    }
}
