/*
 * One row of up to four room labels inside a FourRoomView. setFourRoomLayout fills the first
 * roomNumber labels from the list, hides the rest and records the row index. A tap on a label
 * reports the row index and column to FourRoomView.setRoomClicked, and the view later marks the
 * chosen label through setLayoutSelect. setFourRoomLayout has to run before any label is tapped,
 * because onClick uses the FourRoomView it stores.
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
 * 一行房间信息显示
 */

public class FourRoomLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private TextView mRoom1_tv, mRoom2_tv, mRoom3_tv, mRoom4_tv;
    private FourRoomView mFourRoomView;
    /**
     * Row position inside the FourRoomView, sent back with every click so the view can locate the
     * room.
     */
    private int mLineIndex;
    /**
     * Holds only the labels in use, in column order, so index i here is the same column number
     * that onClick reports.
     */
    private List<TextView> mRoomList = new ArrayList<>();

    public FourRoomLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FourRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_four_room_layout, this);
        mRoom1_tv = findViewById(R.id.widget_four_room_layout_room1_tv);
        mRoom2_tv = findViewById(R.id.widget_four_room_layout_room2_tv);
        mRoom3_tv = findViewById(R.id.widget_four_room_layout_room3_tv);
        mRoom4_tv = findViewById(R.id.widget_four_room_layout_room4_tv);

        mRoom1_tv.setOnClickListener(this);
        mRoom2_tv.setOnClickListener(this);
        mRoom3_tv.setOnClickListener(this);
        mRoom4_tv.setOnClickListener(this);
    }

    public void setFourRoomLayout(FourRoomView roomView, int lineIndex, int roomNumber, List<String> list) {
        mFourRoomView = roomView;
        mLineIndex = lineIndex;

        // roomNumber must be between 1 and 4, and list must hold at least that many names; any
        // other value sets no text and leaves mRoomList empty.
        switch (roomNumber) {
            case 4:
                mRoom1_tv.setText(list.get(0));
                mRoom2_tv.setText(list.get(1));
                mRoom3_tv.setText(list.get(2));
                mRoom4_tv.setText(list.get(3));
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                mRoomList.add(mRoom3_tv);
                mRoomList.add(mRoom4_tv);
                break;

            case 3:
                mRoom1_tv.setText(list.get(0));
                mRoom2_tv.setText(list.get(1));
                mRoom3_tv.setText(list.get(2));

                // INVISIBLE keeps the label's space, so the shown labels sit in the same columns
                // as in a full row; clickable is cleared so the unused slot takes no taps.
                mRoom4_tv.setVisibility(View.INVISIBLE);
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                mRoomList.add(mRoom3_tv);
                mRoom4_tv.setClickable(false);
                break;

            case 2:
                mRoom1_tv.setText(list.get(0));
                mRoom2_tv.setText(list.get(1));

                mRoom3_tv.setVisibility(View.INVISIBLE);
                mRoom4_tv.setVisibility(View.INVISIBLE);
                mRoomList.add(mRoom1_tv);
                mRoomList.add(mRoom2_tv);
                mRoom3_tv.setClickable(false);
                mRoom4_tv.setClickable(false);
                break;

            case 1:
                mRoom1_tv.setText(list.get(0));

                mRoom2_tv.setVisibility(View.INVISIBLE);
                mRoom3_tv.setVisibility(View.INVISIBLE);
                mRoom4_tv.setVisibility(View.INVISIBLE);
                mRoomList.add(mRoom1_tv);
                mRoom2_tv.setClickable(false);
                mRoom3_tv.setClickable(false);
                mRoom4_tv.setClickable(false);
                break;
        }
    }

    /**
     * @param b              是否被选中
     * @param roomLineNumber 选中的房间在本行中的位置
     */
    public void setLayoutSelect(boolean b, int roomLineNumber) {
        // Only the label at roomLineNumber takes b, and all others are cleared. For example, with
        // three rooms, setLayoutSelect(true, 2) selects the third label and unselects the first
        // two; a position outside the list, such as -1, clears every label.
        for (int i = 0; i < mRoomList.size(); i++) {
            if (roomLineNumber == i)
                mRoomList.get(i).setSelected(b);
            else
                mRoomList.get(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The column comes from which label was tapped: room1 is 0, up to room4, which is 3.
        switch (v.getId()) {
            case R.id.widget_four_room_layout_room1_tv:
                mFourRoomView.setRoomClicked(mLineIndex,0);
                break;

            case R.id.widget_four_room_layout_room2_tv:
                mFourRoomView.setRoomClicked(mLineIndex,1);
                break;

            case R.id.widget_four_room_layout_room3_tv:
                mFourRoomView.setRoomClicked(mLineIndex,2);
                break;

            case R.id.widget_four_room_layout_room4_tv:
                mFourRoomView.setRoomClicked(mLineIndex,3);
                break;
        }
    }
}
