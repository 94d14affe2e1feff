/*
 * Collects a home name and a province/city/county location, then posts them to create a home.
 * setFamilyLocation stores the three location parts in fields and shows them joined with bullets;
 * addHome later sends those fields, which stay null if no location was set. getLocation checks the
 * fine-location permission and, once it is granted, getAddress asks LocationUtil for the current
 * location. A single reusable ShowDialog acts as the loading indicator (flag 2) and as the message
 * box (flag 1). On success the activity returns result code 1 to its caller and finishes.
 */
package com.caldelio.littlebabysitter.ui.family;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.LocationUtil;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.AddressDialog;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class CreateFamilyActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private EditText mFamilyName;
    private TextView mFamilyLocation_tv;
    private AddressDialog addressDialog;
    /**
     * Filled only by setFamilyLocation and sent unchanged by addHome.
     */
    private String mProvince, mCity, mCounty;
    private ShowDialog showDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_family;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.create_family_title_tb);
        mTitle_tb.getTitle().setText("创建家庭");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        EditTextWithClear mFamilyName_et = findViewById(R.id.create_family_family_name_etwc);
        mFamilyName_et.setHint("请输入新建家庭名称");
        mFamilyName = mFamilyName_et.getEditText();
        mFamilyLocation_tv = findViewById(R.id.create_family_family_location_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.create_family_family_location_contain_rl).setOnClickListener(this);
        findViewById(R.id.create_family_create_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                this.finish();
                break;
            case R.id.create_family_family_location_contain_rl:
                // 选择定位
                addressDialog = new AddressDialog(this, R.style.BackgroundDialogStyle, 1, null);
                addressDialog.show();
                break;
            case R.id.create_family_create_tv:
                // 创建家庭
                getAddHomeData();
                break;
        }
    }


    /**
     * 获取定位数据
     */
    public void getLocation() {
        // When the permission is missing it is only requested (request code 200), and the location
        // is read once it is granted, in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.e("----未开启定位权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            ToastUtil.e("----已开启定位权限");
            getAddress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested; a denial does
        // nothing further.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getAddress();
        }
    }

    private void getAddress() {
        LocationUtil locationUtil = new LocationUtil();
        locationUtil.getLocationString(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // This combined string is only passed to ToastUtil and is not stored.
                String location = bdLocation.getProvince() + bdLocation.getCity() + bdLocation.getStreet();
                ToastUtil.e("---" + location);
                String addr = bdLocation.getAddrStr();
                ToastUtil.w("---addr  " + addr);
                // A null address string counts as a failed fix; otherwise province, city and
                // district become the family location.
                if (addr != null) {
                    setFamilyLocation(bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict());
                } else {
                    showShowDialog(1, "定位失败");
                }
            }
        });
    }

    /**
     * 获取输入的数据
     */
    private void getAddHomeData() {
        String homeName = mFamilyName.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (homeName.equals("")) {
            showShowDialog(1, "名称不能为空");
        } else {
            addHome(homeName);
        }
    }

    /**
     * 设置地理位置显示
     */
    public void setFamilyLocation(String province, String city, String county) {
        mProvince = province;
        mCity = city;
        mCounty = county;
        String addressString = "";
        // A null province is left out; for example ("A", "B", "C") shows "A•B•C" and (null, "B",
        // "C") shows "B•C".
        if (province != null) {
            addressString += province + "•";
        }
        addressString += city + "•" + county;
        final String finalLocation = addressString;
        // Posted to the UI thread because this can be called from the location listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFamilyLocation_tv.setText(finalLocation);
            }
        });
    }

    /**
     * 添加家庭
     *
     * @param homeName home name
     */
    private void addHome(String homeName) {
        // The flag 2 loading dialog stays up until one of the callbacks dismisses it.
        showShowDialog(2, null);
        String url = "https://api.smarthome.example/home-api/user/home/add";
        HashMap<String, String> params = new HashMap<>();
        params.put("homeName", homeName);
        params.put("province", mProvince);
        params.put("city", mCity);
        params.put("county", mCounty);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        new GSTask().postHttpRequest(this, url, json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject object) {
                dismissShowDialog();
                // FamilyManagerActivity reloads its home list when this request returns result
                // code 1.
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissShowDialog();
                showDialogRunInUi(1, "添加失败");
            }
        });
    }

    /**
     * Lets network callbacks show a message by running showShowDialog on the UI thread.
     */
    private void showDialogRunInUi(final int flag, final String reminder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, reminder);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog so it does not outlive the activity's window.
        dismissShowDialog();
    }

    /**
     * 显示加载提示
     */
    private void showShowDialog(int flag, String reminder) {
        // The dialog is created lazily once and reused; setShowDialog reconfigures its mode and
        // text on each call.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, reminder);
        showDialog.show();
    }

    /**
     * 关闭加载提示
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
