/*
 * Bottom-anchored dialog with a title, one text field and two buttons, reused by several settings
 * screens to enter or rename a value. Each constructor stores the calling activity, the item being
 * edited and an integer flag; onCreate uses the flag to pick the title, hint, input rules and
 * prefilled text. The right button runs dealData, which checks the trimmed text against the rule
 * for that same flag. Valid input is either handed straight back to the activity, saved locally
 * through WifiDao, or sent as a JSON body through GSTask, whose callback closes this dialog and
 * reports to the activity. The flag must match the constructor used, because each branch relies on
 * the activity and item fields that one particular constructor sets.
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
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.been.Wifi;
import com.caldelio.littlebabysitter.dao.WifiDao;
import com.caldelio.littlebabysitter.ui.device.AddHostSetRoomActivity;
import com.caldelio.littlebabysitter.ui.device.AddHostWifiActivity;
import com.caldelio.littlebabysitter.ui.device.DeviceLocationManagerActivity;
import com.caldelio.littlebabysitter.ui.device.DeviceSettingActivity;
import com.caldelio.littlebabysitter.ui.device.EditWifiActivity;
import com.caldelio.littlebabysitter.ui.device.HostSettingActivity;
import com.caldelio.littlebabysitter.ui.family.FamilySettingActivity;
import com.caldelio.littlebabysitter.ui.room.SetRoomActivity;
import com.caldelio.littlebabysitter.ui.scene.SceneSettingActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 自定义一个自定义两个按钮的Dialog
 */
public class EditDialogWithTitle extends Dialog {
    private TextView mTitle_tv;
    private EditText mEditText_et;
    private TextView mLeftText_tv;
    private TextView mRightText_tv;
    /**
     * Selects the mode for both onCreate and dealData. Handled values are 1 to 4 and 6 to 12; any
     * other value leaves the labels unset and makes the right button do nothing. Flag 12 appears
     * only in onCreate, so its right button also does nothing.
     */
    private int mFlag;
    private Context mContext;
    /**
     * Only one of the activity fields below is set for a given instance, namely the one matching
     * the constructor called. The others stay null, so a flag paired with the wrong constructor
     * reaches a null activity in dealData or in a request callback.
     */
    private SetRoomActivity mSetRoomActivity;
    private String mRoomName;
    private Wifi mWifi;
    private Home mHome;
    private FamilySettingActivity mFamilySettingActivity;
    private DeviceSettingActivity mDeviceSettingActivity;
    private Device mDevice;
    private HostSettingActivity mHostSettingActivity;
    private AddHostSetRoomActivity mAddHostSetRoomActivity;
    private DeviceLocationManagerActivity mDeviceLocationManagerActivity;
    private AddHostWifiActivity mAddHostWifiActivity;
    private EditWifiActivity mEditWifiActivity;
    private SceneSettingActivity mSceneSettingActivity;
    private Scene mScene;
    /**
     * Created on first use and then reused for every status or error display from this dialog. It
     * is never recreated, so the same instance is shown and dismissed across repeated attempts.
     */
    private ShowDialog showDialog;
    private String mNickName;

