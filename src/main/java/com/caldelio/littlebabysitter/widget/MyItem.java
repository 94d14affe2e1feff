/*
 * Builds a row on the personal page from an icon and a label that opens a screen when tapped.
 * setMyItem picks one of three presets by number, sets the text and icon, and installs the click
 * handler. The handler reads mFlag at tap time, so a later setMyItem call also changes where a tap
 * leads. For the family entry, the target screen depends on the shared MyApplication.currentHome.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.family.FamilyMemberActivity;
import com.caldelio.littlebabysitter.ui.my.FamilyMemberWayActivity;
import com.caldelio.littlebabysitter.ui.my.InstructionActivity;
import com.caldelio.littlebabysitter.ui.my.ShareWayActivity;

/**
 * 描    述：我的页面每个条目由三部分构成 可点击
 */

public class MyItem extends LinearLayout {

    private ImageView mImage_iv;
    private TextView mText_tv;
    /**
     * Preset number from setMyItem: 1 is the instruction manual, 2 is family members and 3 is
     * sharing. Any other value keeps the layout's own text and icon, and taps then do nothing.
     */
    private int mFlag;
    private Context mContext;

    public MyItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_my_item, this);
        mImage_iv = findViewById(R.id.widget_my_item_image_iv);
        mText_tv = findViewById(R.id.widget_my_item_text_tv);
    }


    public void setMyItem(int flag) {
        mFlag = flag;
        switch (flag) {
            case 1:
                mText_tv.setText("说明书");
                mImage_iv.setImageResource(R.mipmap.icon_instruction);
                break;
            case 2:
                mText_tv.setText("家庭成员");
                mImage_iv.setImageResource(R.mipmap.icon_family_manager);
                break;
            case 3:
                mText_tv.setText("分享");
                mImage_iv.setImageResource(R.mipmap.icon_share_notice);
                break;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (mFlag) {
                    case 1:
                        dealStartActivity(new Intent(mContext, InstructionActivity.class));
                        break;

                    case 2:
                        // Compares the current home's manager field with the string "1" to choose
                        // between the two family screens. currentHome must be set before this tap,
                        // and both targets receive it under the extra "home".
                        if (MyApplication.currentHome.getManager().equals("1")) {
                            //家庭成员界面
                            intent = new Intent(mContext, FamilyMemberWayActivity.class);
                            intent.putExtra("home", MyApplication.currentHome);
                            dealStartActivity(intent);
                        } else {
                            //家庭成员管理界面
                            intent = new Intent(mContext, FamilyMemberActivity.class);
                            intent.putExtra("home", MyApplication.currentHome);
                            // Only the member screen in this branch also gets the extra "flag"
                            // with value 1.
                            intent.putExtra("flag", 1);
                            // Calls startActivity directly, which does the same as
                            // dealStartActivity.
                            mContext.startActivity(intent);
                        }
                        break;
                    case 3:
                        dealStartActivity(new Intent(mContext, ShareWayActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * 启动activity
     *
     * @param intent
     */
    private void dealStartActivity(Intent intent) {
        // Starts the screen from the view's own context, and no new-task flag is added.
        mContext.startActivity(intent);
    }


}
