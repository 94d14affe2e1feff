/*
 * Menu screen for managing the members of one home, received as the parcelable extra "home". Each
 * of three rows opens FamilyMemberActivity with that home and a flag of 1, 2 or 3 that selects
 * what that screen offers. Only flag 2 is started for a result: when that screen returns result
 * code 1, this one also returns 1 and closes, so the result passes on to its own caller.
 */
package com.caldelio.littlebabysitter.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.ui.family.FamilyMemberActivity;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class FamilyMemberWayActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private Home mHome;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member_way;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.family_member_way_title_tb);
        mTitle_tb.getTitle().setText("成员管理");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.family_member_way_query_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_member_way_transfer_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_member_way_delete_contain_rl).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // Null if the starter passed no "home" extra; it is forwarded unchanged to
        // FamilyMemberActivity.
        mHome = getIntent().getParcelableExtra("home");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.family_member_way_query_contain_rl:
                startFamilyMemberActivity(1);
                break;
            case R.id.family_member_way_transfer_contain_rl:
                // Request code 1 here is what onActivityResult matches on.
                Intent intent = new Intent(this, FamilyMemberActivity.class);
                intent.putExtra("home", mHome);
                intent.putExtra("flag", 2);
                startActivityForResult(intent, 1);
                break;
            case R.id.family_member_way_delete_contain_rl:
                startFamilyMemberActivity(3);
                break;
        }
    }

    /**
     * Used for flags 1 and 3, whose outcome this screen does not wait for.
     */
    private void startFamilyMemberActivity(int flag) {
        Intent intent = new Intent(this, FamilyMemberActivity.class);
        intent.putExtra("home", mHome);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1; any other result, such as a back press there, leaves this screen
        // open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
