/*
 * Renders each string of a wheel picker as a row inflated from the wheel item layout, reading
 * items from the mList held by the BaseWheelAdapter parent. Rows handed back by the wheel are
 * reused, with their text view cached in a tag holder.
 */
package com.caldelio.littlebabysitter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class MyWheelAdapter extends BaseWheelAdapter<String> {

    private Context mContext;

    public MyWheelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.widget_wheel_item, null);
            viewHolder.textView = view.findViewById(R.id.widget_wheel_item_text);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Text is set on every call because a recycled row still shows its previous item.
        viewHolder.textView.setText(mList.get(position));
        return view;
    }

    static class ViewHolder {
        private TextView textView;
    }

}
