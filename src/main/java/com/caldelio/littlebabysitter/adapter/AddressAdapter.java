/*
 * Shows a list of strings in an Android list view, one row per string, each row inflated from a
 * single-text layout. The adapter reads the list it was given directly, so changes to that list
 * appear only after the view is told the data changed.
 */
package com.caldelio.littlebabysitter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;

    public AddressAdapter(Context context, List<String> data) {
        mList = data;
        mContext = context;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        final String value = mList.get(position);
        // A null convertView means there is no row to recycle; the holder caches the text view in
        // the tag so reused rows skip findViewById.
        if (view == null) {
            view = View.inflate(mContext, R.layout.widget_text_on_left_item, null);
            holder = new ViewHolder();
            holder.text_tv = view.findViewById(R.id.widget_text_on_left_item_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.text_tv.setText(value);

        return view;
    }

    private class ViewHolder {
        TextView text_tv;
    }


}
