/*
 * Shows the user's homes as a vertical list of selectable rows and switches the active home on the
 * server when a row is picked. Each onResume fetches the home list over HTTP, replaces mHomeList
 * and rebuilds the rows on the UI thread through setSwitchFamilyView, which keeps
 * switchFamilyItems index-aligned with mHomeList. A row reports its position back to
 * dealSwitchFamilyItem, which highlights that row and posts the chosen userHomeId. On success the
 * screen sets result code 1 so its caller can refresh. The family-manager screen receives the same
 * list as a parcelable extra and returns it. One ShowDialog instance is reused for both progress
 * and error messages.
 */
package com.caldelio.littlebabysitter.ui.family;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.SwitchFamilyItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 切换家庭
 */
public class SwitchFamilyActivity extends BaseActivity {

    private TitleBar mTitle_tb;

    private TextView mFamilyNum_tv;

    private LinearLayout mFamilyContain_ll;

    private ArrayList<Home> mHomeList;

    /**
     * Row views in the same order as mHomeList, so a row's position doubles as an index into
     * mHomeList in switchFamily.
     */
    private List<SwitchFamilyItem> switchFamilyItems;

    private ShowDialog showDialog;

    /**
     * Index of the home last switched to; written only by setIndexSelect after the switch request
     * succeeds.
     */
    private int mIndexSelect;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.switch_family_title_tb);
        mTitle_tb.getTitle().setText("切换家庭");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mFamilyNum_tv = findViewById(R.id.switch_family_family_number_tv);
        mFamilyContain_ll = findViewById(R.id.switch_family_family_contain_ll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_family;
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.switch_family_family_room_manager_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // Both lists must exist before setSwitchFamilyView runs. With the empty list the container
        // is cleared and the count reads zero until getHomeList returns.
        switchFamilyItems = new ArrayList<>();
        mHomeList = new ArrayList<>();

        setSwitchFamilyView();

    }


    @Override
    protected void onResume() {
        super.onResume();
        //每次回到界面都重新获取家庭列表
        getHomeList();

    }


    private void setSwitchFamilyView() {
        // Clearing both the container and the row list first makes a rebuild replace the rows
        // rather than append to them, so repeated onResume fetches never duplicate rows.
        mFamilyContain_ll.removeAllViews();
        switchFamilyItems.clear();
        for (int i = 0; i < mHomeList.size(); i++) {
            SwitchFamilyItem switchFamilyItem = new SwitchFamilyItem(SwitchFamilyActivity.this);
            // Each row gets its index i, which it later hands back to dealSwitchFamilyItem.
            switchFamilyItem.setSwitchFamilyItem(SwitchFamilyActivity.this, mHomeList.get(i), i);
            mFamilyContain_ll.addView(switchFamilyItem);
            switchFamilyItems.add(switchFamilyItem);
        }
        mFamilyNum_tv.setText("共" + switchFamilyItems.size() + "个家庭账号");


    }

    public void setIndexSelect(int indexSelect) {
        mIndexSelect = indexSelect;
    }

    private void getHomeList() {
        new GSTask().getHttpRequest(this, "https://api.app-service.example/app-api/user/home/list", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The response's data field must be a JSON array. It is re-serialised and parsed
                // into Home objects with a TypeToken so that Gson keeps the generic element type.
                String data = jsonObject.get("data").getAsJsonArray().toString();
                Gson gson = new Gson();

                List<Home> homeList = gson.fromJson(data, new TypeToken<List<Home>>() {
                }.getType());
                mHomeList.clear();
                mHomeList.addAll(homeList);
                // The callback can arrive off the main thread, so the view rebuild is posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSwitchFamilyView();
                    }
                });
            }

            @Override
            public void onFailure(String errData) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;

            case R.id.switch_family_family_room_manager_tv:
                //跳转到家庭管理
                Intent intent = new Intent(this, FamilyManagerActivity.class);
                intent.putExtra("flag", 1);
                // The manager screen starts from the current list and sends it back, where
                // onActivityResult picks it up.
                intent.putParcelableArrayListExtra("homeList", mHomeList);
                startActivityForResult(intent, 1);

                break;


            default:
                break;
        }
    }

    //处理已经被选中的 item
    public void dealSwitchFamilyItem(int position) {

        // Exactly one row ends up selected, the one at position. For example, with 3 rows and
        // position 1, rows 0 and 2 are cleared.
        for (int i = 0; i < switchFamilyItems.size(); i++) {
            if (i == position) {
                switchFamilyItems.get(i).setItemSelected(true);
            } else {
                switchFamilyItems.get(i).setItemSelected(false);
            }
        }

        switchFamily(position);


    }

    private void switchFamily(int index) {
        // Flag 2 with no message shows the dialog as a progress indicator until either callback
        // dismisses it.
        showShowDialog(2, null);

        HashMap<String, Object> params = new HashMap<>();
        params.put("userHomeId", mHomeList.get(index).getUserHomeId());
        Gson gson = new Gson();
        String data = gson.toJson(params);
        new GSTask().postHttpRequest(this, "https://api.app-service.example/app-api/user/home/switch", data, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                setIndexSelect(index);
                // HomeActivity checks for result code 1 under request code 8 and refreshes the
                // home screen only then.
                setResult(1);
            }

            @Override
            public void onFailure(String message) {
                dismissShowDialog();
                // Flag 1 shows the failure text. showDialogRunInUi also rebuilds all rows, which
                // clears the highlight set in dealSwitchFamilyItem.
                showDialogRunInUi(1, "切换失败");
            }
        });
    }


    //从 家庭管理中 跳过来
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the list without rebuilding the rows; the onResume that follows a returning
        // activity refetches and redraws them.
        ArrayList<Home> homeList = data.getParcelableArrayListExtra("homeList");
        mHomeList.clear();
        mHomeList.addAll(homeList);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissShowDialog();
    }

    private void showDialogRunInUi(final int flag, final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在主线程中执行
                showShowDialog(flag, message);
                setSwitchFamilyView();
            }
        });
    }

    private void showShowDialog(int flag, String message) {
        // Created lazily on first use and then reused, so dismissShowDialog only acts once a
        // dialog exists.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);

        }
        showDialog.setShowDialog(flag, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


}
