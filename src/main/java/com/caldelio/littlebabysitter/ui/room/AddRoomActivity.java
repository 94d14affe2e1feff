/*
 * Lets the user pick a room to add to a home. It takes the home's existing rooms and home id from
 * the launching intent, reads recommended room names from RoomDao, drops any names already in use
 * and lays the rest out in rows of four AddRoomLayout views. Choosing a recommendation or the
 * custom entry opens SetRoomActivity with request code 1. A result code of 1 from that screen
 * closes this one as well. One ShowDialog is created on first use and dismissed when the activity
 * is destroyed.
 */
package com.caldelio.littlebabysitter.ui.room;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Room;
import com.caldelio.littlebabysitter.dao.RoomDao;
import com.caldelio.littlebabysitter.widget.AddRoomLayout;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class AddRoomActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private LinearLayout mContain_ll;

    /**
     * Existing rooms of the home, received as "roomListData" and forwarded unchanged to
     * SetRoomActivity.
     */
    private ArrayList<Room> mRoomList;
    private String mHomeId;

    /**
     * Names taken from mRoomList, used to filter out recommendations that would duplicate an
     * existing room.
     */
    private ArrayList<String> mRoomNameList = new ArrayList<>();

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.add_room_title_tb);

        mTitle_tb.getTitle().setText("添加房间");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mContain_ll = findViewById(R.id.add_room_room_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // Both extras are required: getRoomNameList iterates mRoomList without a null check, so a
        // missing "roomListData" throws there.
        mRoomList = intent.getParcelableArrayListExtra("roomListData");
        mHomeId = intent.getStringExtra("homeId");

        // The name list must be built first, because setRecommendRoomLayout filters against it.
        getRoomNameList();

        setRecommendRoomLayout();
    }

    // 布局推荐Item
    private void setRecommendRoomLayout() {
        RoomDao roomDao = new RoomDao(this);
        List<String> mRecommendRoomNameList = roomDao.queryRoomNameList();

        if (mRoomNameList != null) {
            // removeAll drops every recommended name equal to an existing room name, including
            // repeated entries.
            mRecommendRoomNameList.removeAll(mRoomNameList);
        }

        mContain_ll.removeAllViews();

        // 计算行数
        int size = mRecommendRoomNameList.size();
        // Rows of four, rounded up: for 10 names lineNum is 2 and remainder is 2, so lineNum
        // becomes 3, with rows [0,4), [4,8) and [8,10).
        int lineNum = size / 4;
        int remainder = size % 4;

        if (remainder != 0) {
            lineNum++;
        }

        for (int i = 0; i < lineNum; i++) {
            if (remainder != 0 && i == lineNum - 1) {
                // 列表最后一条
                AddRoomLayout addRoomLayout = new AddRoomLayout(this);
                addRoomLayout.setAddRoomLayout(this, mRecommendRoomNameList.subList(i * 4, i * 4 + remainder));

                mContain_ll.addView(addRoomLayout);
            } else {
                AddRoomLayout addRoomLayout = new AddRoomLayout(this);
                addRoomLayout.setAddRoomLayout(this, mRecommendRoomNameList.subList(i * 4, i * 4 + 4));

                mContain_ll.addView(addRoomLayout);

            }
        }

        // 如果正好整除 增加一个自定义item
        if (remainder == 0) {
            AddRoomLayout addRoomLayout = new AddRoomLayout(this);
            addRoomLayout.setAddRoomLayout(this, null);

            mContain_ll.addView(addRoomLayout);

        }
    }

    private void getRoomNameList() {
        mRoomNameList.clear();

        for (int i = 0; i < mRoomList.size(); i++) {
            mRoomNameList.add(mRoomList.get(i).getRoomName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_room;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
        }
    }

    // 点击自定义，跳转到设置房间页面
    public void toAddCustomRoom() {
        Intent intent = new Intent(this, SetRoomActivity.class);
        intent.putExtra("flag", 1); // 创建房间
        intent.putExtra("roomListData", mRoomList);
        intent.putExtra("homeId", mHomeId);

        // Request code 1 lets onActivityResult close this screen once SetRoomActivity returns
        // result code 1.
        startActivityForResult(intent, 1);
    }

    // 选择一个推荐房间，跳转到设置房间页面
    public void hasSelectRoom(String roomName) {
        Intent intent = new Intent(this, SetRoomActivity.class);
        intent.putExtra("flag", 3); // 推荐房间
        intent.putExtra("roomListData", mRoomList);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("roomName", roomName);

        startActivityForResult(intent, 1);
    }

    // 在UI线程中弹出dialog
    private void showDialogRunInUi(final String str) {
        // Posting to the UI thread lets this be called from a background callback, since the
        // dialog must be shown on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, str);
            }
        });
    }

    private ShowDialog showDialog;

    private void showShowDialog(int type, String childStr) {
        // The dialog is built once and reused; each call only sets its type and text again before
        // showing it.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }

        showDialog.setShowDialog(type, childStr);
        showDialog.show();
    }


    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissShowDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 1) {
            // 创建房间或推荐房间成功，即返回到房间管理页面
            finish();
        }
    }
}
