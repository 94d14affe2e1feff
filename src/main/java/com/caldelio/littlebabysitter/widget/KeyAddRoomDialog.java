/*
 * Shows a bottom-anchored dialog where the user enters a room name, by typing or by tapping one of
 * the suggested names shown four per row. Suggestions are copied into mRoomList, and each
 * KeyRecommendRoomLayout row calls setRoomSelect with its row and column to put that name in the
 * field. Confirm is enabled only while the field reports input. On confirm, the trimmed name goes
 * to ModifyKeyInformationActivity, so the context passed in must be that activity.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.ModifyKeyInformationActivity;
import com.caldelio.littlebabysitter.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyAddRoomDialog extends Dialog {
    private Context mContext;
    /**
     * The dialog's own copy of the suggestions; each row receives a subList view over it.
     */
    private List<String> mRoomList = new ArrayList<>();
    private List<KeyRecommendRoomLayout> mLayoutList = new ArrayList<>();
    private final LinearLayout mLayoutContain_ll;
    private final View mCancel_tv, mConfirm_tv;
    private final EditText mEdit_et;

    public KeyAddRoomDialog(Context context, int theme, List<String> roomList) {
        super(context, theme);
        setContentView(R.layout.dialog_key_add_room);
        // Anchors the dialog window at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        mContext = context;
        EditTextWithClear etwc = findViewById(R.id.dialog_key_add_room_edit_etwc);
        mEdit_et = etwc.getEditText();
        // 42 raw pixels, which do not scale with screen density or font settings.
        mEdit_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
        mEdit_et.setHintTextColor(Color.parseColor("#b5b5b5"));
        mEdit_et.setTextColor(Color.parseColor("#353535"));
        mEdit_et.setHint("请输入房间名称");

        mLayoutContain_ll = findViewById(R.id.dialog_key_add_room_layout_contain_ll);
        mCancel_tv = findViewById(R.id.dialog_key_add_room_cancel_tv);
        mConfirm_tv = findViewById(R.id.dialog_key_add_room_confirm_tv);

        mCancel_tv.setOnClickListener(clickListener);
        mConfirm_tv.setOnClickListener(clickListener);
        // Toggles both the selected look and the clickability of confirm, so confirm can't be
        // pressed while the field is empty.
        etwc.setOnTextInputListener(new EditTextWithClear.OnTextInputListener() {
            @Override
            public void hadInput() {
                mConfirm_tv.setSelected(true);
                mConfirm_tv.setClickable(true);
            }

            @Override
            public void noInput() {
                mConfirm_tv.setSelected(false);
                mConfirm_tv.setClickable(false);
            }
        });

        // Copies the caller's names, so the grid is built from this snapshot.
        mRoomList.addAll(roomList);
        showFamilyRoomView();
    }

    /**
     * 展示可添加的房间布局数据
     */
    private void showFamilyRoomView() {
        mLayoutList.clear();
        mLayoutContain_ll.removeAllViews();

        int size = mRoomList.size();
        int itemPerLine = 4;
        // Ceiling division, for example six rooms give two rows of 4 and 2. An empty list gives no
        // rows.
        int lines = size / itemPerLine;
        int left = size % itemPerLine;
        if (0 != left) {
            lines++;
        }
        for (int i = 0; i < lines; i++) {
            KeyRecommendRoomLayout krrl = new KeyRecommendRoomLayout(mContext);
            int num = itemPerLine;
            if (i == lines - 1 && 0 != left) {
                num = left;
            }
            List<String> roomNames = mRoomList.subList(i * itemPerLine, i * itemPerLine + num);
            krrl.setKeyRecommendRoomLayout(this, i, num, roomNames);
            mLayoutList.add(krrl);
            mLayoutContain_ll.addView(krrl);
        }
    }

    /**
     * 当从推荐房间列表中选择房间名时
     *
     * @param line
     * @param position
     */
    public void setRoomSelect(int line, int position) {
        int index = (line * 4 + position);
        mEdit_et.setText(mRoomList.get(index));
        // Moves the cursor to the end of the inserted name.
        mEdit_et.setSelection(mEdit_et.length());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_key_add_room_cancel_tv:
                    dismiss();
                    break;
                case R.id.dialog_key_add_room_confirm_tv:
                    dealData();
                    break;
            }
        }
    };

    private void dealData() {
        String name = mEdit_et.getText().toString().trim();
        // Trimming means a name made only of spaces is rejected with a toast here.
        if (name.equals("")) {
            ToastUtil.showToast(mContext, "房间名称不能为空");
        } else {
            ((ModifyKeyInformationActivity) mContext).addRoomSuccess(name);
            // The dialog closes only after the name has been handed to the activity; the
            // empty-name branch keeps it open.
            dismiss();
        }
    }
}
