/*
 * Lets the user bind a wall switch to a device key. The user types or scans a 30-character
 * switcher number, the code checks it against a brand list and a type field, and then sends one
 * add instruction through HostCommunicationManager. The brand list is fetched over HTTP and cached
 * in ServerDataDao under "brandList"; when the request fails, the cached copy is read instead. A
 * TextWatcher checks each edit, sets isCanAdd and redraws the key buttons. The title bar's right
 * button runs getData and then toAddSwitch. An exact success reply closes this screen with result
 * code 1.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Brand;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.DeviceKey;
import com.caldelio.littlebabysitter.been.ServerData;
import com.caldelio.littlebabysitter.dao.ServerDataDao;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.HostCommunicationManager;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加开关
 * <p>
 * 发送数据:7402 + 对应按键编号 + 开关标识 + 设备类型 + 设备子类型
 */
public class AddSwitcherActivity extends BaseActivity {

    private EditText mSwitcherId_et; //开关编号输入框

    /**
     * Recomputed on every text change; the title bar's right button only sends when it is true,
     * otherwise it shows the "编号错误" dialog.
     */
    private boolean isCanAdd;  //是否能进行添加

    private View mLeftContain_rl;   //左边按键的容器----选择键
    private View mMiddleContain_rl;   //中间按键的容器----选择键
    private View mRightContain_rl;  //右边按键的容器----选择键

    /**
     * Stays 0 until one of the key buttons is tapped; getData only reads it for two- and three-key
     * numbers.
     */
    private int mSelectIndex; // 选择出来的按键索引  ----- 1,2,3

    private TitleBar mTitle_tb;

    /**
     * Trimmed and upper-cased copy of the input; getData slices it by fixed positions, which is
     * only in range because isCanAdd requires exactly 30 characters.
     */
    private String mSwitcherMsg; //输入的开关编号
    private DeviceKey mKey;
    private Device mDevice;

    /**
     * Starts empty and is filled from the server or the cache; while it is empty, checkResult
     * rejects every number.
     */
    private ArrayList<Brand> mBrandList = new ArrayList<>();  //品牌集合

    private ShowDialog showDialog;

