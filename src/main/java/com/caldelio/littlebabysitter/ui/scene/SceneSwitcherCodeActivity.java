/*
 * Takes a scene-switch code that is typed, scanned with the camera or picked from a device search,
 * and checks it against a brand list and a type field. It then opens SceneSwitcherActivity with
 * the switch id cut from the code. A text watcher validates every edit and marks the Next view
 * selected only for a valid code, and onClick treats that selected state as the enable flag. The
 * brand list is loaded from the server in initDates, cached through ServerDataDao, and read back
 * from that cache when the request fails. The incoming flag, and for flag 2 the scene, are passed
 * on to the next screen.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Brand;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.ui.device.FindDeviceActivity;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 扫描情景开关二维码页面
 * @language: Java
 */

public class SceneSwitcherCodeActivity extends BaseActivity{

    private TitleBar mTitle_tb;//标题栏

    private EditText mSwitcherId_et;//情景开关编号
    private View mNext_tv;//下一步

    private int mFlag;//标记，标记是新建情景的情景开关（flag=1），还是情景内部添加情景开关（flag=2）
    private Scene mScene;//情景，情景内添加情景开关时需要
    /**
     * Holds the trimmed current text of the input, refreshed on every edit, including text set
     * from scan or search results.
     */
    private String mSwitcherMsg;//扫描得到的情景开关信息
    private ArrayList<Brand> mBrandList=new ArrayList<>();//品牌信息列表
    private ServerDataDao mServerDataDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switcher_code;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb=findViewById(R.id.scene_switcher_code_title_tb);
        mTitle_tb.getTitle().setText("添加情景开关");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        EditTextWithClear mEditTextWithClear=findViewById(R.id.scene_switcher_code_edit_etwc);
        mEditTextWithClear.setHint("请输入情景开关编号");
        mSwitcherId_et=mEditTextWithClear.getEditText();

        mNext_tv=findViewById(R.id.scene_switcher_code_next_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.scene_switcher_code_icon_scan_iv).setOnClickListener(this);
        findViewById(R.id.scene_switcher_code_find_tv).setOnClickListener(this);
        mNext_tv.setOnClickListener(this);

