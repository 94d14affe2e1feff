/*
 * Manages a fixed row of four room cells for AddHostSetRoomActivity. setAddHostFamilyRoomLayout
 * fills the first cells with the given names in order and binds the next cell as the add cell.
 * Cells after that are hidden with INVISIBLE, and a row of four names has no add cell.
 * setAddHostFamilyRoomLayoutSelected then marks one cell by index or clears all four.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.AddHostSetRoomActivity;

import java.util.List;

public class AddHostFamilyRoomLayout extends LinearLayout {
    private Context mContext;
    /**
     * These are the four cells in row order, so indexes 0 to 3 in both methods map to ahfri1
     * through ahfri4.
     */
    private AddHostFamilyRoomItem ahfri1, ahfri2, ahfri3, ahfri4;

    public AddHostFamilyRoomLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AddHostFamilyRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_host_family_room_layout, this);
        ahfri1 = findViewById(R.id.widget_add_host_family_room_layout_ahfri1);
        ahfri2 = findViewById(R.id.widget_add_host_family_room_layout_ahfri2);
        ahfri3 = findViewById(R.id.widget_add_host_family_room_layout_ahfri3);
        ahfri4 = findViewById(R.id.widget_add_host_family_room_layout_ahfri4);
    }

    /**
     * The list holds the names for this row only, up to four of them; selectPosition is passed to
     * each cell unchanged.
     */
    public void setAddHostFamilyRoomLayout(final AddHostSetRoomActivity addHostSetRoomActivity, List<String> list, final int selectPosition) {
        // For example, a list of two names binds cells 0 and 1 as names and cell 2 as the add
        // cell, and hides cell 3.
        switch (list.size()) {
            case 0:
                ahfri1.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 0, true, null);
                // Cells are hidden with INVISIBLE, not GONE, so they still take their space in the
                // row; binding a cell later sets it back to VISIBLE.
                ahfri2.setVisibility(INVISIBLE);
                ahfri3.setVisibility(INVISIBLE);
                ahfri4.setVisibility(INVISIBLE);
                break;
            case 1:
                ahfri1.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 0, false, list.get(0));
                ahfri2.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 1, true, null);
                ahfri3.setVisibility(INVISIBLE);
                ahfri4.setVisibility(INVISIBLE);
                break;
            case 2:
                ahfri1.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 0, false, list.get(0));
                ahfri2.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 1, false, list.get(1));
                ahfri3.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 2, true, null);
                ahfri4.setVisibility(INVISIBLE);
                break;
            case 3:
                ahfri1.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 0, false, list.get(0));
                ahfri2.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 1, false, list.get(1));
                ahfri3.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 2, false, list.get(2));
                ahfri4.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 3, true, null);
                break;
            // With four names there is no free cell, so this row gets no add cell.
            case 4:
                ahfri1.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 0, false, list.get(0));
                ahfri2.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 1, false, list.get(1));
                ahfri3.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 2, false, list.get(2));
                ahfri4.setAddHostFamilyRoomItem(addHostSetRoomActivity, selectPosition, 3, false, list.get(3));
                break;
        }
    }

    /**
     * When isSelected is false, all four cells are cleared; when it is true, a selectPosition from
     * 0 to 3 selects that one cell.
     */
    public void setAddHostFamilyRoomLayoutSelected(boolean isSelected, int selectPosition) {
        if (isSelected) {
            // Each case writes all four cells, so an earlier selection in this row is cleared
            // without tracking which cell held it.
            switch (selectPosition) {
                case 0:
                    ahfri1.setRoomNameItemSelected(true);
                    ahfri2.setRoomNameItemSelected(false);
                    ahfri3.setRoomNameItemSelected(false);
                    ahfri4.setRoomNameItemSelected(false);
                    break;
                case 1:
                    ahfri1.setRoomNameItemSelected(false);
                    ahfri2.setRoomNameItemSelected(true);
                    ahfri3.setRoomNameItemSelected(false);
                    ahfri4.setRoomNameItemSelected(false);
                    break;
                case 2:
                    ahfri1.setRoomNameItemSelected(false);
                    ahfri2.setRoomNameItemSelected(false);
                    ahfri3.setRoomNameItemSelected(true);
                    ahfri4.setRoomNameItemSelected(false);
                    break;
                case 3:
                    ahfri1.setRoomNameItemSelected(false);
                    ahfri2.setRoomNameItemSelected(false);
                    ahfri3.setRoomNameItemSelected(false);
                    ahfri4.setRoomNameItemSelected(true);
                    break;
            }
        } else {
            ahfri1.setRoomNameItemSelected(false);
            ahfri2.setRoomNameItemSelected(false);
            ahfri3.setRoomNameItemSelected(false);
            ahfri4.setRoomNameItemSelected(false);
        }
    }
}
