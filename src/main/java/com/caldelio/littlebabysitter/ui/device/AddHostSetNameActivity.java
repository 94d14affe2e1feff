/*
 * Lets the user name a host identified by the "machineId" extra, sending the trimmed name with
 * that id as JSON to the server's update-name endpoint. The complete button works only while it is
 * selected, which the text field's input listener keeps in step with whether any text is entered.
 * A ShowDialog covers the screen during the request; success closes the screen, while failure
 * leaves it open with a toast so the user can try again.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 设置主机名称
 */
public class AddHostSetNameActivity extends BaseActivity {

    private View mComplete_tv;
    private EditText mHostName_et;
    /**
     * Server id of the bound host; it is sent as is, even if the extra was missing.
     */
    private String mMachineId;
    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_set_name;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        EditTextWithClear editDevice_etwc = findViewById(R.id.add_host_set_name_edit_etwc);
        editDevice_etwc.setHint("请输入主机名称");
        mHostName_et = editDevice_etwc.getEditText();
        mComplete_tv = findViewById(R.id.add_host_set_name_complete_tv);
        // hadInput and noInput toggle the button's selected state, which onClick treats as enabled
        // or disabled.
        editDevice_etwc.setOnTextInputListener(new EditTextWithClear.OnTextInputListener() {
            @Override
            public void hadInput() {
                mComplete_tv.setSelected(true);
            }

            @Override
            public void noInput() {
                mComplete_tv.setSelected(false);
            }
        });
    }

    @Override
    protected void initEvents() {
        mComplete_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mMachineId = intent.getStringExtra("machineId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_host_set_name_complete_tv:
                // A tap with no text entered does nothing.
                if (mComplete_tv.isSelected()) {
                    setHostName();
                }
                break;
        }
    }

    private void setHostName() {
        // ShowDialog is shown in its type-2 form with no message until the request ends, either
        // way.
        showShowDialog(2, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("machineId", mMachineId);
        // Trimming means surrounding spaces are never sent.
        map.put("machineName", mHostName_et.getText().toString().trim());
        String jsonStr = new Gson().toJson(map);
        GSTask gsTask = new GSTask();
        String url = "https://api.appserver.example/device-api/machine/update/name";
        gsTask.postHttpRequest(this, url, jsonStr, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                finish();
            }

            @Override
            public void onFailure(String errorMeg) {
                dismissShowDialog();
                // The toast is posted to the UI thread because it is shown from the request
                // callback.
                runOnUiThread(() -> ToastUtil.showToast(AddHostSetNameActivity.this, "设置失败"));
            }
        });
    }


    private void showShowDialog(int type, String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, msg);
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
        // Closes the ShowDialog if a request is still in flight when the screen is destroyed.
        dismissShowDialog();
    }


}
