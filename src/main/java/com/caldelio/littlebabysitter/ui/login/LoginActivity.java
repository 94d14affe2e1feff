/*
 * Runs the phone login screen: it restores saved credentials, jumps straight to the home screen
 * when the account manager reports a live session and a token is stored, and otherwise waits for
 * the user to log in. A login call first goes through the account manager, wrapped in an RxJava
 * Single on a new thread. On success it stores the profile, then posts a JWT-wrapped user id to a
 * backend with OkHttp. A backend answer with code 0 supplies the token and push alias, and the
 * token is saved under the user id string, which is the key checkIsLogin reads on the next launch.
 */
package com.caldelio.littlebabysitter.ui.login;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.AccountManager;
import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.User;
import galbetia.matrix.util.PreferencesUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.utils.JwtUtils;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mob.pushsdk.MobPush;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity {
    /**
     * Created lazily by showShowDialog and reused for both the message popups and the wait shown
     * during login, so there is at most one instance.
     */
    private ShowDialog showDialog;
    private EditText mAccount_et, mPsw_et;
    private View mEye_iv;
    private AccountManager accountMgr;
    /**
     * Trimmed field text captured by checkLoginMessage; login's background callback reads these
     * fields rather than the views.
     */
    private String account;
    private String password;
    /**
     * Filled from the backend answer on the OkHttp thread, then consumed by setAlias.
     */
    private String token;
    private String alias;
    /**
     * The privacy consent dialog; onClick dismisses it only if it was created.
     */
    private Dialog dialog;
    // The pending login, disposed with the screen so that no answer reaches it after that.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        EditTextWithClear phoneEt = findViewById(R.id.login_phone_etwc);
        phoneEt.setHint("手机号");
        mAccount_et = phoneEt.getEditText();
        mAccount_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only and at most 11 characters, so the account is a bare phone number.
        mAccount_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        EditTextWithClear pswEt = findViewById(R.id.login_psw_etwc);
        pswEt.setHint("密码");
        mPsw_et = pswEt.getEditText();
        mEye_iv = findViewById(R.id.login_eye_icon_iv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.login_eye_icon_contain_fl).setOnClickListener(this);
        findViewById(R.id.login_forget_psw_tv).setOnClickListener(this);
        findViewById(R.id.login_register_contain_ll).setOnClickListener(this);
        findViewById(R.id.login_login_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        accountMgr = Matrix.accountManager();
        // The flag is written only by the agree button, so until then there is no prefill or
        // auto-login on this start. After agreeing, those steps wait for the next launch.
        boolean isUserPrivacyGreen = PreferencesUtils.getBoolean(this, "isUserPrivacyGreen", false);
        if (!isUserPrivacyGreen) {
            showAppUserPrivacyDialog();
        } else {
            account = PreferencesUtils.getString(this, "account", "");
            password = PreferencesUtils.getString(this, "password", "");
            mAccount_et.setText(account);
            mPsw_et.setText(password);
            mAccount_et.setSelection(mAccount_et.length());
            mPsw_et.setSelection(mPsw_et.length());
            // May start the home screen and finish this one right away.
            checkIsLogin();
            changeEyeIcon(false);
        }
        // Checked in both branches, so the message also shows above the privacy dialog.
        boolean isLoginInOther = getIntent().getBooleanExtra("isLoginInOther", false);
        if (isLoginInOther) {
            showShowDialog(1, "您的账号已在别处登录");
        }
    }

    private void showAppUserPrivacyDialog() {
        View vContent = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy, null);
        TextView tvCancel = vContent.findViewById(R.id.dialog_user_privacy_cancel);
        TextView tvSure = vContent.findViewById(R.id.dialog_user_privacy_be_sure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        dialog = new Dialog(this, R.style.BackgroundDialogStyle);
        dialog.setContentView(vContent);
        // Dismissing this way sets no flag and keeps the screen open, so the dialog returns on the
        // next start.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void checkIsLogin() {
        accountMgr = Matrix.accountManager();
        boolean login = accountMgr.isLogin();
        if (login) {
            // Reads the id that login stored. The token key is that id as text, for example userId
            // 42 gives key "42".
            MyApplication.userId = PreferencesUtils.getLong(this, "userId");
            MyApplication.userIdStr = String.valueOf(MyApplication.userId);
            String savedToken = PreferencesUtils.getString(this, MyApplication.userIdStr, null);
            // Both the account manager session and a saved backend token are needed; with either
            // one missing the user stays here.
            if (savedToken != null) {
                MyApplication.token = savedToken;
                startHomeActivity();
            }
        }
    }

    private void runUiBeforeDealResult(final boolean isSuccess) {
        // Called from OkHttp callbacks off the main thread, so the result is posted to the UI
        // thread before starting an activity or showing a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toDealResult(isSuccess);
            }
        });
    }

    private void toDealResult(boolean isSuccess) {
        if (isSuccess) {
            startHomeActivity();
        } else {
            showShowDialog(1, "登录失败");
        }
    }

    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so back from home does not return here.
        finish();
    }

    //每个app的用户在用户登录后也要在通知后台服务创建该用户
    private void toNoticeServiceDealAccount() {
        // login has normally created the dialog already, so this only runs when the method is
        // reached without it.
        if (showDialog == null) {
            showShowDialog(2, null);
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = "https://api.sample-vendor.example/vendor-api/account";
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", MyApplication.userIdStr);
        Gson gson = new Gson();
        ToastUtil.e("--通知后台创建用户--数据1---  " + map.toString());
        // The uid map is signed into a JWT, then the same map is cleared and reused as the body.
        // For uid "42" the JSON sent is {"jwtUid":"<token>"}.
        String jwtUId = JwtUtils.createJWT(map, "YOUR_JWT_SECRET");
        map.clear();
        map.put("jwtUid", jwtUId);
        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        ToastUtil.e("--通知后台创建用户--数据2---  " + "  地址 ：" + url);
        Request build = new Request.Builder().url(url).post(requestBody).build();
        okHttpClient.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissShowDialog();
                ToastUtil.e("--通知后台创建用户--onFailure--IOException-  " + e.toString());
                runUiBeforeDealResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissShowDialog();
                ToastUtil.e("--通知后台创建用户--onResponse--Response- code " + response.code());
                // Only HTTP 200 is parsed; any other status reports login failure.
                if (response.code() == 200) {
                    String rs = response.body().string();
                    ToastUtil.e("--通知后台创建用户--onResponse--Response-  ");
                    JsonParser jsonParser = new JsonParser();
                    JsonObject asJsonObject = jsonParser.parse(rs).getAsJsonObject();
                    JsonElement code = asJsonObject.get("code");
                    // A code of 0 in the JSON body is the only success. Its data object must carry
                    // token and userId strings.
                    int asInt = code.getAsInt();
                    if (asInt == 0) {
                        JsonElement data = asJsonObject.get("data");
                        JsonObject asJsonObject1 = data.getAsJsonObject();
                        token = asJsonObject1.get("token").getAsString();
                        alias = asJsonObject1.get("userId").getAsString();
                        // setAlias runs on this OkHttp thread and hands the final step back to the
                        // UI thread itself.
                        setAlias();
                    } else {
                        runUiBeforeDealResult(false);
                    }
                } else {
                    runUiBeforeDealResult(false);
                }
            }
        });
    }

    private void showShowDialog(int mode, String msg) {
        // The instance is reused; each call resets its mode and message before showing.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(mode, msg);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_eye_icon_contain_fl:
                // The icon's selected state records whether the password is visible, so each tap
                // flips it.
                changeEyeIcon(!mEye_iv.isSelected());
                break;
            case R.id.login_forget_psw_tv:
                // onActivityResult does not check request codes, so these two values are not used
                // to tell the screens apart.
                jumpActivityForResult(ForgetPswActivity.class, 1);
                break;
            case R.id.login_register_contain_ll:
                jumpActivityForResult(RegisterActivity.class, 2);
                break;
            case R.id.login_login_tv:
                checkLoginMessage();
                break;
            case R.id.dialog_user_privacy_be_sure:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only stores consent. The saved account and password are not loaded until the
                // next start.
                PreferencesUtils.putBoolean(LoginActivity.this, "isUserPrivacyGreen", true);
                break;
            case R.id.dialog_user_privacy_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Declining the privacy terms closes the login screen.
                finish();
                break;
        }
    }

    private void changeEyeIcon(boolean isShow) {
        mEye_iv.setSelected(isShow);
        if (isShow) {
            mPsw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPsw_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Keeps the cursor at the end of the password after the display style changes.
        mPsw_et.setSelection(mPsw_et.length());
    }

    private void checkLoginMessage() {
        account = mAccount_et.getText().toString().trim();
        password = mPsw_et.getText().toString().trim();
        // Fields are trimmed first, so input of only spaces counts as empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showShowDialog(1, "账号密码都不能为空");
        } else {
            login();
        }
    }

    private void login() {
        showShowDialog(2, null);
        // The Single turns the account manager's callback into one result. The call starts on a
        // new thread and both consumers run on the main thread.
        disposables.add(Single.create(new SingleOnSubscribe<User>() {
            @Override
            public void subscribe(final SingleEmitter<User> emitter) throws Exception {
                accountMgr.login(account, password, new MatrixCallback<User>() {

                    @Override
                    public void success(User user) {
                        emitter.onSuccess(user);
                    }

                    @Override
                    public void error(MatrixError matrixError) {
                        // tryOnError does nothing when the subscriber is already disposed, for
                        // example after onDestroy cleared the container.
                        emitter.tryOnError(matrixError);
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        ToastUtil.e("--登录成功-  userId   " + user.userId);
                        // This id is what checkIsLogin later reads to find the stored token.
                        PreferencesUtils.putLong(LoginActivity.this, "userId", user.userId);
                        PreferencesUtils.putString(LoginActivity.this, "account", account);
                        // The password is not kept on the phone (nor a copy kept before).
                        PreferencesUtils.remove(LoginActivity.this, "password");
                        PreferencesUtils.putString(LoginActivity.this, "nickName", user.nickName);
                        PreferencesUtils.putString(LoginActivity.this, "phone", user.phone);
                        PreferencesUtils.putString(LoginActivity.this, "email", user.email);
                        // Must be set before the backend call, which puts userIdStr in its JWT and
                        // later uses it as the token key.
                        MyApplication.userIdStr = String.valueOf(user.userId);
                        MyApplication.userId = user.userId;
                        toNoticeServiceDealAccount();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissShowDialog();
                        // Any account manager error ends in the same failure message; the cause is
                        // only logged.
                        toDealResult(false);
                        ToastUtil.e("--登录失败-  " + throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a login still in flight so its consumers never run on a destroyed screen.
        disposables.clear();
    }

    private void jumpActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from either child screen fills both fields and starts a login right away,
        // without another tap.
        if (resultCode == 1) {
            mAccount_et.setText(data.getStringExtra("account"));
            mPsw_et.setText(data.getStringExtra("password"));
            checkLoginMessage();
        }
    }

    /**
     * 设置别名
     */
    private void setAlias() {
        // An empty alias skips the push registration, but the token is still saved and the user
        // moves on.
        if (!alias.isEmpty()) {
            ToastUtil.e("--设置别名  ");
            MobPush.setAlias(alias);
        }
        // Saving under the user id string lets checkIsLogin skip this screen on the next launch.
        PreferencesUtils.putString(this, MyApplication.userIdStr, token);
        MyApplication.token = token;
        runUiBeforeDealResult(true);
    }

    private int getSequence() {
        Random r = new Random();
        return r.nextInt(1000);
    }
}
