/*
 * One row of the member list. It shows the member's account, adding an admin suffix when
 * getManager() is "1", and an action icon whose look depends on the flag. With flag 1 the icon is
 * always hidden. Otherwise the icon appears only when getDeleteFlag() is "1": it shows a transfer
 * icon for flag 2 and a delete icon for any other flag, and tapping it asks FamilyMemberActivity
 * to show its reminder dialog for this row.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Member;
import com.caldelio.littlebabysitter.ui.family.FamilyMemberActivity;

/**
 * 家庭成员列表，item
 */

public class FamilyMemberItem extends RelativeLayout {
    private Context mContext;

    private ImageView mImage_iv;
    private TextView mMemberName_tv;

    public FamilyMemberItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_family_member_item, this);
        mMemberName_tv = findViewById(R.id.widget_family_member_member_name_tv);
        mImage_iv = findViewById(R.id.widget_family_member_image_iv);
    }

    public void setFamilyMemberItem(FamilyMemberActivity activity, Member member, final int index, int flag) {
        // Compared as strings, so only exactly "1" counts, and getManager() must not return null.
        if (member.getManager().equals("1")) {
            mMemberName_tv.setText(member.getUserAccount() + "（管理员）");
        } else {
            mMemberName_tv.setText(member.getUserAccount());
        }

        if (flag == 1) { //只用于显示成员的身份等信息
            mImage_iv.setVisibility(View.GONE);
        } else {

            if (member.getDeleteFlag().equals("1")) {
                mImage_iv.setVisibility(View.VISIBLE);
                // For example, flag 2 with deleteFlag "1" shows the transfer icon, while any flag
                // other than 1 and 2 with the same member shows the delete icon.
                if (flag == 2)
                    mImage_iv.setImageResource(R.mipmap.icon_transfer);
                else
                    mImage_iv.setImageResource(R.mipmap.icon_delete);

                mImage_iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current position, which the activity's list keeps in step with
                        // (index goes stale once a row above it is removed).
                        activity.showReminderDialog(((ViewGroup) getParent()).indexOfChild(FamilyMemberItem.this));
                    }
                });
            } else {
                mImage_iv.setVisibility(View.GONE);
            }
        }
    }
}