        mSwitcherId_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mSwitcherMsg=mSwitcherId_et.getText().toString().trim();
                // A valid code is exactly 30 characters after trimming; any other length, or a
                // code that fails checkResult, clears the selected state.
                if(mSwitcherMsg.length()==30){
                    if(checkResult(mSwitcherMsg)){
                        mNext_tv.setSelected(true);
                        return;
                    }
                }
                mNext_tv.setSelected(false);
            }
        });
    }

    //检查结果是否合法
    private boolean checkResult(String result){
        // The brand is the first four characters with any hyphens removed, so a code starting
        // "AB-C" is compared as "ABC". While mBrandList is empty, before loading or with nothing
        // cached, every code is rejected.
        String brand=result.substring(0,4).replace("-","");
        boolean isBrand=false;
        for(int i=0;i<mBrandList.size();i++){
            if(brand.equals(mBrandList.get(i).getBrand())){//判断品牌是否在品牌表中
                isBrand=true;
                break;
            }
        }
        if(!isBrand){
            return false;
        }else{
            return result.substring(18,22).equals("0014");//情景开关在第19位到22位为“0014”
        }
    }

    @Override
    protected void initDates() {
        Intent intent=getIntent();
        // The flag defaults to 0 when the caller passes none, and then no scene is read.
        mFlag=intent.getIntExtra("flag",0);//设为　１为首页创建　，设为　２为情景编辑时新建
        if(mFlag==2){
            mScene=intent.getParcelableExtra("scene");
        }

        mServerDataDao=new ServerDataDao(this);
        getBrandList();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.scene_switcher_code_icon_scan_iv:
                // When CommonUtil.isMNC() returns true, the camera permission is checked at
                // runtime first; otherwise the scanner opens directly.
                if (CommonUtil.isMNC()) {
                    mayRequestCamera();
                } else {
                    jumpToScanActivity();
                }
                break;
            case R.id.scene_switcher_code_find_tv:
                Intent intent=new Intent(this,FindDeviceActivity.class);
                intent.putExtra("way",2);
                // Request code 2 separates the device-search result from the scan result in
                // onActivityResult.
                startActivityForResult(intent,2);
                break;
            case R.id.scene_switcher_code_next_tv:
                // Navigation is gated by the selected state set in the text watcher, so Next does
                // nothing for an invalid code.
                if(mNext_tv.isSelected()){
                    toStartSceneSwitcherActivity();
                }
                break;
        }
    }

    //去情景开关详情页面
    private void toStartSceneSwitcherActivity(){
        Intent intent=new Intent(SceneSwitcherCodeActivity.this,SceneSwitcherActivity.class);
        intent.putExtra("flag",mFlag);
        if(mFlag==2){
            intent.putExtra("scene",mScene);
        }
        // Characters 22 to 29 of the 30-character code, upper-cased, become the 8-character switch
        // id.
        intent.putExtra("switchId",mSwitcherMsg.substring(22,30).toUpperCase());
        startActivity(intent);
    }

    //==================================扫描开关二维码=================================
    //获取品牌信息列表
    private void getBrandList(){
        new GSTask().getHttpRequest(this, "https://api.vendor.example/app-api/brand", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                String json=data.get("data").getAsJsonArray().toString();
                Gson gson = new Gson();
                List<Brand> brandList=null;
                Type type = new TypeToken<List<Brand>>() {}.getType();
                brandList = gson.fromJson(json, type);
                mBrandList.clear();
                // On success the list is replaced, and the raw JSON array is stored under
                // "brandList" so getBrandListFromDB can use it after a later failed request.
                mBrandList.addAll(brandList);
                ServerData serverData = new ServerData();
                serverData.setUrlName("brandList");
                serverData.setData(json);
                mServerDataDao.updateDataByUrlName(serverData);
            }

            @Override
            public void onFailure(String errMsg) {
                getBrandListFromDB();
            }
        });
    }

    //从数据库中获取品牌信息列表
    private void getBrandListFromDB(){
        // Gson returns null for a null string, so with nothing cached under "brandList" the list
        // is left empty.
        String json=mServerDataDao.getDataByUrlName("brandList");
        Gson gson = new Gson();
        List<Brand> brandList=null;
        Type type = new TypeToken<List<Brand>>() {
        }.getType();
        brandList = gson.fromJson(json, type);
        mBrandList.clear();
        if (brandList != null) {
            mBrandList.addAll(brandList);
        }
    }


    //检查相机权限，未授权时先申请
    private void mayRequestCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 300 ties this request to the handling in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 300);
        } else {
            jumpToScanActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only the camera permission is requested; a
        // denial shows a toast pointing to settings instead of opening the scanner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 300) {
                jumpToScanActivity();
            }
        } else {
            //没有开名权限，提示用户去设置界面开启权限
            if (requestCode == 300) {
                ToastUtil.showToast(this, "未开相机权限,请手动到设置去开启权限");
            }
        }

    }

    //跳转到扫描页面
    private void jumpToScanActivity() {
        Intent intent=new Intent(this, CaptureActivity.class);
        intent.putExtra("way",4);//4代表扫描情景开关
        // Request code 1 routes the scanned text back through onActivityResult.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==1){
                String result = data.getStringExtra("result");
                // Setting the text fires the text watcher, which stores and validates the code.
                // Focus and caret then move to the end of the field, and the user must still press
                // Next.
                mSwitcherId_et.setText(result);
                mSwitcherId_et.setFocusable(true);
                mSwitcherId_et.setFocusableInTouchMode(true);
                mSwitcherId_et.requestFocus();
                mSwitcherId_et.setSelection(mSwitcherId_et.getText().length());
            }
        }else if(requestCode==2){
            if(resultCode==1){
                String result = data.getStringExtra("deviceMsg");
                // setText runs the text watcher first, so mSwitcherMsg already holds this result
                // when toStartSceneSwitcherActivity reads it. This path opens the details page at
                // once instead of waiting for Next.
                mSwitcherId_et.setText(result);
                mSwitcherId_et.setFocusable(true);
                mSwitcherId_et.setFocusableInTouchMode(true);
                mSwitcherId_et.requestFocus();
                mSwitcherId_et.setSelection(mSwitcherId_et.getText().length());
                toStartSceneSwitcherActivity();
            }
        }
    }
}
