/*
 * Lists the switchers bound to one key of a host device and lets the user delete them or open the
 * add flow. On each resume getSwitcherListFromHost sends "7301" + key code, parse splits the reply
 * into eight-character switcher ids in mSwitcherIdList, and setSwitcherItem rebuilds one
 * SwitcherItem row per id. showDeleteDialog records the chosen index, and confirming in onClick
 * sends the delete instruction, which on success queries the list again.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.SwitcherItem;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class SwitcherActivity extends BaseActivity {

    //开关列表容器
    private LinearLayout mItemContain_ll;

    //dialog
    private Dialog dialog;

    //传过来的数据
    private Device mDevice;
    private DeviceKey mKey;
    /**
     * Filled only from host replies and replaced as a whole each time; row i of the container
     * shows entry i.
     */
    private List<String> mSwitcherIdList;//开关ID列表
    /**
     * Index into mSwitcherIdList, set by showDeleteDialog and read by deleteSwitcher when the user
     * confirms.
     */
    private int mIndexToDelete;

    /**
     * 顶部标题
     * **/
    private TitleBar mTitle_tb;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_switcher;
    }

    @Override
    protected void initViews() {
        // 设置状态栏颜色
        // 参数一：Activity    参数二：颜色值
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.switcher_title_tb);
        mTitle_tb.getTitle().setText("动能开关");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_add_orange_bg);

        mItemContain_ll = findViewById(R.id.switcher_item_contain_ll);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        //传过来的数据
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("device");
        // Both extras are required: mKey supplies the key code in every instruction and mDevice
        // the physical id they are sent to.
        mKey = intent.getParcelableExtra("key");

        mSwitcherIdList = new ArrayList<>();
    }

    /**
     * 从主机刷新开关列表
     **/
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so returning from the add flow shows the current bindings.
        getSwitcherListFromHost();
    }

    private void getSwitcherListFromHost() {
        String instruction = (new StringBuilder())
                .append("7301")
                .append(mKey.getKeyCode()).toString();
        ToastUtil.w("---获取设备绑定的开关--发送数据--   " + instruction);
        HostCommunicationManager.sendInstruction(instruction, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(final String data) {
                ToastUtil.e("--获取接收器绑定的遥控器--成功收到返回数据--  " + data);

                // Only replies at least eight characters long that start with "730100" are read;
                // other replies, and any failure, leave the list as it is.
                if (data.length() >= 8 && "730100".equals(data.substring(0, 6))) {
                    //获取设备的个数，解析数据
                    int deviceNumber = Integer.parseInt(data.substring(6, 8));
                    if (deviceNumber == 0) {//这个接收器没有绑定过遥控器，直接反馈
                        ToastUtil.e("--该接收器没绑定的遥控器---");
                        mSwitcherIdList.clear();
                        setSwitcherItem();
                    } else {
                        String deviceCodes = data.substring(8);
                        parse(deviceNumber, deviceCodes);
                    }
                }

            }

            @Override
            public void OnFailure(Throwable e) {

            }
        });
    }

    /**
     * 解析绑定设备码
     **/
    private void parse(int deviceNumber, String data) {
        // A count that does not fit the ids leaves the list and its rows as they are.
        if (deviceNumber * 8 != data.length()) {
            ToastUtil.e("---获取接收器绑定的遥控器----数据异常-----");
            return;
        }
        mSwitcherIdList.clear();
        for (int i = 0; i < deviceNumber; i++) {
            // Id i spans characters 8i to 8i + 8 of the slice.
            String switcherId = data.substring(i * 8, (i + 1) * 8);
            mSwitcherIdList.add(switcherId);
        }
        setSwitcherItem();
    }

    /**
     * 设置各个开关item
     **/
    private void setSwitcherItem() {
        // Rows are rebuilt from scratch; each SwitcherItem receives its id, this activity and its
        // index, which matches its position in mSwitcherIdList.
        mItemContain_ll.removeAllViews();
        for (int i = 0; i < mSwitcherIdList.size(); i++) {
            SwitcherItem item = new SwitcherItem(this);
            item.setSwitcherItem(mSwitcherIdList.get(i), this, i);
            mItemContain_ll.addView(item);
        }
    }

    /**
     * 显示删除开关的警告提示
     **/
    public void showDeleteDialog(int indexToDelete) {
        // The index is stored before the dialog opens; both buttons route to onClick, where
        // confirming dismisses the dialog and calls deleteSwitcher. A new Dialog is built on each
        // call, and dialogDismiss closes the latest one.
        mIndexToDelete = indexToDelete;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_be_sure, null);
        // 标题
        TextView title = dialogView.findViewById(R.id.dialog_title);
        // 返回按钮
        TextView dialog_cancel = dialogView.findViewById(R.id.dialog_cancel);
        // 确定按钮
        TextView dialog_be_sure = dialogView.findViewById(R.id.dialog_be_sure);

        title.setText("确认删除此开关");
        dialog_cancel.setText("返回");
        dialog_be_sure.setText("确定");

        dialog_cancel.setOnClickListener(this);
        dialog_be_sure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(dialogView);
        // 设置点击外部取消
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // 出现位置是在底部
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * 关闭Dialog
     **/
    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_bar_left_fl://返回
                finish();
                break;
            case R.id.title_bar_right_fl://添加开关
                // Opens the add flow with the same key and device; no result is awaited, because
                // onResume reloads the list on return.
                Intent intent = new Intent(this, AddSwitcherTypeActivity.class);
                intent.putExtra("key", mKey);
                intent.putExtra("device", mDevice);
                startActivity(intent);
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                dialogDismiss();
                deleteSwitcher();
                break;
        }
    }

    /**
     * 删除开关
     **/
    private void deleteSwitcher() {
        // The instruction is "7403" + key code + the eight-character id at mIndexToDelete; the
        // wait dialog stays until either callback dismisses it.
        String instruction = (new StringBuilder())
                .append("7403")
                .append(mKey.getKeyCode())
                .append(mSwitcherIdList.get(mIndexToDelete)).toString();
        showShowDialog(2, null);
        ToastUtil.w("----删除遥控器----成功返回数据---" + instruction);
        HostCommunicationManager.sendInstruction(instruction, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String data) {
                dismissShowDialog();
                ToastUtil.w("--删除遥控器--成功返回数据-  " + data);
                // Only the exact reply "74030000" counts as deleted and triggers a fresh list
                // query; any other reply or a failure shows the ShowDialog again in mode 1 with
                // the delete-failed text.
                if (data.length() == 8 && "74030000".equals(data)) {
                    ToastUtil.showToast(SwitcherActivity.this, "删除成功");
                    getSwitcherListFromHost();
                } else {
                    showShowDialog(1, "删除失败");
                }
            }

            @Override
            public void OnFailure(Throwable e) {
                dismissShowDialog();
                ToastUtil.e("--删除遥控器--失败信息-  "+e.toString());
                showShowDialog(1,"删除失败");
            }
        });
    }


    //等待弹窗
    private ShowDialog showDialog;

    /**
     * One lazily created ShowDialog is reused for both the waiting and the error display.
     */
    private void showShowDialog(int what, String errorString) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what, errorString);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