    private ServerDataDao mServerDataDao;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));
        //标题栏
        mTitle_tb = findViewById(R.id.add_switcher_title_tb);
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);
        mTitle_tb.getRightImageView().setImageResource(R.mipmap.icon_orange_right);

        //获取对应按键
        EditTextWithClear editTextWithClear = findViewById(R.id.add_switcher_edit_etwc);
        editTextWithClear.setHint("请输入开关编号");
        mSwitcherId_et = editTextWithClear.getEditText();
        mSwitcherId_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimming and upper-casing happen before the checks, so surrounding spaces do not
                // count toward the 30 characters.
                mSwitcherMsg = mSwitcherId_et.getText().toString().trim().toUpperCase();

                // The length test runs first, so the fixed substring ranges in checkResult cannot
                // go past the end of the text.
                if (mSwitcherMsg.length() == 30 && checkResult(mSwitcherMsg)) {
                    // Characters 20–21 are the last two digits of the type field, so a valid
                    // number yields "01", "02" or "03"; this overrides the layout set from the
                    // flag extra.
                    String keyCount = mSwitcherMsg.substring(20, 22);
                    showKeyView(keyCount);
                    isCanAdd = true;
                } else {
                    // Visibility and the current key selection are left as they were; only sending
                    // is blocked.
                    isCanAdd = false;
                }

            }
        });

        mLeftContain_rl = findViewById(R.id.add_switcher_left_contain_rl);
        mMiddleContain_rl = findViewById(R.id.add_switcher_middle_contain_rl);
        mRightContain_rl = findViewById(R.id.add_switcher_right_contain_rl);
    }

    // 判断输入编号是否可用：品牌须在品牌列表中，类型：0001、0002、0003
    private boolean checkResult(String switcherMsg) {
        boolean isHasBrand = false;
        // Takes the first four characters with any dash removed, so "AB-C" is compared as "ABC"
        // against each Brand's getBrand().
        String brand = switcherMsg.substring(0, 4).replace("-", "");
        for (int i = 0; i < mBrandList.size(); i++) {
            if (brand.equals(mBrandList.get(i).getBrand())) {
                isHasBrand = true;
                break;
            }
        }
        if (!isHasBrand) {
            return false;
        }

        // Characters 18–21 must be exactly 0001, 0002 or 0003; any other value rejects the number
        // even if the brand matched.
        String type = switcherMsg.substring(18, 22);
        if ("0001".equals(type) || "0002".equals(type) || "0003".equals(type)) {
            return true;
        }

        return false;
    }

    // 获取品牌列表
    private void getBrandList() {
        GSTask gsTask = new GSTask();
        // On success the in-memory list is replaced and the raw JSON array is written to the
        // cache, so a later failed request can fall back to it.
        gsTask.getHttpRequest(this, "https://api.switchvendor.example/app-api/brand", new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The response must carry a "data" array of brand objects; the same array text is
                // both parsed and stored.
                JsonArray asJsonArray = jsonObject.get("data").getAsJsonArray();
                String data = asJsonArray.toString();

                Gson gson = new Gson();
                List<Brand> brands = gson.fromJson(data, new TypeToken<List<Brand>>() {
                }.getType());
                mBrandList.clear();
                mBrandList.addAll(brands);

                // 数据库操作
                ServerData serverData = new ServerData();
                // This key must match the one read in getBrandListFromDB.
                serverData.setUrlName("brandList");
                serverData.setData(data);
                mServerDataDao.updateDataByUrlName(serverData);
            }

            @Override
            public void onFailure(String msg) {
                // A failed request leaves the list as whatever was cached last, or empty if
                // nothing was stored.
                getBrandListFromDB();
            }
        });
    }

    // 从数据库中获取品牌列表
    private void getBrandListFromDB() {
        String dataByUrlName = mServerDataDao.getDataByUrlName("brandList");
        Gson gson = new Gson();
        // Gson returns null for a null string, so with no cached row the null check below keeps
        // the list empty instead of throwing.
        List<Brand> brands = gson.fromJson(dataByUrlName, new TypeToken<List<Brand>>() {
        }.getType());
        mBrandList.clear();
        if (brands != null) {
            mBrandList.addAll(brands);
        }
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mTitle_tb.getRightContain().setOnClickListener(this);
        findViewById(R.id.add_switcher_icon_scan_iv).setOnClickListener(this);

        mLeftContain_rl.setOnClickListener(this);
        mMiddleContain_rl.setOnClickListener(this);
        mRightContain_rl.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        mKey = intent.getParcelableExtra("key");
        mDevice = intent.getParcelableExtra("device");
        // The flag comes from AddSwitcherTypeActivity as "01", "02" or "03" and sets the key
        // layout before any number is typed.
        showKeyView(flag);

        // The DAO is created before getBrandList starts, because both the success and failure
        // callbacks use it.
        mServerDataDao = new ServerDataDao(this);

        getBrandList();   //获取品牌列表
    }


    /**
     * "01" hides all three keys, since a single-key number is sent without a selection; "02" shows
     * left and right; "03" shows all three. Any other value leaves visibility unchanged.
     */
    private void showKeyView(String flag) {
        switch (flag) {
            case "01":
                mLeftContain_rl.setVisibility(View.GONE);
                mMiddleContain_rl.setVisibility(View.GONE);
                mRightContain_rl.setVisibility(View.GONE);
                break;
            case "02":
                mLeftContain_rl.setVisibility(View.VISIBLE);
                mMiddleContain_rl.setVisibility(View.GONE);
                mRightContain_rl.setVisibility(View.VISIBLE);
                break;
            case "03":
                mLeftContain_rl.setVisibility(View.VISIBLE);
                mMiddleContain_rl.setVisibility(View.VISIBLE);
                mRightContain_rl.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_switcher;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_bar_left_fl:
                finish();
                break;
            // 添加
            case R.id.title_bar_right_fl:
                if (isCanAdd) {
                    getData();
                } else {
                    showShowDialog(1, "编号错误");
                }
                break;
            // 扫描二维码
            case R.id.add_switcher_icon_scan_iv:
                ToastUtil.e("----准备扫描");
                if (CommonUtil.isMNC()) {
                    // Asks for the camera permission first; without the check jumpToScanActivity
                    // runs directly.
                    mayRequestCamera();
                } else {
                    jumpToScanActivity();
                }
                break;
            // 左键
            case R.id.add_switcher_left_contain_rl:
                // Each key tap records its position and redraws the selection; getData turns the
                // position into the payload prefix.
                mSelectIndex = 1;
                setKeySelect();
                break;
            // 中间键
            case R.id.add_switcher_middle_contain_rl:
                mSelectIndex = 2;
                setKeySelect();
                break;
            // 右键
            case R.id.add_switcher_right_contain_rl:
                mSelectIndex = 3;
                setKeySelect();
                break;
        }
    }

    private void getData() {
        // Reads the key count from characters 20–21 again and picks the 8-character payload from
        // characters 22–29.
        String keyCount = mSwitcherMsg.substring(20, 22);

        switch (keyCount) {
            case "01":
                // A single-key switch sends characters 22–29 unchanged, whatever mSelectIndex
                // holds.
                toAddSwitch(mSwitcherMsg.substring(22, 30));
                break;
            case "02":
                // Two-key switch: the right key sends the payload as it is, and the left key
                // replaces its first two characters with "01". The middle key is hidden for this
                // layout.
                if (mSelectIndex == 3) {
                    toAddSwitch(mSwitcherMsg.substring(22, 30));
                } else if (mSelectIndex == 1) {
                    // For example, if characters 22–29 are "05ABCDEF", choosing the left key sends
                    // "01ABCDEF".
                    String payload = "01" + mSwitcherMsg.substring(24, 30);
                    toAddSwitch(payload);
                }
                break;
            case "03":
                // Three-key switch: right sends the payload unchanged, middle replaces its first
                // two characters with "01", and left replaces them with "02". With the same
                // "05ABCDEF", left sends "02ABCDEF".
                if (mSelectIndex == 3) {
                    toAddSwitch(mSwitcherMsg.substring(22, 30));
                } else if (mSelectIndex == 2) {
                    String payload = "01" + mSwitcherMsg.substring(24, 30);
                    toAddSwitch(payload);
                } else if (mSelectIndex == 1) {
                    String payload = "02" + mSwitcherMsg.substring(24, 30);
                    toAddSwitch(payload);
                }
                break;
        }

    }

    /**
     * Exactly one of the three containers ends up selected, matching mSelectIndex; any other index
     * changes nothing.
     */
    private void setKeySelect() {
        switch (mSelectIndex) {
            case 1:
                mLeftContain_rl.setSelected(true);
                mMiddleContain_rl.setSelected(false);
                mRightContain_rl.setSelected(false);
                break;

            case 2:
                mLeftContain_rl.setSelected(false);
                mMiddleContain_rl.setSelected(true);
                mRightContain_rl.setSelected(false);
                break;
            case 3:
                mLeftContain_rl.setSelected(false);
                mMiddleContain_rl.setSelected(false);
                mRightContain_rl.setSelected(true);
                break;
        }
    }

    private void toAddSwitch(String data) {
        // The message is the fixed "7402" prefix, then the key's code, the 8-character payload,
        // and the device's type and subtype, sent to the device's physical id.
        String dataMsg = "7402" + mKey.getKeyCode() + data + mDevice.getDeviceType() + mDevice.getDeviceSubType();

        ToastUtil.e("--添加开关--发送数据-   " + dataMsg);
        // Dialog mode 2 with no message is shown while the instruction is in flight and is
        // dismissed when a reply arrives.
        showShowDialog(2, null);

        HostCommunicationManager.sendInstruction(dataMsg, mDevice.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {

            @Override
            public void OnSuccess(String message) {
                dismissShowDialog();
                ToastUtil.e("--添加开关--成功返回结果-   " + message);
                // Only the exact reply "74020000" counts as success. Result code 1 tells
                // AddSwitcherTypeActivity to close as well; any other reply shows "添加失败".
                if (message.length() == 8 && "74020000".equals(message)) {
                    setResult(1);
                    finish();
                } else {
                    showShowDialog(1, "添加失败");
                }
            }

            @Override
            public void OnFailure(Throwable e) {
                ToastUtil.e("--添加开关--失败-   " + e.toString());
                showShowDialog(1, "添加失败");
            }
        });
    }


    /**
     * One dialog is created lazily and reused, so each call only changes its mode and message and
     * shows it again.
     */
    private void showShowDialog(int what, String message) {
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(what, message);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    //****************************扫码
    private void mayRequestCamera() {
        // Request code 300 is the value onRequestPermissionsResult checks before opening the
        // scanner.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 300);
        } else {
            //已经获取到权限,直接使用
            jumpToScanActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 300 matches the camera request in mayRequestCamera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 300) {
                jumpToScanActivity();
            }
        } else {
            if (requestCode == 300) {
                ToastUtil.showToast(this, "未开相机权限,请手动到设置去开启权限");
            }
        }
    }

    private void jumpToScanActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The scanner is started with "way" set to 3 and request code 1, which onActivityResult
        // matches.
        intent.putExtra("way", 3);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the scanner is used; its text is read from the "result" extra.
        if (requestCode == 1 && resultCode == 1) {
            String result = data.getStringExtra("result");

            // Setting the text fires the TextWatcher, so a scanned number goes through the same
            // checks and key layout as a typed one.
            mSwitcherId_et.setText(result);
            mSwitcherId_et.setFocusable(true);
            mSwitcherId_et.setFocusableInTouchMode(true);
            mSwitcherId_et.requestFocus();
            // Focuses the field and moves the cursor to the end of the scanned text.
            mSwitcherId_et.setSelection(mSwitcherId_et.getText().length());
        }
    }
}
