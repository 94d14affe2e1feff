/*
 * Shows the members of one home and, depending on the intent flag, lets the user only view them,
 * hand the manager role to one of them, or remove one. The list is fetched from the server by the
 * home's user-home id and rebuilt as one FamilyMemberItem row per member. showReminderDialog
 * stores a row index and opens a confirm dialog, and the confirm button then posts a transfer or a
 * release request for the member at that index. mMemberList, familyMemberItems and the container's
 * child views are kept in the same order, so one index addresses all three.
 */
package com.caldelio.littlebabysitter.ui.family;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.been.Member;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.FamilyMemberItem;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMemberActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    /**
     * Row widgets in the same order as mMemberList and the container's children; all three are
     * rebuilt together in setFamilyMemberItem.
     */
    private List<FamilyMemberItem> familyMemberItems;
    /**
     * Screen mode from the "flag" extra, default 1: 1 lists members, 2 transfers the manager role,
     * 3 deletes a member. Any other value leaves the title unset, and the confirm button then only
     * closes the dialog.
     */
    private int mFlag;
    private Home mHome;
    private LinearLayout mMemberContain_ll;
    private Dialog dialog;
    private List<Member> mMemberList;
    /**
     * Row index stored by showReminderDialog and read when the confirm button is pressed; it must
     * still be a valid index into mMemberList at that point.
     */
    private int mIndex;
    /**
     * One status dialog, created on first use and reused for every request on this screen.
     */
    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.family_member_title_tb);
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mMemberContain_ll = findViewById(R.id.family_member_member_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // The home must be passed as the "home" extra; every request below reads its ids from it.
        mHome = getIntent().getParcelableExtra("home");
        mFlag = getIntent().getIntExtra("flag", 1);
        if (mFlag == 1) {
            mTitle_tb.getTitle().setText("成员列表");
        } else if (mFlag == 2) {
            mTitle_tb.getTitle().setText("转让管理权限");
        } else if (mFlag == 3) {
            mTitle_tb.getTitle().setText("删除成员");
        }
        // Both lists are created before the first fetch, since setFamilyMemberItem clears and
        // refills them.
        familyMemberItems = new ArrayList<>();
        mMemberList = new ArrayList<>();

        getMemberList();
    }

    /**
     * 设置每个成员的信息
     */
    private void setFamilyMemberItem(List<Member> memberList) {
        // Replaces all state instead of appending, so a second fetch after a transfer rebuilds the
        // screen from scratch; three members get rows with indexes 0, 1 and 2.
        mMemberList.clear();
        mMemberList.addAll(memberList);
        mMemberContain_ll.removeAllViews();
        familyMemberItems.clear();
        for (int i = 0; i < mMemberList.size(); i++) {
            FamilyMemberItem memberItem = new FamilyMemberItem(this);
            // Rows receive the mode when they are created, so after transferManager resets mFlag
            // to 1 they are rebuilt by getMemberList rather than updated in place.
            memberItem.setFamilyMemberItem(this, mMemberList.get(i), i, mFlag);
            mMemberContain_ll.addView(memberItem);
            familyMemberItems.add(memberItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            // The confirm dialog's buttons use this activity as their listener, so their ids are
            // handled here alongside the title bar.
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                // The dialog is closed before any request starts; only modes 2 and 3 go on to a
                // request.
                dialogDismiss();
                if (mFlag == 2) {
                    transferManager();
                } else if (mFlag == 3) {
                    deleteMember();
                }
                break;
        }
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取成员列表
     */
    private void getMemberList() {
        GSTask gsTask = new GSTask();
        // The URL ends with the user-home id, not the home id that the two post requests send.
        gsTask.getHttpRequest(FamilyMemberActivity.this, "https://api.homeapp.example/app-api/user/home/member/" + mHome.getUserHomeId(), new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Expects "data" to be a JSON array of members; Gson maps it to a List<Member>
                // through the TypeToken.
                String data = jsonObject.get("data").getAsJsonArray().toString();
                Gson gson = new Gson();
                List<Member> memberList = gson.fromJson(data, new TypeToken<List<Member>>() {
                }.getType());
                // Rows are built on the main thread because they are added to the layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFamilyMemberItem(memberList);
                    }
                });
            }

            @Override
            public void onFailure(String failure) {

            }
        });
    }

    /**
     * 删除成员
     */
    public void deleteMember() {
        // The status dialog in mode 2 is shown before posting and dismissed in both callbacks.
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", mHome.getHomeId());
        // The member is picked by mIndex, as stored by the last showReminderDialog call.
        params.put("userId", mMemberList.get(mIndex).getUserId());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        gsTask.postHttpRequest(FamilyMemberActivity.this, "https://api.homeapp.example/app-api/user/home/release/relationship", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                // All three removals use the same index so the list, the container and the item
                // list stay aligned. They run together on the main thread, where rows are chosen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMemberList.remove(mIndex);
                        deleteItem(mIndex);
                        familyMemberItems.remove(mIndex);
                    }
                });
            }

            @Override
            public void onFailure(String failure) {
                dismissShowDialog();
                // On failure the list and rows stay unchanged and the status dialog shows the
                // message in mode 1, posted to the main thread.
                showDialogRunInUi(1, "删除失败");
            }
        });
    }

    /**
     * 删除这一布局
     */
    private void deleteItem(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // index is captured as final because the runnable reads it.
                mMemberContain_ll.removeViewAt(index);
            }
        });
    }

    /**
     * 转让/删除前的提醒
     */
    public void showReminderDialog(int i) {
        // Stored in a field rather than passed on, because the confirm click arrives later through
        // onClick.
        mIndex = i;
        View view = LayoutInflater.from(FamilyMemberActivity.this).inflate(R.layout.dialog_be_sure, null);
        TextView mDialogTitle_tv = view.findViewById(R.id.dialog_title);
        TextView mDialogCancel_tv = view.findViewById(R.id.dialog_cancel);
        TextView mDialogBeSure_tv = view.findViewById(R.id.dialog_be_sure);
        // Mode 2 gets the transfer question; every other mode gets the delete question.
        if (mFlag == 2) {
            mDialogTitle_tv.setText("确定将管理员权限转让给该用户？");
        } else {
            mDialogTitle_tv.setText("确定删除该用户？");
        }
        mDialogCancel_tv.setText("取消");
        mDialogBeSure_tv.setText("确定");
        mDialogCancel_tv.setOnClickListener(this);
        mDialogBeSure_tv.setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        // Touching outside or pressing back closes the dialog without firing either button, so
        // mIndex stays set but no request runs.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 转让管理者
     */
    public void transferManager() {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", mHome.getHomeId());
        params.put("userId", mMemberList.get(mIndex).getUserId());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        gsTask.postHttpRequest(FamilyMemberActivity.this, "https://api.homeapp.example/app-api/user/home/transfer/manager", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 1 is returned to the caller when this screen finishes; the
                        // screen then drops to list mode and fetches the members again.
                        setResult(1);
                        mTitle_tb.getTitle().setText("成员列表");
                        mFlag = 1;
                        getMemberList();
                    }
                });

            }

            @Override
            public void onFailure(String failure) {
                dismissShowDialog();
                showDialogRunInUi(1, "转让失败");
            }
        });
    }

    private void showDialogRunInUi(final int flag, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, message);
            }
        });
    }

    /**
     * The first call creates the dialog; later calls only change its mode and message before
     * showing it again. Mode 2 without a message is used while a request runs, and mode 1 with
     * text after a failure.
     */
    private void showShowDialog(int flag, String message) {
        if (showDialog == null) {
            showDialog = new ShowDialog(FamilyMemberActivity.this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, message);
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
        // Closes the status dialog so it does not stay attached after the activity is destroyed.
        dismissShowDialog();
    }
}
