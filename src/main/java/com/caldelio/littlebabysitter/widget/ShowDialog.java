/*
 * A Dialog whose content depends on a flag. Flag 1 shows a centred error message that can be
 * dismissed by touching outside and closes itself after 3000 ms. Flag 2 shows a waiting layout
 * that touches outside do not close. Any other flag sets no content. The timed close goes through
 * a static Handler that holds the dialog only weakly. dismiss removes every pending message, so
 * the timer cannot fire after the dialog has already closed.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

import java.lang.ref.WeakReference;

/**
 * 显示dialog
 */

public class ShowDialog extends Dialog {
    private Context mContext;
    private int mFlag;
    private String mReminder;
    private MyHandler mHandler;

    public ShowDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public void setShowDialog(int flag, String reminder) {
        mFlag = flag;
        mReminder = reminder;

        if (flag == 1) {
            showAccountOrPswWrong();
        } else if (flag == 2) {
            showWaiting();
        }
    }

    /**
     * 显示等待提示框
     */
    private void showWaiting() {
        // Touching outside does not close the waiting dialog. It stays until code calls dismiss.
        setContentView(R.layout.dialog_waiting);

        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示错误提示框
     */
    private void showAccountOrPswWrong() {
        setContentView(R.layout.dialog_error_reminder);

        TextView reminder = findViewById(R.id.dialog_error_reminder_tv);
        reminder.setText(mReminder);

        getWindow().setGravity(Gravity.CENTER);

        // The delayed message 1 reaches handleMessage after 3000 ms and dismisses the dialog. A
        // new handler is created on every flag-1 call.
        mHandler = new MyHandler(this);
        mHandler.sendEmptyMessageDelayed(1, 3000);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // Clearing the handler's queue with a null token drops the pending auto-dismiss, so a
        // manual dismiss is not followed by a second one.
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The handler is static and holds a WeakReference. A queued message therefore does not keep
     * the dialog strongly reachable.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ShowDialog> mDialog;

        public MyHandler(ShowDialog dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            mDialog.get().dismiss();
        }
    }

}
