/*
 * Registers a new account in two steps on one screen. Page one takes an 11-digit phone number and
 * asks Matrix's account manager whether it already exists; only a free number opens page two. On
 * page two the user requests an SMS code, types the 6-digit code, a password and a nickname, and
 * submits. Each server call is wrapped in an RxJava Single that runs on a new thread and reports
 * on the main thread, and each is held in disposables so onDestroy can drop it. A Timer drives a
 * 60-second countdown on the code button, whose selected state blocks a second request while it
 * runs; on success the user's data is saved and the account and password are returned with result
 * code 1.
 */
package com.caldelio.littlebabysitter.ui.login;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.User;
import galbetia.matrix.util.PreferencesUtils;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

    /**
     * Phone number read from page one in checkPhoneNumber; the existence check, the code request
     * and the registration all use this value, and it only changes when page one's next button is
     * pressed again.
     */
    private String mAccount;
    /**
     * Seconds left in the code countdown; lowered once per timer tick and put back to 60 by
     * stopTimer.
     */
    private int timeCount = 60;
    private EditText mPhone_et;
    private View mPage2Contain_ll;
    private View mPage1Contain_ll;
    private EditText mCode_et;
    private EditText mNickName_et;
    private EditText mPsw_et;
    private Timer timer;
    private TextView mCodeReminder_tv;
    private ShowDialog showDialog;
    // The pending requests, disposed with the screen so that no answer reaches it after that.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Which page is shown; read by changeView and by the back button, which leaves page two before
     * it closes the screen.
     */
    private boolean isSecondPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        mPage1Contain_ll = findViewById(R.id.register_page_1_ll);
        EditTextWithClear phoneEt = findViewById(R.id.register_phone_etwc);
        phoneEt.setHint("手机号");
        mPhone_et = phoneEt.getEditText();
        mPhone_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most 11 digits can be typed, matching the exact-length check in checkPhoneNumber.
        mPhone_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        mPage2Contain_ll = findViewById(R.id.register_page_2_ll);
        mCodeReminder_tv = findViewById(R.id.register_get_code_tv);
        EditTextWithClear codeEt = findViewById(R.id.register_code_etwc);
        codeEt.setHint("短信验证码");
        mCode_et = codeEt.getEditText();
        mCode_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most 6 digits can be typed, matching the exact-length check in checkRegisterMsg.
        mCode_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        EditTextWithClear pswEt = findViewById(R.id.register_psw_etwc);
        pswEt.setHint("设置登录密码");
        mPsw_et = pswEt.getEditText();

        EditTextWithClear nickNameEt = findViewById(R.id.register_nick_name_etwc);
        nickNameEt.setHint("昵称");
        mNickName_et = nickNameEt.getEditText();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.register_back_iv).setOnClickListener(this);
        findViewById(R.id.register_next_tv).setOnClickListener(this);
        mCodeReminder_tv.setOnClickListener(this);
        findViewById(R.id.register_register_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        isSecondPage = false;
        // The screen always opens on the phone-number page.
        changeView();
    }

    /**
     * 方法功能 改变显示的页面
     * <p>
     */
    private void changeView() {
        if (isSecondPage) {
            mPage1Contain_ll.setVisibility(View.GONE);
            mPage2Contain_ll.setVisibility(View.VISIBLE);
            // Each entry to page two resets the button text; if a countdown is still running, its
            // next tick overwrites this text.
            mCodeReminder_tv.setText("发送验证码");
        } else {
            mPage1Contain_ll.setVisibility(View.VISIBLE);
            mPage2Contain_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back_iv:
                // Back on page two returns to page one so the number can be corrected; on page one
                // it closes the screen with no result set.
                if (isSecondPage) {
                    isSecondPage = false;
                    changeView();
                } else {
                    finish();
                }
                break;
            case R.id.register_next_tv:
                checkPhoneNumber();
                break;
            case R.id.register_register_tv:
                checkRegisterMsg();
                break;
            case R.id.register_get_code_tv:
                // Selected means a countdown is running, so taps during it send no new code.
                if (!mCodeReminder_tv.isSelected()) {
                    toSendCode();
                }
                break;
        }
    }

    /**
     * 方法功能 显示加载中等对话框
     *
     * @param type :1 提示 2 等待
     * @param msg
     */
    private void showShowDialog(int type, String msg) {
        // One dialog is created on first use and reused, so a new prompt replaces the previous one
        // instead of stacking.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, msg);
        showDialog.show();
    }

    /**
     * 方法功能 关闭等待对话框
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    /**
     * 方法功能 检测手机号及账号
     */
    private void checkPhoneNumber() {
        // Trimmed so spaces around the number do not count toward its length.
        mAccount = mPhone_et.getText().toString().trim();
        if (mAccount.equals("")) {
            showShowDialog(1, "手机号不能为空");
            return;
        }
        // For example "1380013" is 7 characters long and gets the error prompt; no other format
        // check is made.
        if (mAccount.length() != 11) {
            showShowDialog(1, "手机号错误");
            return;
        }

        checkPhoneExist();
    }

    /**
     * 方法功能 检测该手机号账号是否存在
     */
    private void checkPhoneExist() {

        // The callback-based check is adapted to a Single: success emits whether the account
        // exists, and errors go to tryOnError, which drops the error instead of raising it if the
        // Single was already disposed.
        disposables.add(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<Boolean> e) throws Exception {
                Matrix.accountManager().checkAccountExist(mAccount, new MatrixCallback<Boolean>() {
                    @Override
                    public void success(Boolean isExist) {
                        e.onSuccess(isExist);

                    }

                    @Override
                    public void error(MatrixError error) {
                        e.tryOnError(error);
                    }
                });
            }
        })
                //后台线程执行
                .subscribeOn(Schedulers.newThread())
                //主线程(UI线程)执行
                .observeOn(AndroidSchedulers.mainThread())
                //接收处理结果
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isExist) throws Exception {
                        ToastUtil.e("--该账号是否存在-  " + isExist);

                        // An existing account stays on page one with a prompt; a free one moves to
                        // page two.
                        if (isExist) {
                            showShowDialog(1, "该账号已经存在");
                        } else {
                            isSecondPage = true;
                            changeView();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //出错之后执行
                        ToastUtil.e("--检测账户是否存在--错误信息-   " + throwable.getMessage());
                        // Every failure shows the same generic prompt and leaves the user on page
                        // one.
                        showShowDialog(1, "请求存在异常");

                    }
                }));
    }

    /**
     * 方法功能 检测注册信息
     */
    private void checkRegisterMsg() {
        String code = mCode_et.getText().toString().trim();
        // The code is only checked for length, so an empty field also gets this prompt.
        if (code.length() != 6) {
            showShowDialog(1, "验证码错误");
            return;
        }
        final String psw = mPsw_et.getText().toString().trim();
        // The password only needs to be non-empty after trimming; the nickname is not checked and
        // is read later in toRegister.
        if (psw.equals("")) {
            showShowDialog(1, "请设置密码");
            return;
        }

        toRegister(code, psw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops further ticks from being posted to this finished screen.
        stopTimer();
        // The dialog is dismissed so it is not left attached to the destroyed window.
        dismissShowDialog();
        disposables.clear();
    }

    /**
     * 方法功能 获取验证码
     */
    private void toSendCode() {
        // The countdown starts before the request, locking the button at once; the error consumer
        // stops it again so the user can retry right away.
        startTimer();
        disposables.add(Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<String> e) throws Exception {
                Matrix.accountManager().requireVerifyCode(mAccount, 2, new MatrixCallback<Void>() {
                    @Override
                    public void success(Void aVoid) {
                        // The string carries no data; only the success signal matters to the
                        // consumer.
                        e.onSuccess("ok");
                    }

                    @Override
                    public void error(MatrixError error) {
                        e.tryOnError(error);


                    }
                });
            }
        })
                //后台线程执行
                .subscribeOn(Schedulers.newThread())
                //主线程(UI线程)执行
                .observeOn(AndroidSchedulers.mainThread())
                //接收处理结果
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        ToastUtil.showToast(RegisterActivity.this, "验证码发送成功");

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //出错之后执行
                        ToastUtil.e("--获取验证码失败--错误信息-   " + throwable.getMessage());
                        ToastUtil.showToast(RegisterActivity.this, "验证码发送失败");
                        stopTimer();
                    }
                }));

    }

    /**
     * 方法功能 开启倒计时
     */
    private void startTimer() {
        // The selected state is what onClick and each tick read as "countdown running".
        mCodeReminder_tv.setSelected(true);
        this.timer = new Timer();
        // The first tick runs at once and then every 1000 ms on the Timer's own thread, so each
        // tick moves to the UI thread before touching views or timeCount.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counted on the UI thread, where stopTimer resets it; a tick that was on
                        // its way when the countdown stopped is dropped.
                        if (!mCodeReminder_tv.isSelected()) {
                            return;
                        }
                        // Trace: the first tick turns 60 into 59 and shows 59s; about 59 s later
                        // the button shows 0s; the next tick makes it -1 and calls stopTimer, so
                        // the button unlocks after roughly 60 seconds.
                        timeCount--;
                        if (timeCount < 0) {
                            stopTimer();
                        } else {
                            mCodeReminder_tv.setText("再次发送（" + timeCount + "s）");
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    /**
     * 方法功能 取消倒计时
     */
    private void stopTimer() {
        // Deselecting unlocks the button for onClick and makes any tick already queued return
        // without counting.
        mCodeReminder_tv.setSelected(false);
        mCodeReminder_tv.setText("再次发送");
        if (timer != null) {
            timer.cancel();
        }
        // Reset here so the next countdown started from toSendCode begins at 60 again.
        timeCount = 60;
    }

    /**
     * 方法功能 注册
     */
    private void toRegister(final String code, final String psw) {
        disposables.add(Single.create(new SingleOnSubscribe<User>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<User> e) throws Exception {
                String nickName = mNickName_et.getText().toString().trim();

                Matrix.accountManager().register(mAccount, null, psw, code, nickName, new MatrixCallback<User>() {
                    @Override
                    public void success(User user) {

                        e.onSuccess(user);

                    }

                    @Override
                    public void error(MatrixError error) {
                        e.tryOnError(error);
                    }
                });
            }
        })
                //后台线程执行
                .subscribeOn(Schedulers.newThread())
                //主线程(UI线程)执行
                .observeOn(AndroidSchedulers.mainThread())
                //接收处理结果
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        ToastUtil.e("--注册--成功-   ");
                        // The id is written both to preferences and to MyApplication, as a number
                        // and as a string, so readers of either source see the same user.
                        long userId = user.userId;
                        PreferencesUtils.putLong(RegisterActivity.this, "userId", userId);
                        PreferencesUtils.putString(RegisterActivity.this, "account", mAccount);
                        // The password is not kept on the phone (nor a copy kept before).
                        PreferencesUtils.remove(RegisterActivity.this, "password");
                        PreferencesUtils.putString(RegisterActivity.this, "phone", user.phone);
                        PreferencesUtils.putString(RegisterActivity.this, "email", user.email);
                        PreferencesUtils.putString(RegisterActivity.this, "nickName", user.nickName);
                        MyApplication.userId=userId;
                        MyApplication.userIdStr=String.valueOf(userId);
                        // The caller gets result code 1 with the account and the typed password as
                        // extras; no result is set on any other way out of this screen.
                        Intent intent = new Intent();
                        intent.putExtra("account", mAccount);
                        intent.putExtra("password", psw);
                        setResult(1, intent);
                        finish();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //出错之后执行
                        ToastUtil.e("--注册--错误信息-   " + throwable.getMessage());
                        // A failed registration keeps page two and its fields, so the user can
                        // submit again.
                        showShowDialog(1, "注册失败");
                    }
                }));
    }


}
