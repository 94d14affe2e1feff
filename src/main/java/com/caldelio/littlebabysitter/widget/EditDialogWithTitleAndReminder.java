/*
 * A dialog anchored to the bottom of the screen that, when built with flag 1 or 2, asks for an
 * 11-digit phone number and posts a share request for the given home id. The constructor used
 * decides which activity is kept: flag 1 results go to the FamilySettingActivity and every other
 * flag to the ShareWayActivity, so flag 1 needs the first constructor and flag 2 the second.
 * Tapping the right label runs dealData to check the number. shareHome then shows a ShowDialog,
 * sends the JSON body and, when the result arrives, dismisses it and reports success by toast or
 * failure through that same ShowDialog.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.family.FamilySettingActivity;
import com.caldelio.littlebabysitter.ui.my.ShareWayActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class EditDialogWithTitleAndReminder extends Dialog {
    private Context mContext;
    private FamilySettingActivity mFamilySettingActivity;
    private ShareWayActivity mShareWayActivity;
    /**
     * mFlag picks both the texts set in onCreate and which stored activity receives the request
     * result; only 1 and 2 are acted on.
     */
    private int mFlag;
    private TextView mTitle_tv, mReminder_tv;
    private EditText mEditText_et;
    private TextView mLeftText_tv, mRightText_tv;
    /**
     * Sent unchanged as the homeId field of the share request.
     */
    private String mHomeId;
    /**
     * Created on first use by showShowDialog and reused afterwards, so the pending state and the
     * error messages share one dialog instance.
     */
    private ShowDialog showDialog;

    public EditDialogWithTitleAndReminder(Context context, int themeResId, FamilySettingActivity familySettingActivity, int flag, String homeId) {
        super(context, themeResId);
        this.mContext = context;
        this.mFlag = flag;
        this.mFamilySettingActivity = familySettingActivity;
        this.mHomeId = homeId;
    }

    public EditDialogWithTitleAndReminder(Context context, int themeResId, ShareWayActivity shareWayActivity, int flag, String homeId) {
        super(context, themeResId);
        this.mContext = context;
        this.mFlag = flag;
        this.mShareWayActivity = shareWayActivity;
        this.mHomeId = homeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_with_title_and_reminder);
        mTitle_tv = findViewById(R.id.dialog_edit_with_title_and_reminder_title_tv);
        mReminder_tv = findViewById(R.id.dialog_edit_with_title_and_reminder_reminder_tv);
        EditTextWithClear editTextWithClear = findViewById(R.id.dialog_title_with_title_and_reminder_edit_text_etwc);
        // The inner EditText is configured directly, because the wrapper only passes the hint
        // through.
        mEditText_et = editTextWithClear.getEditText();
        mLeftText_tv = findViewById(R.id.dialog_edit_with_title_and_reminder_left_text_tv);
        mRightText_tv = findViewById(R.id.dialog_edit_with_title_and_reminder_right_text_tv);

        getWindow().setGravity(Gravity.BOTTOM);
        mLeftText_tv.setOnClickListener(clickListener);
        mRightText_tv.setOnClickListener(clickListener);

        // For any other flag the title, hint, reminder and button texts stay as the layout defines
        // them, and no length limit is applied.
        if (mFlag == 1 || mFlag == 2) {
            mTitle_tv.setText("输入亲友手机号");
            editTextWithClear.setHint("请输入亲友手机号");
            mReminder_tv.setText("分享家庭以及设备的设置给亲友");
            mEditText_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps input at 11 characters, the exact length dealData requires; shorter entries are
            // still possible and are rejected there.
            mEditText_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            mLeftText_tv.setText("取消");
            mRightText_tv.setText("分享");
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both labels share this listener and are told apart by view id; the left one closes
            // the dialog without sending anything.
            switch (v.getId()) {
                case R.id.dialog_edit_with_title_and_reminder_left_text_tv:
                    dismiss();
                    break;

                case R.id.dialog_edit_with_title_and_reminder_right_text_tv:
                    dealData();
                    break;
            }
        }
    };

    private void dealData() {
        // Surrounding spaces are trimmed first, so a padded 11-digit entry still passes the length
        // check.
        String account = mEditText_et.getText().toString().trim();
        if (mFlag == 1 || mFlag == 2) {
            // Only a length of exactly 11 is accepted; for example, 10 digits shows the account
            // error through the ShowDialog and leaves this dialog open.
            if (account.length() == 11) {
                shareHome(account);
            } else showShowDialog(1, "账号错误");

        }
    }

    private void shareHome(String account) { //分享家庭

        // Shown before the request is sent; both callbacks dismiss it before doing anything else.
        showShowDialog(2, null);

        Map<String, String> map = new HashMap<>();
        map.put("homeId", mHomeId);
        map.put("shareAccount", account);
        // Gson turns the two-entry map into a flat JSON object with homeId and shareAccount keys.
        String param = new Gson().toJson(map);

        new GSTask().postHttpRequest(mContext, "https://api.smarthome.example/app-api/home/share", param, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                if (mFlag == 1) {
                    showSuccessOnUi(mFamilySettingActivity);
                } else {
                    showSuccessOnUi(mShareWayActivity);
                }

                // The input dialog closes only on success; on failure it stays open so the number
                // can be sent again.
                dismiss();
            }

            @Override
            public void onFailure(String message) {
                dismissShowDialog();
                if (mFlag == 1) {
                    showDialogRunInUi(mFamilySettingActivity, 1, "分享失败");
                } else {
                    showDialogRunInUi(mShareWayActivity, 1, "分享失败");
                }

            }
        });

    }

    /**
     * The toast is posted through runOnUiThread so this can be called from whatever thread
     * delivers the HTTP callback.
     */
    private void showSuccessOnUi(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, "分享成功");
            }
        });
    }


    /**
     * The failure message likewise reuses the shared ShowDialog but is shown on the activity's UI
     * thread.
     */
    private void showDialogRunInUi(Activity activity, final int flag, final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, str);
            }
        });
    }

    /**
     * flag and str pass straight to ShowDialog; this class uses 1 with an error text and 2 with
     * null before a request.
     */
    private void showShowDialog(int flag, String str) {
        if (showDialog == null)
            showDialog = new ShowDialog(mContext, R.style.NoBackgroundDialogStyle);
        showDialog.setShowDialog(flag, str);
        showDialog.show();
    }

    /**
     * Does nothing if no ShowDialog has been created yet.
     */
    private void dismissShowDialog() {
        if (showDialog != null)
            showDialog.dismiss();
    }

}
