/*
 * Lets the user pick a room for a newly added machine and saves the choice to the server. On
 * start, the machine id is read from the intent and the family's room names are fetched. Those
 * names are laid out in rows of four, and names from the local room table that the family doesn't
 * already use are offered as recommendations. Picking a family room or a recommended one sets
 * mRoomName, enables the next button and clears the selection in the other group. Next posts the
 * machine id and room name; on success it hands the machine id to the naming screen and closes
 * this one.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.dao.RoomDao;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.AddHostFamilyRoomLayout;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.FourRoomView;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddHostSetRoomActivity extends BaseActivity {

    private String mMachineId;

    private View mNext_tv;

    private LinearLayout mFamilyRoomContain_ll;
    /**
     * One row layout per group of four names, so index i here is row i of mFamilyRoomList;
     * setFamilyNameSelected relies on this to pick the row to select.
     */
    private List<AddHostFamilyRoomLayout> mFamilyRoomLayoutList = new ArrayList<>();
    /**
     * Flat list of family room names, where the name at index i shows in row i / 4, column i % 4;
     * for example, index 5 is row 1, column 1.
     */
    private List<String> mFamilyRoomList = new ArrayList<>();

    private FourRoomView mRecommend_frv;
    private List<String> mRecommendNameList;

    /**
     * The room chosen from either group; it is only sent to the server after the next button has
     * become selected.
     */
    private String mRoomName;
    private EditDialogWithTitle editDialogWithTitle;

    private ShowDialog showDialog;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mFamilyRoomContain_ll = findViewById(R.id.add_host_set_room_family_room_contain_ll);
        mRecommend_frv = findViewById(R.id.add_host_set_room_recommend_frv);

        mNext_tv = findViewById(R.id.add_host_set_room_next_tv);
    }

    @Override
    protected void initEvents() {
        mNext_tv.setOnClickListener(this);

        mRecommend_frv.setOnRoomSelectedListener(new FourRoomView.OnRoomSelectedListener() {
            @Override
            public void hasSelected(String roomName) {
                mRoomName = roomName;
                // The next button's selected state doubles as the enabled flag that onClick checks
                // before posting.
                mNext_tv.setSelected(true);
                setFamilyNameAllNotSelected();
            }
        });
    }

    @Override
    protected void initDates() {
        mMachineId = getIntent().getStringExtra("machineId");
        getRoomNameData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_host_set_room_next_tv:
                // Taps are ignored until a room has been chosen in one of the two groups.
                if (mNext_tv.isSelected()) {
                    setHostRoom();
                }
                break;
        }
    }

    // 更新 机器的房间
    private void setHostRoom() {
        showShowDialog(2, null);

        HashMap map = new HashMap();
        map.put("machineId", mMachineId);
        map.put("roomName", mRoomName);
        String json = new Gson().toJson(map);

        GSTask gsTask = new GSTask();
        gsTask.postHttpRequest(this, "https://api.vendor.example/app-api/machine/update/room", json,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject responseObject) {

                        // The dialog is dismissed on both outcomes, so it never stays up after the
                        // request answers.
                        dismissShowDialog();
                        Intent intent = new Intent(AddHostSetRoomActivity.this, AddHostSetNameActivity.class);
                        intent.putExtra("machineId", mMachineId);
                        startActivity(intent);
                        // Finishing takes this step off the back stack, so backing out of the
                        // naming screen does not return here.
                        finish();
                    }

                    @Override
                    public void onFailure(String error_msg) {
                        dismissShowDialog();
                        // The toast is posted to the UI thread, as the other callbacks here do;
                        // the next button stays selected, so the user can tap again to retry.
                        runOnUiThread(() -> ToastUtil.showToast(AddHostSetRoomActivity.this, "设置失败"));
                    }
                });
    }

    private void showShowDialog(int type, String content) {
        // The dialog is created once and then reused for every later show.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }

        showDialog.setShowDialog(type, content);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    // 获得 房间名
    private void getRoomNameData() {
        //从服务器获取数据
        getRoomListFromService();
    }

    // 从服务器获取数据
    private void getRoomListFromService() {
        // Cleared before the request so a repeated load does not append duplicates; the list stays
        // empty if the request fails, and the rooms are laid out without it.
        mFamilyRoomList.clear();
        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, "https://api.vendor.example/app-api/room/list", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject responseObject) {
                // Expects a data array of objects that each hold a roomName string, appended in
                // server order.
                JsonArray jsonArray = responseObject.get("data").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    mFamilyRoomList.add(object.get("roomName").getAsString());
                }
                // The rows are built on the UI thread because the list was filled inside the
                // network callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFamilyRoomLayout();
                    }
                });
            }

            @Override
            public void onFailure(String error_msg) {
                // Without the family's rooms the recommended ones and a new room are still offered.
                runOnUiThread(() -> {
                    ToastUtil.showToast(AddHostSetRoomActivity.this, "获取房间失败");
                    setFamilyRoomLayout();
                });
            }
        });
    }

    // 设置 房间名 布局
    private void setFamilyRoomLayout() {
        mFamilyRoomLayoutList.clear();
        mFamilyRoomContain_ll.removeAllViews();

        int familyNameSum = mFamilyRoomList.size();
        // row counts the full groups of four, and the loop runs once more for the remainder. With
        // 6 names, row is 1, row 0 gets indexes 0 to 4 and row 1 gets 4 to 6. With 8 names, a
        // third row with an empty sublist is added. With no names there is still one empty row.
        int row = familyNameSum / 4;
        for (int i = 0; i <= row; i++) {
            if (i == row) {
                AddHostFamilyRoomLayout addHostFamilyRoomLayout = new AddHostFamilyRoomLayout(this);
                addHostFamilyRoomLayout.setAddHostFamilyRoomLayout(this, mFamilyRoomList.subList(i * 4, familyNameSum), i);

                mFamilyRoomContain_ll.addView(addHostFamilyRoomLayout);
                mFamilyRoomLayoutList.add(addHostFamilyRoomLayout);
            } else {
                AddHostFamilyRoomLayout addHostFamilyRoomLayout = new AddHostFamilyRoomLayout(this);
                addHostFamilyRoomLayout.setAddHostFamilyRoomLayout(this, mFamilyRoomList.subList(i * 4, i * 4 + 4), i);

                mFamilyRoomContain_ll.addView(addHostFamilyRoomLayout);
                mFamilyRoomLayoutList.add(addHostFamilyRoomLayout);
            }
        }

        // Recommendations are rebuilt after every layout, so a name just added to the family list
        // drops out of them.
        setRecommendRoomLayout();
    }

    // 设置 推荐的房间名
    private void setRecommendRoomLayout() {
        mRecommendNameList = new RoomDao(this).queryRoomNameList();

        // Removes every name the family already uses, so the same room is never offered in both
        // groups.
        mRecommendNameList.removeAll(mFamilyRoomList);
        mRecommend_frv.setFourRoomView(mRecommendNameList, 1);
    }

    // 添加 新的房间名
    public void addRoomName(String roomName) {
        // A typed name that already exists is selected where it stands; a new one is appended, the
        // rows are rebuilt and the name is then selected. This method is not called inside this
        // class; the row layouts and the edit dialog both receive this activity.
        boolean hadRoomName = false;
        int roomNameItemIndex = 0;
        for (int i = 0; i < mFamilyRoomList.size(); i++) {
            if (roomName.equals(mFamilyRoomList.get(i))) {
                hadRoomName = true;
                roomNameItemIndex = i;
                break;
            }
        }

        if (hadRoomName) {
            mRoomName = roomName;
            setFamilyNameSelected(roomNameItemIndex / 4, roomNameItemIndex % 4);
        } else {
            mFamilyRoomList.add(roomName);
            setFamilyRoomLayout();
            // Selection must follow the rebuild because setFamilyRoomLayout replaces every row
            // layout with a new one that carries no selection.
            dealFamilyRoomNameItemSelected(roomName);
        }
    }

    // 处理房间名的被选中状态
    public void dealFamilyRoomNameItemSelected(String roomName) {
        mRoomName = roomName;

        // The loop does not stop at a match, so if a name repeats, each copy is selected in turn
        // and the call for the last copy runs last.
        for (int i = 0; i < mFamilyRoomList.size(); i++) {
            if (mRoomName.equals(mFamilyRoomList.get(i))) {
                setFamilyNameSelected(i / 4, i % 4);
            }
        }
    }

    // 设置家庭名称为 没选中状态
    private void setFamilyNameAllNotSelected() {
        for (int i = 0; i < mFamilyRoomLayoutList.size(); i++) {
            // Runs when a recommended room is picked, so that only one group holds a selection.
            mFamilyRoomLayoutList.get(i).setAddHostFamilyRoomLayoutSelected(false, 0);
        }
    }

    // 显示 添加房间名对话框
    public void showAddRoomDialog() {
        // A new dialog is created each time, with type 8, and is given this activity.
        editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle,
                this, 8);
        editDialogWithTitle.show();
    }

    // 设置家庭名称为 选中状态
    private void setFamilyNameSelected(int row, int column) {
        mNext_tv.setSelected(true);
        for (int i = 0; i < mFamilyRoomLayoutList.size(); i++) {
            // Only the matching row gets true; every other row gets false with the same column.
            if (i == row) {
                mFamilyRoomLayoutList.get(i).setAddHostFamilyRoomLayoutSelected(true, column);
            } else {
                mFamilyRoomLayoutList.get(i).setAddHostFamilyRoomLayoutSelected(false, column);
            }
        }
        // Clearing the recommended group keeps the selection exclusive between the two groups.
        setRecommendRoomAllNoSelected();
    }

    // 设置推荐的房间名为都没选中状态
    private void setRecommendRoomAllNoSelected() {
        mRecommend_frv.setAllNoSelected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from staying attached to the destroyed
        // activity while a request is still running.
        dismissShowDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_set_room;
    }


}
