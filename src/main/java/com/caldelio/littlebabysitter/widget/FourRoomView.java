/*
 * Lays out room names as a vertical stack of FourRoomLayout rows, with up to four rooms in each
 * row. A click at row i, column j maps back to a single room. setFourRoomView copies the names and
 * the mode flag, then rebuilds every row. Each row receives this view, so a click can come back
 * through setRoomClicked. Only mode 1 moves the highlight on a click, but the listener hears the
 * clicked name in every mode.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FourRoomView extends LinearLayout {
    private Context mContext;

    private List<FourRoomLayout> fourRoomLayoutList;
    private OnRoomSelectedListener mOnRoomSelectedListener;

    //所有房间
    private List<String> mRoomNameList = new ArrayList<>();
    /**
     * Flat position of the last click, computed as row * 4 + column; setAllNoSelected sets it to
     * -1.
     */
    private int mIndexSelected;
    //用于判断是否单选
    private int mFlag;

    public FourRoomView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FourRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        fourRoomLayoutList = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setFourRoomView(List<String> roomNameList, int flag) {
        mRoomNameList.clear();
        mRoomNameList.addAll(roomNameList);
        mFlag = flag;
        showFamilyRoomView();
    }

    private void showFamilyRoomView() {
        fourRoomLayoutList.clear();
        removeAllViews();

        //四个一行
        int roomNum = mRoomNameList.size();
        // Ceiling division: 10 rooms give 2 full rows plus a remainder of 2, so 3 rows. The last
        // row holds 2 rooms taken from subList(8, 10). An empty list builds no rows.
        int layoutNum = roomNum / 4;
        int remain = roomNum % 4;
        if (remain != 0) {
            layoutNum++;
        }

        for (int i = 0; i < layoutNum; i++) {
            int roomCount = (i == layoutNum - 1 && remain != 0) ? remain : 4;
            FourRoomLayout fourRoomLayout = new FourRoomLayout(mContext);
            fourRoomLayout.setFourRoomLayout(this, i, roomCount, mRoomNameList.subList(i * 4, i * 4 + roomCount));

            fourRoomLayoutList.add(fourRoomLayout);
            addView(fourRoomLayout);
        }
    }

    public void setRoomClicked(int i, int j) {
        // Row 1, column 2 maps to index 6, the seventh name in mRoomNameList.
        mIndexSelected = i * 4 + j;

        if (mFlag == 1) {
            setRoomSelect(i, j);
        }

        if (mOnRoomSelectedListener != null)
            mOnRoomSelectedListener.hasSelected(mRoomNameList.get(mIndexSelected));
    }

    public void setRoomSelect(int position) {
        // Inverse of the index math: position 6 gives row 1, column 2.
        int i = position / 4;
        int j = position % 4;
        setRoomSelect(i, j);
    }

    public void setRoomSelect(int i, int j) {
        int fourRoomNum = fourRoomLayoutList.size();
        // Every row gets a call. Rows other than i get false, so only row i is asked to show a
        // highlight.
        for (int index = 0; index < fourRoomNum; index++) {
            if (i == index) {
                fourRoomLayoutList.get(index).setLayoutSelect(true, j);
            } else {
                fourRoomLayoutList.get(index).setLayoutSelect(false, j);
            }
        }
    }

    public void setAllNoSelected() {
        mIndexSelected = -1;
        for (int index = 0; index < fourRoomLayoutList.size(); index++) {
            // Passing false with column -1 asks every row to drop its highlight.
            fourRoomLayoutList.get(index).setLayoutSelect(false, -1);
        }
    }

    public void setOnRoomSelectedListener(OnRoomSelectedListener onRoomSelectedListener) {
        mOnRoomSelectedListener = onRoomSelectedListener;
    }

    public interface OnRoomSelectedListener {
        void hasSelected(String roomName);
    }

}