    /**
     * Used with flag 11; mScene must be non-null because onCreate reads its name without a null
     * check.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               SceneSettingActivity activity,
                               int flag,
                               Scene scene) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mSceneSettingActivity = activity;
        mScene = scene;
    }

    /**
     * Used with flag 10; a null roomName simply leaves the field empty.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               SetRoomActivity activity,
                               int flag,
                               String roomName) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mSetRoomActivity = activity;
        mRoomName = roomName;
    }

    /**
     * Used with flag 9; the device supplies both the prefilled name and the machineId sent to the
     * server.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               HostSettingActivity activity,
                               int flag,
                               Device device) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mHostSettingActivity = activity;
        mDevice = device;
    }

    /**
     * Used with flag 7; the wifi must be non-null because onCreate puts its name in the title. The
     * parameter order (wifi before flag) differs from most other constructors.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               EditWifiActivity activity,
                               Wifi wifi,
                               int flag) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mWifi = wifi;
        mEditWifiActivity = activity;
    }

    /**
     * Used with flag 6; the same Wi-Fi object is later given the entered password and written
     * through WifiDao.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               AddHostWifiActivity activity,
                               Wifi wifi,
                               int flag) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mWifi = wifi;
        mAddHostWifiActivity = activity;
    }

    /**
     * Used with flag 4; no item is passed, because the activity itself answers the duplicate-name
     * check.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               DeviceLocationManagerActivity activity,
                               int flag) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mDeviceLocationManagerActivity = activity;
    }

    /**
     * Used with flag 8; the entered room name is passed back to the activity without any server
     * call.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               AddHostSetRoomActivity activity,
                               int flag) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mAddHostSetRoomActivity = activity;

    }

    /**
     * Used with flag 3; the device's id is sent along with the new name.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               DeviceSettingActivity activity,
                               int flag,
                               Device device) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mDeviceSettingActivity = activity;
        mDevice = device;
    }

    /**
     * Used with flags 1 and 2. The home supplies the id for sharing and the user-home id for
     * renaming, and the activity receives failure messages for both.
     */
    public EditDialogWithTitle(Context context,
                               int themeResId,
                               FamilySettingActivity activity,
                               int flag,
                               Home home) {
        super(context, themeResId);
        mContext = context;
        mFlag = flag;
        mFamilySettingActivity = activity;
        mHome = home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_with_title);
        mTitle_tv = findViewById(R.id.dialog_edit_with_title_title_tv);
        // The field is wrapped in EditTextWithClear. The hint is set on the wrapper, while input
        // type, filters, text and selection are applied to the inner EditText taken from it.
        EditTextWithClear etwc = findViewById(R.id.dialog_title_with_title_edit_text_etwc);
        mEditText_et = etwc.getEditText();
        mLeftText_tv = findViewById(R.id.dialog_edit_with_title_left_text_tv);
        mRightText_tv = findViewById(R.id.dialog_edit_with_title_right_text_tv);

