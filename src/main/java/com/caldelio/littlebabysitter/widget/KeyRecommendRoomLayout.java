/*
 * Builds a row of up to four tappable room suggestions for a KeyAddRoomDialog. After inflation,
 * setKeyRecommendRoomLayout must be called to bind the owning dialog, the row index and the room
 * names. A tap then reports that row index and the tapped slot (0 to 3) back to the dialog through
 * setRoomSelect. Slots beyond the supplied count are hidden.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：添加密钥界面 推荐房间
 */

public class KeyRecommendRoomLayout extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private TextView mRoom1_tv, mRoom2_tv, mRoom3_tv, mRoom4_tv;
    /**
     * Holds the slots that are shown, in order from slot 1, as filled by
     * setKeyRecommendRoomLayout. The list is only appended to, so each further call adds entries
     * after the earlier ones.
     */
    private List<TextView> mRoomList = new ArrayList<>();
    private KeyAddRoomDialog mDialog;
    /**
     * Row position stored by setKeyRecommendRoomLayout and passed back unchanged as the first
     * argument of setRoomSelect on every tap.
     */
    private int mLineIndex;

    public KeyRecommendRoomLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public KeyRecommendRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Listeners go on all four slots, including ones later set to GONE. A GONE view receives no
     * taps, so hidden slots never report.
     */
    private void init() {
        inflate(mContext, R.layout.widget_key_recommend_room_layout, this);
        mRoom1_tv = findViewById(R.id.widget_key_recommend_room_layout_room1_tv);
        mRoom2_tv = findViewById(R.id.widget_key_recommend_room_layout_room2_tv);
        mRoom3_tv = findViewById(R.id.widget_key_recommend_room_layout_room3_tv);
        mRoom4_tv = findViewById(R.id.widget_key_recommend_room_layout_room4_tv);
        mRoom1_tv.setOnClickListener(this);
        mRoom2_tv.setOnClickListener(this);
        mRoom3_tv.setOnClickListener(this);
        mRoom4_tv.setOnClickListener(this);
    }

    /**
     * num picks how many slots show. With num 2 and data [A, B, C], slot 1 shows A, slot 2 shows
     * B, slots 3 and 4 become GONE, and only the first two names are read. data must hold at least
     * num entries, or get throws. A num outside 1 to 4 changes no slot and adds nothing to
     * mRoomList, but the dialog and row index are still stored.
     */
    public void setKeyRecommendRoomLayout(KeyAddRoomDialog dialog, int lineIndex, int num, List<String> data) {
        mDialog = dialog;
        mLineIndex = lineIndex;
        switch (num) {
            case 1:
                mRoom1_tv.setText(data.get(0));
                mRoom2_tv.setVisibility(View.GONE);
                mRoom3_tv.setVisibility(View.GONE);
                mRoom4_tv.setVisibility(View.GONE);
                mRoomList.add(mRoom1_tv);
                break;
            case 2:
                mRoom1_tv.setText(data.get(0));
                mRoom2_tv.setText(data.get(1));
                mRoom3_tv.setVisibility(View.GONE);
                mRoom4_tv.setVisibility(View.GONE);
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                break;
            case 3:
                mRoom1_tv.setText(data.get(0));
                mRoom2_tv.setText(data.get(1));
                mRoom3_tv.setText(data.get(2));
                mRoom4_tv.setVisibility(View.GONE);
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                mRoomList.add(mRoom3_tv);
                break;
            case 4:
                mRoom1_tv.setText(data.get(0));
                mRoom2_tv.setText(data.get(1));
                mRoom3_tv.setText(data.get(2));
                mRoom4_tv.setText(data.get(3));
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                mRoomList.add(mRoom3_tv);
                mRoomList.add(mRoom4_tv);
                break;
        }
    }


    /**
     * Maps the tapped view id to a zero-based slot index. mDialog is set only by
     * setKeyRecommendRoomLayout, so that call has to come before any tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_key_recommend_room_layout_room1_tv:
                mDialog.setRoomSelect(mLineIndex, 0);
                break;
            case R.id.widget_key_recommend_room_layout_room2_tv:
                mDialog.setRoomSelect(mLineIndex, 1);
                break;
            case R.id.widget_key_recommend_room_layout_room3_tv:
                mDialog.setRoomSelect(mLineIndex, 2);
                break;
            case R.id.widget_key_recommend_room_layout_room4_tv:
                mDialog.setRoomSelect(mLineIndex, 3);
                break;
        }
    }
}
