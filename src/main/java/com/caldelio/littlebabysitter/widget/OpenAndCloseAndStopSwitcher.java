/*
 * Provides a three-button control (open, close, stop) with a caption for the key and room name. It
 * keeps a current and a previous state so that an unconfirmed command can be undone. A tap on a
 * button that is not already selected records the old state, selects that button and notifies the
 * listener. setState applies a state reported as a string without notifying anyone, and
 * controlFailure restores the previous selection. States are 1 open, 2 close, 0 stop and -1 none.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.DeviceKey;

public class OpenAndCloseAndStopSwitcher extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mOpen_tv, mClose_tv, mStop_tv, mText_tv;
    private OnStateListener mOnStateListener;
    /**
     * Previous state, written before each change so controlFailure can go back one step. -1 means
     * nothing was selected.
     */
    private int lastState = -1;
    private int currentState = -1;


    public interface OnStateListener {
        void hasOpen();

        void hadClose();
        void hadStop();
    }

    public OpenAndCloseAndStopSwitcher(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public OpenAndCloseAndStopSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_open_and_close_and_stop_switcher, this);
        mOpen_tv = findViewById(R.id.widget_open_and_close_and_stop_switcher_open_tv);
        mClose_tv = findViewById(R.id.widget_open_and_close_and_stop_switcher_close_tv);
        mStop_tv = findViewById(R.id.widget_open_and_close_and_stop_switcher_stop_tv);
        mText_tv = findViewById(R.id.widget_open_and_close_and_stop_switcher_text_tv);
        mOpen_tv.setOnClickListener(this);
        mClose_tv.setOnClickListener(this);
        mStop_tv.setOnClickListener(this);
    }

    public void setKeyNameAndRoomName(DeviceKey key) {
        String roomName;
        // A null or empty room name is replaced by the fixed default-room label, so the caption
        // always reads "key name (room)".
        if (key.getRoomName() == null || key.getRoomName().equals("")) {
            roomName = "默认房间";
        } else {
            roomName = key.getRoomName();
        }
        mText_tv.setText(key.getKeyName() + " (" + roomName + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_open_and_close_and_stop_switcher_open_tv:
                // A tap on the button that is already selected is ignored, so the listener is not
                // called twice for the same state. Example: from stop (0), tapping open sets
                // lastState to 0 and currentState to 1, then calls hasOpen.
                if (currentState != 1) {
                    lastState = currentState;
                    currentState = 1;

                    mOpen_tv.setSelected(true);
                    mClose_tv.setSelected(false);
                    mStop_tv.setSelected(false);

                    if (mOnStateListener != null) mOnStateListener.hasOpen();
                }
                break;
            case R.id.widget_open_and_close_and_stop_switcher_close_tv:
                if (currentState != 2) {
                    lastState = currentState;
                    currentState = 2;

                    mOpen_tv.setSelected(false);
                    mClose_tv.setSelected(true);
                    mStop_tv.setSelected(false);
                    if (mOnStateListener != null) mOnStateListener.hadClose();
                }
                break;
            case R.id.widget_open_and_close_and_stop_switcher_stop_tv:
                if (currentState != 0) {
                    lastState = currentState;
                    currentState = 0;

                    mOpen_tv.setSelected(false);
                    mClose_tv.setSelected(false);
                    mStop_tv.setSelected(true);
                    if (mOnStateListener != null) mOnStateListener.hadStop();
                }
                break;
        }
    }

    /**
     * Maps "01" to open, "02" to close and "00" to stop, and any other string changes nothing;
     * state must be non-null. Unlike a tap, it never calls the listener. It also applies when the
     * state is unchanged, so lastState can end up equal to currentState.
     */
    public void setState(String state) {
        if (state.equals("01")) {
            lastState = currentState;
            currentState = 1;
            mOpen_tv.setSelected(true);
            mClose_tv.setSelected(false);
            mStop_tv.setSelected(false);
        } else if (state.equals("02")) {
            lastState = currentState;
            currentState = 2;
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(true);
            mStop_tv.setSelected(false);
        } else if (state.equals("00")) {
            lastState = currentState;
            currentState = 0;
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(false);
            mStop_tv.setSelected(true);
        }
    }

    /**
     * 控制失败
     */
    public void controlFailure() {
        // Restores lastState without changing it, so a second call gives the same result. Example:
        // from open (1), a close tap leaves lastState 1 and currentState 2; on failure
        // currentState is 1 again and open is reselected. A lastState of -1 clears all three
        // buttons.
        currentState = lastState;
        if (lastState == 1) {
            mOpen_tv.setSelected(true);
            mClose_tv.setSelected(false);
            mStop_tv.setSelected(false);

        } else if (lastState == 0) {
            mOpen_tv.setSelected(false);
            mClose_tv.setSelected(false);
            mStop_tv.setSelected(true);
        } else if (lastState == 2) {
            mClose_tv.setSelected(true);
            mOpen_tv.setSelected(false);
            mStop_tv.setSelected(false);
        } else {
            mClose_tv.setSelected(false);
            mOpen_tv.setSelected(false);
            mStop_tv.setSelected(false);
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