        // Anchors the dialog window to the bottom of the screen instead of centring it.
        getWindow().setGravity(Gravity.BOTTOM);
        mLeftText_tv.setOnClickListener(clickListener);
        mRightText_tv.setOnClickListener(clickListener);
        // Fills title, hint, optional prefill and button labels for the current flag. Each prefill
        // moves the cursor to the end of the text so the user can edit it directly.
        switch (mFlag) {
            case 1://分享
                mTitle_tv.setText("输入亲友账号");
                etwc.setHint("输入亲友账号");
                // Numeric input type combined with an 11-character length filter. This caps what
                // can be typed, and dealData then requires exactly 11 characters.
                mEditText_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEditText_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("分享");
                break;
            case 2://修改家庭名称
                mTitle_tv.setText("家庭名称");
                etwc.setHint("输入家庭名称");
                // A prefill only happens when the home name is non-null and non-empty, so an empty
                // name still shows the hint.
                if (mHome != null
                        && mHome.getHomeName() != null
                        && !mHome.getHomeName().equals("")) {
                    mEditText_et.setText(mHome.getHomeName());
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            case 3://修改设备名称
                mTitle_tv.setText("修改设备名称");
                etwc.setHint("输入设备名称");
                if (mDevice != null
                        && mDevice.getName() != null
                        && !mDevice.getName().equals("")) {
                    mEditText_et.setText(mDevice.getName());
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            // Flags 4 and 8 share the same layout and differ only in what dealData does with the
            // name.
            case 4://添加房间
            case 8://添加主机时添加房间
                mTitle_tv.setText("添加房间");
                etwc.setHint("输入房间名称");
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            // For flags 6 and 7 the title shows the Wi-Fi name and the field starts empty, even if
            // the Wi-Fi already stores a password.
            case 6://输入 Wi-Fi 密码
            case 7://修改 Wi-Fi 密码
                mTitle_tv.setText(mWifi.getWifiName());
                etwc.setHint("输入密码");
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            case 9://修改主机名称
                mTitle_tv.setText("修改网关名称");
                etwc.setHint("输入网关名称");
                if (mDevice != null
                        && mDevice.getName() != null
                        && !mDevice.getName().equals("")) {
                    mEditText_et.setText(mDevice.getName());
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            case 10://设置房间名称
                mTitle_tv.setText("设置房间名称");
                etwc.setHint("输入房间名称");
                if (mRoomName != null) {
                    mEditText_et.setText(mRoomName);
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            case 11://设置情景名称
                mTitle_tv.setText("设置情景名称");
                etwc.setHint("输入情景名称");
                if (mScene.getSceneName() != null) {
                    mEditText_et.setText(mScene.getSceneName());
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
            case 12://昵称
                mTitle_tv.setText("昵称");
                etwc.setHint("输入昵称");
                if (mNickName != null) {
                    mEditText_et.setText(mNickName);
                    mEditText_et.setSelection(mEditText_et.length());
                }
                mLeftText_tv.setText("取消");
                mRightText_tv.setText("确定");
                break;
        }
    }

    /**
     * Both buttons share this listener and are told apart by view id: the left one closes the
     * dialog, the right one validates and submits.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_edit_with_title_left_text_tv:
                    dismiss();
                    break;
                case R.id.dialog_edit_with_title_right_text_tv:
                    dealData();
                    break;
                default:
                    break;
            }
        }
    };

    private void dealData() {
        // The text is trimmed first, so input made only of spaces counts as empty in every length
        // check below.
        String dataStr = mEditText_et.getText().toString().trim();
        switch (mFlag) {
            case 1:
                // Requires exactly 11 characters after trimming. For example, "12345678901" passes
                // and is shared, while a 10-digit entry shows the error message and no request is
                // made.
                if (dataStr.length() == 11) {
                    shareHome(dataStr);
                } else {
                    showShowDialog(1, "账号错误");
                }
                break;
            case 2:
                if (dataStr.length() != 0) {
                    updateHomeName(dataStr);
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            case 3:
                if (dataStr.length() != 0) {
                    toUpdateDeviceName(dataStr);
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            case 4:
                if (dataStr.length() != 0) {
                    // The duplicate check runs before any request; an existing name shows a
                    // message, and the dialog stays open for another try.
                    if (mDeviceLocationManagerActivity.queryExist(dataStr)) {
                        showShowDialog(1, "已存在");
                    } else {
                        addRoom(dataStr);
                    }
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            case 8:
                if (dataStr.length() != 0) {
                    // The dialog is closed before the name is handed to the activity, and nothing
                    // is sent to the server on this path.
                    dismiss();
                    mAddHostSetRoomActivity.addRoomName(dataStr);
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            // Flags 6 and 7 skip the empty check, so an empty or trimmed-to-empty password is
            // stored as is. The Wi-Fi object is updated, saved through WifiDao, and only then is
            // the activity notified and the dialog closed.
            case 6:
                mWifi.setPsw(dataStr);
                new WifiDao(mContext).updateWifiByWifiName(mWifi);
                mAddHostWifiActivity.hasInputPsw();
                dismiss();
                break;
            case 7:
                mWifi.setPsw(dataStr);
                new WifiDao(mContext).updateWifiByWifiName(mWifi);
                mEditWifiActivity.hasEditPsw();
                dismiss();
                break;
            case 9:
                if (dataStr.length() != 0) {
                    toUpdateHostName(dataStr);
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            case 10:
                if (dataStr.length() != 0) {
                    mSetRoomActivity.setRoomName(dataStr);
                    dismiss();
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            case 11:
                if (dataStr.length() != 0) {
                    toUpdateSceneName(dataStr);
                } else {
                    showShowDialog(1, "名称不能为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the room name as a JSON object with the single key roomName. On success it closes both
     * the status display and this dialog, then asks the activity to add the room. The name is not
     * passed back to the activity here.
     */
    private void addRoom(final String name) {
        // The flag-2 status display with no message is shown before every request, and both
        // callbacks dismiss it.
        showShowDialog(2, null);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomName", name);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().postHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/room/default",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                        mDeviceLocationManagerActivity.addRoomName();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        // Failure messages go through the activity's runOnUiThread rather than
                        // being shown directly, while the success path calls dismiss directly.
                        showDialogRunInUi(mDeviceLocationManagerActivity, 1, "添加失败");
                    }
                });
    }

    /**
     * Sends the device id and new name with a PUT request. On success the new name is passed to
     * DeviceSettingActivity, so its screen can update without reloading.
     */
    private void toUpdateDeviceName(final String name) {
        showShowDialog(2, null);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", mDevice.getDeviceId());
        hashMap.put("deviceName", name);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().putHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/device/setting/name",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                        mDeviceSettingActivity.updateDeviceNameSuccess(name);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        showDialogRunInUi(mDeviceSettingActivity, 1, "修改失败");
                    }
                });

    }

    /**
     * Same flow as the device rename, but it uses the scene id and the sceneName key, and reports
     * to SceneSettingActivity.
     */
    private void toUpdateSceneName(final String name) {
        showShowDialog(2, null);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", mScene.getId());
        hashMap.put("sceneName", name);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().putHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/scene",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                        mSceneSettingActivity.updateSceneNameSuccess(name);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        showDialogRunInUi(mSceneSettingActivity, 1, "修改失败");
                    }
                });
    }

    /**
     * Renames the host, keyed by the device's machineId rather than its device id, using a POST
     * request. On success the new name goes to HostSettingActivity.
     */
    private void toUpdateHostName(final String name) {
        showShowDialog(2, null);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("machineId", mDevice.getMachineId());
        hashMap.put("machineName", name);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().postHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/machine/update/name",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                        mHostSettingActivity.updateHostNameSuccess(name);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        showDialogRunInUi(mHostSettingActivity, 1, "修改失败");
                    }
                });

    }

    /**
     * Renames the home using its user-home id, which is a different id from the homeId used for
     * sharing below. On success the new name is reported to FamilySettingActivity.
     */
    private void updateHomeName(final String name) {
        showShowDialog(2, null);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userHomeId", mHome.getUserHomeId());
        hashMap.put("homeName", name);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().postHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/user/home/update/name",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                        mFamilySettingActivity.updateHomeNameSuccess(name);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        showDialogRunInUi(mFamilySettingActivity, 1, "修改失败");
                    }
                });
    }

    /**
     * Shares the home with the 11-character account entered. On success the dialog only closes and
     * no activity method is called; on failure the message is shown through FamilySettingActivity.
     */
    private void shareHome(String account) {
        showShowDialog(2, null);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("homeId", mHome.getHomeId());
        hashMap.put("shareAccount", account);
        String jsonStr = new Gson().toJson(hashMap);
        new GSTask().postHttpRequest(mContext,
                "https://api.vendor.example/gsdq-api/home/share",
                jsonStr,
                new GSTask.IHttpCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissShowDialog();
                        dismiss();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissShowDialog();
                        showDialogRunInUi(mFamilySettingActivity, 1, "分享失败");
                    }
                });
    }

    /**
     * Wraps showShowDialog so that it runs on the given activity's UI thread. The request
     * callbacks use it for their failure messages.
     */
    private void showDialogRunInUi(final Activity activity,
                                   final int flag,
                                   final String info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, info);
            }
        });
    }

    /**
     * Flag 1 is passed together with a message for errors, and flag 2 is passed with null for the
     * in-progress state. Each call reuses the one ShowDialog, updating its content before showing
     * it again.
     */
    private void showShowDialog(int flag, String info) {
        if (showDialog == null) {
            showDialog = new ShowDialog(mContext, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, info);
        showDialog.show();
    }

    /**
     * Does nothing if no status dialog has been created yet. That can only happen here if a
     * callback fires before showShowDialog has been called.
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
