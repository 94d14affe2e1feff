/*
 * Shows the settings of one home and edits them: name, location, rooms, members, sharing and
 * deletion. The home arrives as the "home" extra and lives in mHome; successful edits change it in
 * place and set isChange. When the user leaves through the title-bar back button or the system
 * back key, dealBackData returns the edited home with result code 1. Location can also come from
 * the device: getLocation checks the permission, getAddress reads a position, and updateLocation
 * posts it and redraws the label. Deleting the home needs a bottom confirm dialog and ends with
 * result code 2.
 */
package com.caldelio.littlebabysitter.ui.family;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.ui.my.FamilyMemberWayActivity;
import com.caldelio.littlebabysitter.ui.room.RoomManagerActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.LocationUtil;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.AddressDialog;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitleAndReminder;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class FamilySettingActivity extends BaseActivity {

    private Dialog dialog;
    private AddressDialog addressDialog;
    private EditDialogWithTitle editDialogWithTitle;
    private EditDialogWithTitleAndReminder editDialogWithTitleAndReminder;
    private TextView mFamilyName_tv;
    private Home mHome;
    private TextView mFamilyLocation_tv;
    private TextView mDeviceNum_tv;
    private TitleBar mTitle_tb;
    /**
     * Set only when the name or location changes successfully; only then does leaving the screen
     * return the edited home to the caller.
     */
    private boolean isChange;
    /**
     * One status dialog reused for all requests: mode 2 without a message while a request runs,
     * mode 1 with a message after a failure.
     */
    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_setting;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.family_setting_title_tb);
        mTitle_tb.getTitle().setText("设置");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mFamilyName_tv = findViewById(R.id.family_setting_family_name_tv);
        mFamilyLocation_tv = findViewById(R.id.family_setting_family_location_tv);
        mDeviceNum_tv = findViewById(R.id.family_setting_device_num_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.family_setting_family_name_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_setting_family_location_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_setting_room_manager_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_setting_family_member_contain_rl).setOnClickListener(this);
        findViewById(R.id.family_setting_family_share_tv).setOnClickListener(this);
        findViewById(R.id.family_setting_family_delete_contain_rl).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        mHome = getIntent().getParcelableExtra("home");
        // Every field shown is read from the home extra, so this screen needs it in order to
        // start.
        mFamilyName_tv.setText(mHome.getHomeName());
        // The city alone is shown first; setHomeLocation below replaces it with the full text only
        // when city and county are both known.
        mFamilyLocation_tv.setText(mHome.getCity());
        mDeviceNum_tv.setText(mHome.getDeviceNum() + "个设备");
        // A fresh screen starts unchanged, so backing out without edits sets no result.
        isChange = false;
        setHomeLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.family_setting_family_name_contain_rl:
                // Opens the name editor in mode 2 on the current home; on this screen a new name
                // is stored only through updateHomeNameSuccess.
                editDialogWithTitle = new EditDialogWithTitle(this, R.style.BackgroundDialogStyle, FamilySettingActivity.this, 2, mHome);
                editDialogWithTitle.show();
                break;
            case R.id.family_setting_family_location_contain_rl:
                //城市选择dialog
                addressDialog = new AddressDialog(FamilySettingActivity.this, R.style.BackgroundDialogStyle, 2, mHome);
                addressDialog.show();
                break;
            case R.id.family_setting_room_manager_contain_rl:
                //房间管理
                intent = new Intent(FamilySettingActivity.this, RoomManagerActivity.class);
                intent.putExtra("home", mHome);
                startActivity(intent);
                break;
            case R.id.family_setting_family_member_contain_rl:
                //家庭成员管理
                if (mHome.getManager().equals("1")) {
                    intent = new Intent(FamilySettingActivity.this, FamilyMemberWayActivity.class);
                    intent.putExtra("home", mHome);
                    startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(FamilySettingActivity.this, FamilyMemberActivity.class);
                    intent.putExtra("home", mHome);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
                break;
            case R.id.family_setting_family_share_tv:
                //分享
                editDialogWithTitleAndReminder = new EditDialogWithTitleAndReminder(FamilySettingActivity.this, R.style.BackgroundDialogStyle, this, 1, mHome.getHomeId());
                editDialogWithTitleAndReminder.show();
                break;
            case R.id.family_setting_family_delete_contain_rl:
                //删除家庭
                showDialog();
                break;
            case R.id.title_bar_left_fl:
                // The result is set before finish so that it reaches the caller.
                dealBackData();
                finish();
                break;
            case R.id.dialog_cancel:
                dialogDismiss();
                break;
            case R.id.dialog_be_sure:
                // Only the confirm button of the delete dialog reaches deleteHome; cancel and
                // outside taps just close the dialog.
                dialogDismiss();
                deleteHome();
                break;
        }
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 动态获取定位权限
     */
    public void getLocation() {
        // Request code 200 links this request to the branch in onRequestPermissionsResult; if the
        // permission is already granted, the position is read at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.e("----未开启定位权限");
            // 申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            ToastUtil.e("----已开启定位权限");
            getAddress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single permission requested; a
        // denial shows a toast asking the user to enable it in system settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 200) {
                getAddress();
            }
        } else {
            //没有授权，提示手动开启权限
            if (requestCode == 200) {
                ToastUtil.showToast(this, "未开启定位权限,请手动到设置去开启权限");
            }
        }
    }

    private void getAddress() {
        LocationUtil locationUtil = new LocationUtil();
        locationUtil.getLocationString(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                ToastUtil.e("---" + bdLocation.getProvince() + bdLocation.getCity() + bdLocation.getStreet());
                String addrStr = bdLocation.getAddrStr();
                ToastUtil.w("---addr  " + addrStr);
                //获取到地址之后，上传到服务器
                if (addrStr != null) {
                    updateLocation(bdLocation);
                } else {
                    showShowDialog(1, "定位失败");
                }
            }
        });
    }

    public void updateHomeNameSuccess(String name) {
        // Marks the home as changed and stores the name in mHome right away; only the label update
        // is posted to the main thread.
        isChange = true;
        mHome.setHomeName(name);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFamilyName_tv.setText(name);
            }
        });
    }

    public void updateHomeLocationSuccess(String province, String city, String county) {
        // Same pattern for location: all three parts go into mHome, then setHomeLocation redraws
        // the label on the main thread.
        isChange = true;
        mHome.setProvince(province);
        mHome.setCity(city);
        mHome.setCounty(county);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHomeLocation();
            }
        });
    }

    /**
     * 设置地址
     */
    private void setHomeLocation() {
        // Builds "province • city • county" and drops the province part when it is null. For
        // province A, city B and county C the label reads "A • B • C"; with no province it reads
        // "B • C".
        String location = "";
        if (mHome.getProvince() != null) {
            location = location + mHome.getProvince() + " • ";
        }
        // If city or county is null the label is left as it was, so the city-only text from
        // initDates stays.
        if (mHome.getCity() != null && mHome.getCounty() != null) {
            location = location + mHome.getCity() + " • " + mHome.getCounty();
            mFamilyLocation_tv.setText(location);
        }
    }

    private void dismissDialog() {
        if (editDialogWithTitle != null) {
            editDialogWithTitle.dismiss();
        }
        if (editDialogWithTitleAndReminder != null) {
            editDialogWithTitleAndReminder.dismiss();
        }
        if (addressDialog != null) {
            addressDialog.dismiss();
        }
        dismissShowDialog();
        dialogDismiss();
    }


    @Override
    public void onBackPressed() {
        // dealBackData must run before super, because super finishes the activity and the result
        // has to be set first.
        dealBackData();
        super.onBackPressed();
    }

    private void dealBackData() {
        // Result code 1 with the home extra is set only after an edit; otherwise nothing is set
        // here.
        if (isChange) {
            Intent intent = new Intent();
            intent.putExtra("home", mHome);
            setResult(1,intent);
        }
    }

    private void showDialog() {
        View view = LayoutInflater.from(FamilySettingActivity.this).inflate(R.layout.dialog_be_sure, null);
        TextView mDialogTitle_tv = view.findViewById(R.id.dialog_title);
        TextView mDialogCancel_tv = view.findViewById(R.id.dialog_cancel);
        TextView mDialogBeSure_tv = view.findViewById(R.id.dialog_be_sure);
        mDialogTitle_tv.setText("删除家庭后，所有已设置过的信息将全部清除，不可恢复。是否确认删除家庭");
        mDialogCancel_tv.setText("返回");
        mDialogBeSure_tv.setText("确定");
        mDialogCancel_tv.setOnClickListener(this);
        mDialogBeSure_tv.setOnClickListener(this);
        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void deleteHome() {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        Map<String, Object> params = new HashMap<>();
        // Deletion is keyed by the user-home id, while the location update sends the home id.
        params.put("userHomeId", mHome.getUserHomeId());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        gsTask.postHttpRequest(FamilySettingActivity.this, "https://api.homeapp.example/app-api/user/home/delete", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                // Result code 2 marks a deleted home, distinct from code 1, which carries an
                // edited one.
                setResult(2);
                finish();
            }

            @Override
            public void onFailure(String failure) {
                dismissShowDialog();
                // On failure the screen stays open and the message is shown on the main thread.
                showDialogRunInUi(1, "删除失败");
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
     * 网络请求更新定位
     */
    private void updateLocation(final BDLocation bdLocation) {
        showShowDialog(2, null);
        GSTask gsTask = new GSTask();
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", mHome.getHomeId());
        //当省和市相同的时候，就不传省
        if (!bdLocation.getProvince().equals(bdLocation.getCity())) {
            params.put("province", bdLocation.getProvince());
        }
        params.put("city", bdLocation.getCity());
        // The position's district is sent as the home's county.
        params.put("county", bdLocation.getDistrict());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        gsTask.postHttpRequest(FamilySettingActivity.this, "https://api.homeapp.example/app-api/home/update/position", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                isChange = true;
                // mHome still stores the province even when it was left out of the request, so the
                // label then reads "X • X • Y".
                mHome.setProvince(bdLocation.getProvince());
                mHome.setCity(bdLocation.getCity());
                mHome.setCounty(bdLocation.getDistrict());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setHomeLocation();
                    }
                });
            }

            @Override
            public void onFailure(String failure) {
                dismissShowDialog();
                showDialogRunInUi(1, "修改失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every dialog this screen may have opened so none stays attached after it is
        // destroyed.
        dismissDialog();
    }

    private void showShowDialog(int flag, String message) {
        if(showDialog==null){
            showDialog=new ShowDialog(FamilySettingActivity.this,R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag,message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if(showDialog!=null){
            showDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the screen opened only for managers; a result of 1 from it sets manager to
        // "0", so the next tap on the member row takes the non-manager branch and opens the list.
        if (requestCode == 1 && resultCode == 1) {
            mHome.setManager("0");
        }
    }
}
