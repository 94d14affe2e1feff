/*
 * Lists share notices for the user and lets each be accepted or refused. getShareNoticeList
 * fetches the list with GSTask, keeps the entries whose status is "0" in mShareNoticeList and, on
 * the UI thread, rebuilds one ShareNoticeItem per entry. Each item is given this activity so it
 * can call dealShareNotice, which posts the chosen status and, on success, fetches the list again,
 * so the shown rows follow what the server now reports.
 */
package com.caldelio.littlebabysitter.ui.my;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.ShareNotice;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.widget.ShareNoticeItem;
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

public class ShareNoticeActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    /**
     * Holds only the entries setItemView draws; refilled on every fetch.
     */
    private List<ShareNotice> mShareNoticeList = new ArrayList<>();
    private LinearLayout mItemContain_ll;
    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_notice;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.share_notice_title_tb);
        mTitle_tb.getTitle().setText("分享通知");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mItemContain_ll = findViewById(R.id.share_notice_item_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        getShareNoticeList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_fl) {
            finish();
        }
    }

    /**
     * 方法功能 分享通知
     */
    private void getShareNoticeList() {
        new GSTask().getHttpRequest(this, "https://api.vendor.example/app-api/home/share", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // The reply's "data" field must be a JSON array; it is turned back into text so
                // Gson can map it to a list of ShareNotice.
                String data = result.get("data").getAsJsonArray().toString();
                List<ShareNotice> shareNoticeList = new Gson().fromJson(data, new TypeToken<List<ShareNotice>>() {
                }.getType());
                // Cleared before refilling, so the refetch after dealShareNotice does not add the
                // same notices twice.
                mShareNoticeList.clear();
                for (ShareNotice shareNotice : shareNoticeList) {
                    // Entries with any other status are left out; for example, of three entries
                    // with statuses "0", "1" and "0", two rows are shown.
                    if (shareNotice.getStatus().equals("0")) {
                        mShareNoticeList.add(shareNotice);
                    }
                }
                // The list is built in the callback, but views are only touched through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setItemView();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
                showDialogRunInUi("请求存在异常");
            }
        });
    }

    /**
     * 方法功能 显示分享通知项
     */
    private void setItemView() {
        // Old rows are removed first, so a reload leaves exactly one row per kept notice.
        mItemContain_ll.removeAllViews();
        for (ShareNotice shareNotice : mShareNoticeList) {
            ShareNoticeItem item = new ShareNoticeItem(this);
            // The item gets this activity, which is how its buttons reach dealShareNotice.
            item.setShareNoticeItem(this, shareNotice);
            mItemContain_ll.addView(item);
        }
    }

    /**
     * 方法功能 接受或拒绝分享通知
     *
     * @param shareNotice
     * @param state
     */
    public void dealShareNotice(final ShareNotice shareNotice, final String state) {
        // A type 2 waiting dialog stays up until either callback dismisses it.
        showShowDialog(2, null);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", shareNotice.getId());
        paramsMap.put("status", state);
        // The body is a JSON object of the form {"id": notice id, "status": state}.
        String param = new Gson().toJson(paramsMap);
        new GSTask().postHttpRequest(this, "https://api.vendor.example/app-api/home/share/status", param, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                // On success the list is fetched again rather than edited locally.
                getShareNoticeList();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissShowDialog();
                showDialogRunInUi("设置失败");
            }
        });
    }

    /**
     * Lets network callbacks show a type 1 prompt, since dialogs have to be shown from the UI
     * thread.
     */
    private void showDialogRunInUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, msg);
            }
        });
    }

    /**
     * 方法功能 显示对话框
     *
     * @param type :1 提示 2 等待
     * @param msg
     */
    private void showShowDialog(int type, String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, msg);
        showDialog.show();
    }

    /**
     * 方法功能 关闭等待对话框
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
