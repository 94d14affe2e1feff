/*
 * Provides a two-button variant (open, close) of the same undo pattern. Taps change the selection
 * and notify the listener only when the state actually changes. setState applies a lock flag
 * without notifying, and controlFailure returns to the state before the last change. Here open is
 * 1, close is 0 and -1 means none, unlike the three-button control where close is 2.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;

public class OpenAndCloseSwitcher extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mOpen_tv, mClose_tv, mText_tv;
    private OnStateListener mOnStateListener;
    private int lastState = -1;
    private int currentState = -1;


    public interface OnStateListener {
        void hasOpen();

        void hadClose();
    }

    /**
     * Only the two-argument constructor is provided, which is the one used when inflating from
     * XML.
     */
    public OpenAndCloseSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_open_and_close_switcher, this);
        mOpen_tv = findViewById(R.id.widget_open_and_close_switcher_open_tv);
        mClose_tv = findViewById(R.id.widget_open_and_close_switcher_close_tv);
        mText_tv = findViewById(R.id.widget_open_and_close_switcher_text_tv);
        mOpen_tv.setOnClickListener(this);
        mClose_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_open_and_close_switcher_open_tv:
                // Example: from close (0), tapping open stores lastState 0, sets currentState to 1
                // and calls hasOpen. A second tap on open does nothing.
                if (currentState != 1) {
                    lastState = currentState;
                    currentState=1;
                    mOpen_tv.setSelected(true);
                    mClose_tv.setSelected(false);
                    if (mOnStateListener != null) mOnStateListener.hasOpen();
                }
                break;
            case R.id.widget_open_and_close_switcher_close_tv:
                if (currentState != 0) {
                    lastState = currentState;
                    currentState = 0;

                    mClose_tv.setSelected(true);
                    mOpen_tv.setSelected(false);
                    if (mOnStateListener != null) mOnStateListener.hadClose();
                }
                break;
        }
    }


    /**
     * 设置钥匙和房间名称
     * @param key
     */
    public void setKeyNameAndRoomName(DeviceKey key) {
        String roomName ;
        // Uses the same caption rule as the three-button control: a null or empty room name
        // becomes the default-room label.
        if (key.getRoomName() == null || key.getRoomName().equals("")) {
            roomName = "默认房间";
        } else {
            roomName = key.getRoomName();
        }
        mText_tv.setText(key.getKeyName() + " (" + roomName + ")");
    }


    /**
     * 控制失败
     */
    public void controlFailure() {
        // Goes back one step. After setState(true) and then a close tap, lastState is 1, so a
        // failure reselects open. A lastState of -1 clears both buttons.
        currentState =lastState;
        if(lastState==1){
            mClose_tv.setSelected(false);
            mOpen_tv.setSelected(true);
        }else if(lastState==0){
            mClose_tv.setSelected(true);
            mOpen_tv.setSelected(false);
        }else{
            mClose_tv.setSelected(false);
            mOpen_tv.setSelected(false);
        }
    }


    /**
     * 正常状态需要显示的设置
     *
     * @param lock
     */
    public void setState(boolean lock) {
        // true selects open (1) and false selects close (0). The old state is saved first, so a
        // controlFailure call right after restores whatever was shown before.
        if (lock) {
            lastState = currentState;
            currentState=1;

            mOpen_tv.setSelected(true);
            mClose_tv.setSelected(false);
        } else {
            lastState = currentState;
            currentState=0;

            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(true);
        }
    }

    /**
     * 设置监听
     *
     * @param onStateListener
     */
    public void setOnStateListener(OnStateListener onStateListener) {
        mOnStateListener = onStateListener;
    }


}
