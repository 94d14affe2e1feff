/*
 * Shows the Wi-Fi the phone is connected to and checks whether a password for that network name is
 * stored locally; the next step is enabled only when one is. The network is read again on every
 * resume, so returning from the system Wi-Fi settings or the password editor refreshes the view.
 * The flag extra decides which parcel is read at start, a new device for 1 or an existing one for
 * 2, and that parcel is forwarded with the Wi-Fi to the reminder screen. A result of 1 or 2 from
 * that screen is passed back to this screen's caller, and this screen closes.
 */
package com.caldelio.littlebabysitter.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddDevice;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.dao.WifiDao;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditDialogWithTitle;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;

public class AddHostWifiActivity extends BaseActivity {

    private AddDevice mAddDevice;

    private TitleBar mTitle_tb;

    private TextView mReminder_tv;
    private View mWifiContain_ll;
    private TextView mWifiName_tv;
    private View mPwdReminder_tv;
    private View mNext_tv;

    /**
     * Rebuilt on each refresh; it is null when no usable connection is found, and the Wi-Fi row is
     * then hidden.
     */
    private Wifi mWifi;
    private WifiDao mWifiDao;

    private EditDialogWithTitle editDialogWithTitle;

    /**
     * 1 means mAddDevice is set and 2 means mDevice is set; any other value leaves both null, and
     * neither is forwarded.
     */
    private int mFlag;

    private Device mDevice;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.add_host_wifi_title_tb);
        mTitle_tb.getTitle().setText("添加主机");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mReminder_tv = findViewById(R.id.add_host_wifi_reminder_tv);
        mWifiContain_ll = findViewById(R.id.add_host_wifi_wifi_contain_ll);
        mWifiName_tv = findViewById(R.id.add_host_wifi_wifi_name_tv);
        mPwdReminder_tv = findViewById(R.id.add_host_wifi_pwd_reminder_tv);

        mNext_tv = findViewById(R.id.add_host_wifi_next_tv);
    }

    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        findViewById(R.id.add_host_wifi_setting_iv).setOnClickListener(this);
        findViewById(R.id.add_host_wifi_other_wifi_contain_ll).setOnClickListener(this);
        mWifiContain_ll.setOnClickListener(this);
        mNext_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("flag", 0);
        if (mFlag == 1) {
            mAddDevice = intent.getParcelableExtra("addDevice");
        } else if (mFlag == 2) {
            mDevice = intent.getParcelableExtra("device");
        }

        MyApplication.getInstance().stopTimer();

        mWifiDao = new WifiDao(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ToastUtil.w("-----  onResume");
        // Runs on every return to the screen, not only the first, so a network change or a newly
        // stored password shows up.
        showWifiView();
    }

    private void showWifiView() {
        getCurrentWifi();

        if (mWifi == null) {
            mReminder_tv.setText("先连接路由器");
            mWifiContain_ll.setVisibility(View.GONE);
            // Next stays disabled whenever there is no connection or no stored password for the
            // current name.
            mNext_tv.setSelected(false);
        } else {
            mReminder_tv.setText("当前手机连接");
            mWifiContain_ll.setVisibility(View.VISIBLE);
            mWifiName_tv.setText(mWifi.getWifiName());
            if (wifiIsSaved()) {
                mPwdReminder_tv.setVisibility(View.GONE);
                mWifiName_tv.setSelected(true);
                mNext_tv.setSelected(true);
            } else {
                mPwdReminder_tv.setVisibility(View.VISIBLE);
                mWifiName_tv.setSelected(false);
                mNext_tv.setSelected(false);
            }
        }
    }

    private boolean wifiIsSaved() {
        // Matches by name against the stored list. On the first match it copies the stored
        // password into mWifi and marks it saved; the setting icon and the Wi-Fi row check that
        // saved state later.
        for (Wifi wifi : mWifiDao.queryWifiList()) {
            if (wifi.getWifiName().equals(mWifi.getWifiName())) {
                mWifi.setPsw(wifi.getPsw());
                mWifi.setSaveState(true);
                return true;
            }
        }

        return false;
    }

    private void getCurrentWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Not connected, or without the location permission on newer Android, the SSID reads as
        // "<unknown ssid>": the user is asked to connect first, as with Wi-Fi off.
        if (wifiManager != null && wifiManager.isWifiEnabled()
                && !WifiManager.UNKNOWN_SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
            // The SSID is reported in double quotes for a UTF-8 name, so "Home" becomes Home after
            // the replace. A fresh Wifi is built, so a password from an earlier network is never
            // carried over.
            String ssid = wifiManager.getConnectionInfo().getSSID();
            ssid = ssid.replace("\"", "");
            ToastUtil.w("-----  能拿到当前wifi   ssid  " + ssid);
            mWifi = new Wifi();
            mWifi.setWifiName(ssid);
        } else {
            ToastUtil.w("-----  不能拿到当前wifi");
            mWifi = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;

            case R.id.add_host_wifi_setting_iv:
                // The editor opens only for a network whose password is already stored.
                if (mWifi.isSaveState()) {
                    Intent intent = new Intent(this, EditWifiActivity.class);
                    intent.putExtra("wifi", mWifi);
                    startActivity(intent);
                }
                break;

            case R.id.add_host_wifi_other_wifi_contain_ll:
                // Opens the system Wi-Fi list; onResume picks up the new connection on return.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;

            case R.id.add_host_wifi_wifi_contain_ll:
                // The row is visible only when mWifi is set. Tapping it asks for a password, using
                // dialog type 6, only while none is stored.
                if (!mWifi.isSaveState()) {
                    editDialogWithTitle = new EditDialogWithTitle(this,
                            R.style.BackgroundDialogStyle, this, mWifi, 6);
                    editDialogWithTitle.show();
                }
                break;

            case R.id.add_host_wifi_next_tv:
                if (mNext_tv.isSelected()) {
                    Intent addHostReminderIntent = new Intent(this, AddHostReminderActivity.class);

                    // Forwards the same parcel that initDates read for this flag, together with
                    // the Wi-Fi and its password.
                    if(mFlag == 1) {
                        addHostReminderIntent.putExtra("addDevice", mAddDevice);
                    } else if(mFlag == 2) {
                        addHostReminderIntent.putExtra("device", mDevice);
                    }

                    addHostReminderIntent.putExtra("wifi", mWifi);
                    addHostReminderIntent.putExtra("flag", mFlag);
                    startActivityForResult(addHostReminderIntent, 3);
                }
                break;
        }
    }

    // 有填写密码
    public void hasInputPsw() {
        // Re-reads the connection and the stored list, so next becomes enabled once a password for
        // this name has been stored.
        showWifiView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == 1) {
                    // Result 1 carries a Wifi whose password replaces the current one, in memory
                    // only.
                    Wifi wifi = data.getParcelableExtra("wifi");
                    mWifi.setPsw(wifi.getPsw());
                }
                break;
            case 3:
                // Results 1 and 2 are passed up unchanged and this screen closes, so the chain of
                // add-host screens unwinds. Any other result, such as backing out, keeps this
                // screen open.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                } else if (resultCode == 2) {
                    setResult(2);
                    finish();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_host_wifi;
    }
}
