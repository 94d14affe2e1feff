/*
 * Runs a three-stage password reset screen: phone number entry, then entry of the SMS code and new
 * password, then a completion view. The two flags isSecondPage and isSuccess decide which
 * containers changeView shows. Each network step wraps a callback call on Matrix.accountManager()
 * in an RxJava Single that is subscribed on a new thread and observed on the main thread, and the
 * CompositeDisposable holding these Singles is cleared in onDestroy. Control runs from the next
 * button through checkPhoneNumber and checkPhoneExist to the second page. There the code label
 * calls toSendCode with a 60-second Timer countdown, and the update button calls checkResetMsg and
 * then toResetPsw, which leads to the completion view.
 */
package com.caldelio.littlebabysitter.ui.login;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.User;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.githang.statusbar.StatusBarCompat;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPswActivity extends BaseActivity {


    //  ---------------------------------- variable -----------------------------

    // true  已重置密码
    private boolean isSuccess;
    //  false  进入忘记密码页面获取验证码
    //  true   获取验证码成功,输入验证码和新密码
    private boolean isSecondPage;

    /**
     * 60s
     **/
    private int timeCount = 60;

    /**
     * Each startTimer creates a new Timer and stopTimer cancels it, because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer timer;

    /**
     * Created lazily by showShowDialog on the first message and then reused, so every validation
     * and request message goes through this one dialog.
     */
    private ShowDialog showDialog;

    // The pending requests, disposed with the screen so that no answer reaches it after that.
    private final CompositeDisposable disposables = new CompositeDisposable();

    //  ---------------------------------- arg -----------------------------
    private String mAccount;
    /**
     * Set only after checkResetMsg has passed all its checks; toResetPsw sends it, and the
     * completion button returns it to the caller together with mAccount.
     */
    private String mPsw;

    //  ---------------------------------- view -----------------------------
    private TextView mBigText_tv;

    /**
     * Wraps the title text and both input pages, so hiding it after a successful reset hides page
     * one and page two together.
     */
    private View mBeforeResetContain_rl;
    private TextView mSmallText_tv;

    private View mPage1Contain_ll;
    private EditText mPhone_et;

    private View mPage2Contain_ll;
    /**
     * Also acts as the send-code button; its selected state marks a running countdown, and onClick
     * ignores taps while it is set.
     */
    private TextView mCodeReminder_tv;
    private EditText mCode_et;
    private EditText mNewPsw_et;
    private EditText mConfirmPsw_et;

    private View mAfterResetContain_ll;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        mBigText_tv = findViewById(R.id.forget_psw_big_text_tv);

        mBeforeResetContain_rl = findViewById(R.id.forget_psw_before_reset_contain_rl);
        mSmallText_tv = findViewById(R.id.forget_psw_small_text_tv);

        mPage1Contain_ll = findViewById(R.id.forget_psw_page_1_ll);
        EditTextWithClear phoneEdit = findViewById(R.id.forget_psw_phone_etwc);
        phoneEdit.setHint("手机号");
        mPhone_et = phoneEdit.getEditText();
        mPhone_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Numeric keyboard with at most 11 characters, while checkPhoneNumber accepts exactly 11,
        // so shorter input is still caught there.
        mPhone_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        mPage2Contain_ll = findViewById(R.id.forget_psw_page_2_ll);
        mCodeReminder_tv = findViewById(R.id.forget_psw_get_code_tv);
        EditTextWithClear code = findViewById(R.id.forget_psw_code_etwc);
        code.setHint("短信验证码");
        mCode_et = code.getEditText();
        mCode_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Capped at six digits; checkResetMsg rejects any other trimmed length.
        mCode_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        EditTextWithClear newPsw = findViewById(R.id.forget_psw_new_psw_etwc);
        newPsw.setHint("请输入新密码");
        mNewPsw_et = newPsw.getEditText();

        EditTextWithClear confirmPsw = findViewById(R.id.forget_psw_confirm_psw_etwc);
        confirmPsw.setHint("请输入确认密码");
        mConfirmPsw_et = confirmPsw.getEditText();

        mAfterResetContain_ll = findViewById(R.id.forget_psw_after_reset_contain_ll);


    }

    @Override
    protected void initEvents() {
        // Each of the five clickable views is dispatched through the switch in onClick.
        findViewById(R.id.forget_psw_next_tv).setOnClickListener(this);
        mCodeReminder_tv.setOnClickListener(this);
        findViewById(R.id.forget_psw_update_tv).setOnClickListener(this);
        findViewById(R.id.forget_psw_back_login_tv).setOnClickListener(this);
        findViewById(R.id.forget_psw_after_back_home_tv).setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        isSuccess = false;
        isSecondPage = false;
        // Both flags false, so the screen opens on the phone-number page.
        changeView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_psw_next_tv:
                checkPhoneNumber();
                break;
            case R.id.forget_psw_get_code_tv:
                // Selected means the countdown is still running, so repeated taps during those
                // seconds send no further code requests.
                if (!mCodeReminder_tv.isSelected()) {
                    toSendCode();
                }
                break;
            case R.id.forget_psw_update_tv:
                checkResetMsg();
                break;
            case R.id.forget_psw_back_login_tv:
                finish();
                break;
            case R.id.forget_psw_after_back_home_tv:
                // Hands the checked phone number and the new password back to the calling screen
                // under result code 1 before closing.
                Intent intent = new Intent();
                intent.putExtra("account", mAccount);
                intent.putExtra("password", mPsw);
                setResult(1, intent);
                finish();
                break;
        }
    }

    //  通过 isSuccess  isSecondPage 状态 切换页面的显示与隐藏
    private void changeView() {
        // isSuccess is checked first, so the completion view wins whatever isSecondPage holds.
        if (isSuccess) {
            //  重置密码之后
            mBigText_tv.setText("重置密码");

            mBeforeResetContain_rl.setVisibility(View.GONE);
            mAfterResetContain_ll.setVisibility(View.VISIBLE);
        } else {
            mBeforeResetContain_rl.setVisibility(View.VISIBLE);
            mAfterResetContain_ll.setVisibility(View.GONE);
            if (isSecondPage) {
                mBigText_tv.setText("重置密码");
                mSmallText_tv.setText("请设置您的账号密码");
                mPage1Contain_ll.setVisibility(View.GONE);
                mPage2Contain_ll.setVisibility(View.VISIBLE);
                // Resets the label each time page two is shown, because stopTimer otherwise leaves
                // it at its resend text.
                mCodeReminder_tv.setText("发送验证码");
            } else {
                mBigText_tv.setText("无法登录？");
                mSmallText_tv.setText("输手机号，我们将向您发送验证码");
                mPage1Contain_ll.setVisibility(View.VISIBLE);
                mPage2Contain_ll.setVisibility(View.GONE);

            }
        }
    }

    private void checkResetMsg() {
        String code = mCode_et.getText().toString().trim();
        // The check runs on the trimmed text, so "12345" or a code with a missing digit fails
        // before any request is made.
        if (code.length() != 6) {
            showShowDialog(1, "验证码错误");
            return;
        }
        String psw = mNewPsw_et.getText().toString().trim();
        // Whitespace-only input trims to an empty string and is rejected here.
        if (psw.equals("")) {
            showShowDialog(1, "密码不能为空");
            return;
        }
        String confirmPsw = mConfirmPsw_et.getText().toString().trim();
        // Both values are trimmed before comparison, so " abc" and "abc" count as matching.
        if (!psw.equals(confirmPsw)) {
            showShowDialog(1, "密码确认失败");
            return;
        }

        // Stored before the request so that the completion button can return it to the caller.
        mPsw = psw;
        toResetPsw(code);
    }

    private void toResetPsw(final String code) {
        ToastUtil.e("--修改密码--code--" + code);
        ToastUtil.e("--修改密码--mAccount--" + mAccount);
        // Single.create turns the callback into a Single; tryOnError does not deliver an error
        // once the subscriber has been disposed, so a late failure after the screen closes is
        // dropped.
        disposables.add(Single.create(new SingleOnSubscribe<User>() {
            @Override
            public void subscribe(final SingleEmitter<User> e) throws Exception {
                Matrix.accountManager().resetPassword(mAccount, mPsw, code, new MatrixCallback<User>() {
                    @Override
                    public void error(MatrixError matrixError) {
                        e.tryOnError(matrixError);
                    }

                    @Override
                    public void success(User user) {
                        e.onSuccess(user);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // Only success changes the view; on failure the user stays on page two
                        // with the inputs intact and can try again.
                        isSuccess = true;
                        changeView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.e("---修改失败--" + throwable.getMessage());
                        showShowDialog(1, "设置失败");
                    }
                }));
    }

    //  ----------------------------- 控制 弹出框 的封装 --------------------
    private void showShowDialog(int type, String msg) {
        if (showDialog == null) {
            showDialog = new ShowDialog(ForgetPswActivity.this, R.style.NoBackgroundDialogStyle);
        }
        // Every call in this class passes type 1.
        showDialog.setShowDialog(type, msg);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    //  --------------------检验手机号是否输入正确 ------------------------
    private void checkPhoneNumber() {
        // Kept in a field because checkPhoneExist, toSendCode and toResetPsw all read mAccount
        // later, not the text field.
        mAccount = mPhone_et.getText().toString().trim();
        if (mAccount.equals("")) {
            showShowDialog(1, "手机号不能为空");
            return;
        }
        // For example, a 10-digit entry such as "1380013800" stops here with an error message.
        if (mAccount.length() != 11) {
            showShowDialog(1, "手机号错误");
            return;
        }
        checkPhoneExist();
    }

    //----------------------- 请求 检验该账号是否存在 -------------
    private void checkPhoneExist() {
        disposables.add(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> e) throws Exception {
                Matrix.accountManager().checkAccountExist(mAccount, new MatrixCallback<Boolean>() {
                    @Override
                    public void error(MatrixError matrixError) {
                        e.tryOnError(matrixError);
                    }

                    @Override
                    public void success(Boolean isExist) {
                        e.onSuccess(isExist);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isExist) throws Exception {
                        ToastUtil.e("--该账号是否存在-  " + isExist);
                        // A false answer keeps the user on page one with a message; only true
                        // moves on to page two.
                        if (isExist) {
                            isSecondPage = true;
                            changeView();
                        } else {
                            showShowDialog(1, "该账号不存在");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.e("--检测账户是否存在--错误信息-   " + throwable.getMessage());
                        // Network or server failures get a general message, unlike the case of an
                        // account that does not exist.
                        showShowDialog(1, "请求存在异常");
                    }
                }));
    }


    //  ------------------------- 倒计时  --------------------------
    private void startTimer() {
        // Set before the first tick so that the tap guard in onClick and the tick guard below both
        // apply at once.
        mCodeReminder_tv.setSelected(true);
        timer = new Timer();
        // With delay 0 and a period of 1000 ms, the first tick runs at once and takes the count
        // from 60 to 59. The 60th tick shows 0s, and the 61st tick takes it to -1 and calls
        // stopTimer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the count and the label are handled
                // on the UI thread instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counted on the UI thread, where stopTimer resets it; a tick that was on
                        // its way when the countdown stopped is dropped.
                        if (!mCodeReminder_tv.isSelected()) {
                            return;
                        }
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

    private void stopTimer() {
        // Clearing the selection lets the label be tapped again and makes any tick already posted
        // return without changing anything.
        mCodeReminder_tv.setSelected(false);
        mCodeReminder_tv.setText("再次发送");

        if (timer != null) {
            timer.cancel();
        }
        // Restored so that the next startTimer counts down from 60 again.
        timeCount = 60;
    }

    //  ------------------------------------- 发送 验证码请求 --------------
    private void toSendCode() {
        // The countdown starts before the request so the button is locked straight away; a failed
        // request ends it through stopTimer.
        startTimer();
        disposables.add(Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> e) throws Exception {
                Matrix.accountManager().requireVerifyCode(mAccount,
                        2, new MatrixCallback<Void>() {
                            @Override
                            public void error(MatrixError matrixError) {
                                e.tryOnError(matrixError);
                            }

                            @Override
                            public void success(Void aVoid) {
                                // The emitted string is not used by the success consumer; it only
                                // signals completion.
                                e.onSuccess("ok");
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String type) throws Exception {
                        ToastUtil.showToast(ForgetPswActivity.this, "验证码发送成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.e("--获取验证码失败--错误信息-   " + throwable.getMessage());
                        ToastUtil.showToast(ForgetPswActivity.this, "验证码发送失败");
                        // After a failed send the countdown is cleared, so the user can ask for a
                        // code again at once.
                        stopTimer();
                    }
                }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops ticks from being posted after destruction, and clearing the
        // disposables drops any pending results so no callback updates this screen.
        stopTimer();
        dismissShowDialog();
        disposables.clear();
    }
}
