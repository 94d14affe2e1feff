/*
 * Fills a fixed row of four AddRoomItem tiles for AddRoomActivity from a list of room names. The
 * names go into the first tiles in order, and a custom-room tile, bound with a null name, follows
 * the last name when a slot is free. Any tiles after that are made INVISIBLE so they keep their
 * space in the row.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.room.AddRoomActivity;

import java.util.List;

public class AddRoomLayout extends LinearLayout {
    /**
     * These are the tiles in slot order, so list index i goes to tile i + 1.
     */
    private AddRoomItem mAri1, mAri2, mAri3, mAri4;

    public AddRoomLayout(Context context) {
        super(context);
        initView(context);
    }

    public AddRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_add_room_layout, this);
        mAri1 = findViewById(R.id.add_room_layout_ari1);
        mAri2 = findViewById(R.id.add_room_layout_ari2);
        mAri3 = findViewById(R.id.add_room_layout_ari3);
        mAri4 = findViewById(R.id.add_room_layout_ari4);
    }

    public void setAddRoomLayout(final AddRoomActivity addRoomActivity, List<String> roomNameList) {
        // A null list gives a row that holds only the custom tile, in the first slot.
        if (roomNameList == null) {
            mAri1.setAddRoomItem(addRoomActivity, null);
            mAri2.setVisibility(INVISIBLE);
            mAri3.setVisibility(INVISIBLE);
            mAri4.setVisibility(INVISIBLE);
        } else {
            // For example, three names fill tiles 1 to 3 and make tile 4 the custom tile, while
            // four names fill the whole row with no custom tile.
            switch (roomNameList.size()) {
                case 1:
                    mAri1.setAddRoomItem(addRoomActivity, roomNameList.get(0));
                    mAri2.setAddRoomItem(addRoomActivity, null);
                    mAri3.setVisibility(INVISIBLE);
                    mAri4.setVisibility(INVISIBLE);
                    break;
                case 2:
                    mAri1.setAddRoomItem(addRoomActivity, roomNameList.get(0));
                    mAri2.setAddRoomItem(addRoomActivity, roomNameList.get(1));
                    mAri3.setAddRoomItem(addRoomActivity, null);
                    mAri4.setVisibility(INVISIBLE);
                    break;
                case 3:
                    mAri1.setAddRoomItem(addRoomActivity, roomNameList.get(0));
                    mAri2.setAddRoomItem(addRoomActivity, roomNameList.get(1));
                    mAri3.setAddRoomItem(addRoomActivity, roomNameList.get(2));
                    mAri4.setAddRoomItem(addRoomActivity, null);
                    break;
                case 4:
                    mAri1.setAddRoomItem(addRoomActivity, roomNameList.get(0));
                    mAri2.setAddRoomItem(addRoomActivity, roomNameList.get(1));
                    mAri3.setAddRoomItem(addRoomActivity, roomNameList.get(2));
                    mAri4.setAddRoomItem(addRoomActivity, roomNameList.get(3));
                    break;
            }
        }
    }
}
