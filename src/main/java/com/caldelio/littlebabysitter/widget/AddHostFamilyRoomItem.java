/*
 * One cell of a room-name row, bound either as an add button or as a named room. Tapping the add
 * button asks AddHostSetRoomActivity to show its add-room dialog, and tapping a named room passes
 * the name back to that activity. AddHostFamilyRoomLayout binds each cell and drives its selected
 * state.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.device.AddHostSetRoomActivity;

public class AddHostFamilyRoomItem extends LinearLayout {
    private Context mContext;
    private View add_iv;
    private TextView name_tv;

    public AddHostFamilyRoomItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AddHostFamilyRoomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_add_host_family_room_item, this);
        name_tv = findViewById(R.id.widget_add_host_family_room_item_name_tv);
        add_iv = findViewById(R.id.widget_add_host_family_room_item_add_iv);
    }

    public void setAddHostFamilyRoomItem(final AddHostSetRoomActivity activity, final int selectPosition, final int position, final boolean isAddRoomName, final String roomName) {
        // Both views are toggled in each branch, so a rebound cell switches cleanly between plus
        // and name; a cell that its row hid before shows again.
        setVisibility(VISIBLE);
        if (isAddRoomName) {
            add_iv.setVisibility(VISIBLE);
            name_tv.setVisibility(GONE);
        } else {
            add_iv.setVisibility(GONE);
            name_tv.setVisibility(VISIBLE);
            name_tv.setText(roomName);
        }
        // The listener captures this bind's flag and name, and it is replaced on each bind, so a
        // reused cell reports only the room it was last bound to.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddRoomName) {
                    activity.showAddRoomDialog();
                } else {
                    activity.dealFamilyRoomNameItemSelected(roomName);
                }
            }
        });
    }

    /**
     * This only toggles the standard view selected state. AddHostFamilyRoomLayout calls it on all
     * four cells so that at most one of them is marked.
     */
    public void setRoomNameItemSelected(boolean isSelected) {
        setSelected(isSelected);
    }
}
