/*
 * Edits one saved WLAN entry received in the intent. One row opens a password edit dialog, and
 * another asks for confirmation before deleting the entry from the local WiFi database. The
 * confirmation buttons report back to onClick through this activity, and both a deletion and a
 * reported password change close the screen.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.dao.WifiDao;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class EditWifiActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private EditDialogWithTitle editDialogWithTitle;
    private Dialog dialog;
    private Wifi mWifi;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_wifi;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.edit_wifi_title_tb);
        mTitle_tb.getTitle().setText("编辑路由器");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.edit_wifi_edit_psw_contain_ll).setOnClickListener(this);
        findViewById(R.id.edit_wifi_delete_wifi_contain_ll).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // mWifi must be present, because both the edit dialog and deleteWifi read it.
        mWifi = intent.getParcelableExtra("wifi");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.edit_wifi_edit_psw_contain_ll:
                // The dialog receives this activity, the entry and mode 7 as it stands. hasEditPsw
                // is the public method that closes this screen after a password change.
                editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, this, mWifi, 7);
                editDialogWithTitle.show();
                break;
            case R.id.edit_wifi_delete_wifi_contain_ll:
                showDialog();
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                // The dialog is dismissed before deleteWifi finishes the activity.
                dialogDismiss();
                deleteWifi();
                break;
        }
    }

    /**
     * 从数据库中删除该wifi
     */
    private void deleteWifi() {
        WifiDao wifiDao = new WifiDao(this);
        // The entry is deleted by its network name alone, and the screen then closes without
        // setting a result code.
        wifiDao.delete(mWifi.getWifiName());
        finish();

    }

    /**
     * 对话框消失
     */
    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 当该wifi修改了密码时回调
     */
    public void hasEditPsw() {
        finish();
    }

    /**
     * 创建对话框
     */
    private void showDialog() {
        // A new dialog is built on each call and only the newest is kept in dialog, so
        // dialogDismiss closes just that one.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView cancel = view.findViewById(R.id.dialog_cancel);
        TextView sure = view.findViewById(R.id.dialog_be_sure);
        title.setText("确认删除WLAN?");
        cancel.setText("取消");
        sure.setText("确定");
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirmation dialog is dismissed so it is not left attached to the destroyed window.
        dialogDismiss();
    }
}
