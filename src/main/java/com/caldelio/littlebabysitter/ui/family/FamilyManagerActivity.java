/*
 * Shows the user's homes as a column of FamilyManagerItem views and opens the settings and
 * creation screens. mHomeList is the data and familyManagerItems holds the views at matching
 * indexes; setFamilyManagerItem rebuilds both from scratch. mSelectIndex records which home was
 * opened, so onActivityResult can apply an edit or a delete at that index. The list is fetched on
 * every resume, and also in initDates unless the caller passed it with flag 1. Leaving by the back
 * arrow or the back key returns the current list with result code 1.
 */
package com.caldelio.littlebabysitter.ui.family;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.FamilyManagerItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FamilyManagerActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private LinearLayout mFamilyContain_ll;
    /**
     * Replaced by the intent's list when flag is 1; otherwise refilled in place.
     */
    private ArrayList<Home> mHomeList = new ArrayList<>();
    private List<FamilyManagerItem> familyManagerItems;
    /**
     * Set by startSettingActivity and read back in onActivityResult once the settings screen
     * returns.
     */
    private int mSelectIndex;
    private int mFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_manager;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.family_manager_title_tb);
        mTitle_tb.getTitle().setText("家庭管理");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_add_orange_bg);
        mFamilyContain_ll = findViewById(R.id.family_manager_family_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        familyManagerItems = new ArrayList<>();
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        if (mFlag == 1) {
            // With flag 1 the passed list is drawn at once; onResume still fetches a fresh copy
            // right afterwards.
            mHomeList = intent.getParcelableArrayListExtra("homeList");
        } else {
            getHomeList();
        }
        setFamilyManagerItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHomeList();
    }

    private void setFamilyManagerItem() {
        mFamilyContain_ll.removeAllViews();
        familyManagerItems.clear();
        for (int i = 0; i < mHomeList.size(); i++) {
            FamilyManagerItem familyManagerItem = new FamilyManagerItem(this);
            // Each item gets this activity, its Home and its index i.
            familyManagerItem.setFamilyManagerItem(this, mHomeList.get(i), i);
            mFamilyContain_ll.addView(familyManagerItem);
            familyManagerItems.add(familyManagerItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                dealBackData();
                this.finish();
                break;
            case R.id.title_bar_right_fl:
                // 创建家庭
                startActivityForResult(new Intent(this, CreateFamilyActivity.class), 2);
                break;
        }
    }

    /**
     * 跳转家庭设置
     *
     * @param selectIndex select family index
     */
    public void startSettingActivity(int selectIndex) {
        mSelectIndex = selectIndex;
        Home selectHome;
        // An index at or past the end is ignored; for example index 3 with three homes opens
        // nothing.
        if (selectIndex < mHomeList.size()) {
            selectHome = mHomeList.get(selectIndex);
            Intent intent = new Intent(this, FamilySettingActivity.class);
            intent.putExtra("home", selectHome);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onBackPressed() {
        dealBackData();
        super.onBackPressed();
    }

    /**
     * Runs before finish or super.onBackPressed so the result is set before the activity closes.
     */
    private void dealBackData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("homeList", mHomeList);
        setResult(1, intent);
    }

    /**
     * 得到家庭列表
     */
    private void getHomeList() {
        String url = "https://api.smarthome.example/home-api/user/home/list";
        new GSTask().getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                // Expects "data" to be a JSON array of homes, parsed through a TypeToken to keep
                // the element type.
                JsonArray dataJsonArr = object.get("data").getAsJsonArray();
                String dataJson = dataJsonArr.toString();
                Gson gson = new Gson();
                List<Home> homes = gson.fromJson(dataJson, new TypeToken<List<Home>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeList.clear();
                        mHomeList.addAll(homes);
                        setFamilyManagerItem();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Home changeHome;
        // 家庭管理页面接受返回设置页面数据
        if (requestCode == 1) {
            if (resultCode == 1) {
                // 修改了
                changeHome = data.getParcelableExtra("home");
                // An edit only renames the matching item's label and does not rebuild the views.
                mHomeList.set(mSelectIndex, changeHome);
                familyManagerItems.get(mSelectIndex).setFamilyName(changeHome.getHomeName());
            } else if (resultCode == 2) {
                // 删除了
                mHomeList.remove(mSelectIndex);
                familyManagerItems.remove(mSelectIndex);
                setFamilyManagerItem();
            }

        } else if (requestCode == 2) {
            // Result 1 from CreateFamilyActivity means a home was added, so the list is fetched
            // again.
            if (resultCode == 1) {
                // 添加成功
                getHomeList();
            }
        }
    }
}
