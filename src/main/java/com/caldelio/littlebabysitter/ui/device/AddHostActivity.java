/*
 * Collects a host code, typed or scanned as a QR code, and checks its length, its brand and a
 * digit slice. A valid code is split into fields and passed on to AddHostWifiActivity. The brand
 * list is fetched from the server and cached through ServerDataDao under "brandList"; when the
 * fetch fails, the cached copy is read instead. A text watcher keeps the next button selected only
 * while the code passes these checks. When CommonUtil.isMNC() is true, location permission is
 * asked for before moving on, and camera permission before scanning. Results from the Wi-Fi step
 * are passed back or close this screen.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Brand;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddHostActivity extends BaseActivity {
    private TitleBar mTitle_tb;
    private View mNext_tv;

    private EditText mHostId_et;

    /**
     * Filled from the server or the cache. While it is empty, checkResult rejects every code.
     */
    private ArrayList<Brand> mBrandList = new ArrayList<>();

    private ServerDataDao mServerDataDao;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        mTitle_tb = findViewById(R.id.add_host_title_tb);
        mTitle_tb.getTitle().setText("添加主机");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mNext_tv = findViewById(R.id.add_host_next_tv);

        EditTextWithClear hostId_etwc = findViewById(R.id.add_host_edit_etwc);
        hostId_etwc.setHint("请输入主机编号");

        mHostId_et = hostId_etwc.getEditText();
    }

    @Override
    protected void initEvents() {
        mNext_tv.setOnClickListener(this);
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.add_host_icon_scan_iv).setOnClickListener(this);

        mHostId_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = mHostId_et.getText().toString().trim();
                // The length test runs first, so the substrings taken in checkResult stay within
                // the text.
                if (s.length() == 34 && checkResult(s)) {
                    mNext_tv.setSelected(true);
                } else {
                    mNext_tv.setSelected(false);
                }
            }
        });
    }

    private boolean checkResult(String result) {
        // The first four characters, with dashes removed, form the brand key; for example "AB-C"
        // gives "ABC". The match against each Brand is exact, case included, on the text as typed.
        String brandIdentity = result.substring(0, 4).replace("-", "");
        boolean hadIn = false;
        for (int k = 0; k < mBrandList.size(); k++) {
            if (brandIdentity.equals (mBrandList.get(k).getBrand())) {
                hadIn = true;
                break;
            }
        }
        if (!hadIn) {
            return false;
        }
        // matches() needs the whole slice to fit "[0-9]*", so characters 8 to 15 must all be
        // digits.
        String deviceHostId = result.substring(8, 16);
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(deviceHostId);
        return matcher.matches();
    }


    @Override
    protected void initDates() {
        mServerDataDao = new ServerDataDao(this);
        getBrandList();
    }

    /**
     * Request code 200 links the permission answer back to doNextStep in
     * onRequestPermissionsResult.
     */
    public void getLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    200);
        } else {
            ToastUtil.e("----已开启定位权限");
            doNextStep();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.add_host_next_tv:
                if (mNext_tv.isSelected()) {
                    // Only a selected button, which means a code that passed the checks, leads on.
                    if (CommonUtil.isMNC()) {
                        getLocation();
                    } else {
                        doNextStep();
                    }
                }
                break;
            case R.id.add_host_icon_scan_iv:
                if (CommonUtil.isMNC()) {
                    mayRequestCamera();
                } else {
                    jumpToScanActivity();
                }
                break;
        }
    }


    private void doNextStep() {
        AddDevice addDevice = parseInformation();
        Intent intent = new Intent(this, AddHostWifiActivity.class);
        // The Wi-Fi screen is started with request code 1, and its answer is handled in
        // onActivityResult.
        intent.putExtra("flag", 1);
        intent.putExtra("addDevice", addDevice);
        startActivityForResult(intent, 1);
    }

    /**
     * Slices the upper-cased code at fixed offsets: 0–4 brand with dashes removed, 4–8 series,
     * 8–18 batch, 18–20 type, 20–22 subtype, 22–34 id. The watcher's 34-character rule means every
     * slice fits.
     */
    private AddDevice parseInformation() {
        AddDevice addDevice = new AddDevice();
        String deviceIdStr = mHostId_et.getText().toString().trim().toUpperCase();
        String brandIdentity = deviceIdStr.substring(0, 4).replace("-", "");
        addDevice.setBrandIdentity(brandIdentity);
        String productSeries = deviceIdStr.substring(4, 8);
        addDevice.setProductSeries(productSeries);
        String factoryBatch = deviceIdStr.substring(8, 18);
        addDevice.setFactoryBatch(factoryBatch);
        String deviceType = deviceIdStr.substring(18, 20);
        addDevice.setDeviceType(deviceType);
        String deviceSubType = deviceIdStr.substring(20, 22);
        addDevice.setDeviceSubType(deviceSubType);
        String deviceId = deviceIdStr.substring(22, 34);
        addDevice.setDeviceId(deviceId);
        return addDevice;
    }

    private void getBrandList() {
        GSTask gsTask = new GSTask();
        String url = "https://api.vendor.example/app-api/brand";
        gsTask.getHttpRequest(this, url, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                JsonArray jsonArray = result.get("data").getAsJsonArray();
                String dataJson = jsonArray.toString();
                Gson gson = new Gson();
                // The raw "data" array is both parsed and stored as text, so the cache holds the
                // same JSON the server sent.
                List<Brand> brandList = gson.fromJson(dataJson, new TypeToken<List<Brand>>() {
                }.getType());
                // The list is replaced, not merged.
                mBrandList.clear();
                mBrandList.addAll(brandList);
                ServerData serverData = new ServerData();
                serverData.setUrlName("brandList");
                serverData.setData(dataJson);
                mServerDataDao.updateDataByUrlName(serverData);
            }

            @Override
            public void onFailure(String exception) {
                // With no server reply, the copy cached by an earlier success is used.
                getBrandListFromDB();
            }
        });
    }

    private void getBrandListFromDB() {
        String dataJson = mServerDataDao.getDataByUrlName("brandList");
        Gson gson = new Gson();
        // Gson returns null for null or empty input, as when nothing is cached yet, hence the null
        // check.
        List<Brand> brandList = gson.fromJson(dataJson, new TypeToken<List<Brand>>() {
        }.getType());
        mBrandList.clear();
        if (brandList != null) {
            mBrandList.addAll(brandList);
        }
    }

    private void mayRequestCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 300 routes a grant to jumpToScanActivity.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 300);
        } else {
            jumpToScanActivity();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for one permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 200:
                    doNextStep();
                    break;
                case 300:
                    jumpToScanActivity();
                    break;
            }
        } else {
            // 没有同意授权
            switch (requestCode) {
                case 200:
                    ToastUtil.showToast(this, "未开启定位权限,请手动到设置去开启权限");
                    break;
                case 300:
                    ToastUtil.showToast(this, "未开相机权限,请手动到设置去开启权限");
                    break;
            }
        }
    }

    private void jumpToScanActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 3 matches the scan branch in onActivityResult.
        intent.putExtra("way", 1);
        AddHostActivity.this.startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {//扫描二维码回传
            // The scanner signals success with result code 1 and puts the text in "result".
            if (resultCode == 1) {
                String result = data.getStringExtra("result");
                // setText fires the watcher, so a scanned code is checked the same way as a typed
                // one.
                mHostId_et.setText(result);
                mHostId_et.setFocusable(true);
                mHostId_et.setFocusableInTouchMode(true);
                mHostId_et.requestFocus();
                mHostId_et.setSelection(mHostId_et.getText().length());
            }
        } else if (requestCode == 1) {
            // Result 1 from the Wi-Fi step is passed up to this screen's caller before closing;
            // result 2 closes without setting a result.
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == 2) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host;
    }
}
