/*
 * Lists timed jobs in a list view, turning each Timing's coded fields into readable Chinese labels
 * and an on/off toggle. The way flag passed at construction decides whether the exec state line is
 * shown. Tapping a row's toggle flips its selected state and reports the job id and new state
 * through the listener set with setOnClickEnableListener. Without a listener the tap does nothing.
 */
package com.caldelio.littlebabysitter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Timing;

import java.util.List;

public class TimingItemListAdapter extends BaseAdapter {
    private List<Timing> mList;
    private Context mContext;
    /**
     * 1 shows the exec state text and 2 hides it; any other value leaves the state view as the
     * layout or a recycled row left it.
     */
    private int mWay;

    public TimingItemListAdapter(Context context, List<Timing> data, int way) {
        mList = data;
        mContext = context;
        this.mWay = way;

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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        final Timing timing = mList.get(position);
        if (view == null) {
            view = View.inflate(mContext, R.layout.widget_timing_item, null);
            holder = new ViewHolder();
            holder.time_tv = view.findViewById(R.id.timing_item_time_tv);
            holder.state_tv = view.findViewById(R.id.timing_item_state_tv);
            holder.number_tv = view.findViewById(R.id.timing_item_number_tv);
            holder.onOrOff_iv = view.findViewById(R.id.timing_item_on_or_off_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.time_tv.setText(timing.getExecTime());

        // With way 1, exec state "01" shows 开启 (on) and "00" shows 关闭 (off); other codes leave the
        // text untouched.
        if (mWay == 1) {
            if (timing.getExecState().equals("01")) {
                holder.state_tv.setText("开启");
            } else if (timing.getExecState().equals("00")) {
                holder.state_tv.setText("关闭");
            }
        } else if (mWay == 2) {
            holder.state_tv.setVisibility(View.GONE);
        }

        // Exec type 1 means run once, 2 daily and 3 on chosen weekdays. Each getter result is
        // compared with equals, so a null exec type, exec state or job state throws.
        if (timing.getExecType().equals("1")) {
            holder.number_tv.setText("执行一次");
        } else if (timing.getExecType().equals("2")) {
            holder.number_tv.setText("每天");
        } else if (timing.getExecType().equals("3")) {
            // Weekly days arrive as a comma list where 1 is Sunday and 2 to 7 are Monday to
            // Saturday. For example, "1,3" becomes "周天 周二 ", and unknown codes are skipped.
            String[] split = timing.getExecWeeklyDay().split(",");
            String weeklyStr = "";
            for (int j = 0; j < split.length; j++) {
                switch (split[j]) {
                    case "1":
                        weeklyStr = weeklyStr + "周天 ";

                        break;
                    case "2":
                        weeklyStr = weeklyStr + "周一 ";
                        break;
                    case "3":
                        weeklyStr = weeklyStr + "周二 ";
                        break;
                    case "4":
                        weeklyStr = weeklyStr + "周三 ";
                        break;
                    case "5":
                        weeklyStr = weeklyStr + "周四 ";
                        break;
                    case "6":
                        weeklyStr = weeklyStr + "周五 ";
                        break;
                    case "7":
                        weeklyStr = weeklyStr + "周六 ";
                        break;

                }
            }
            holder.number_tv.setText(weeklyStr);
        }

        // Job state "1" marks the toggle selected and any other value clears it, so a recycled row
        // never keeps a stale toggle.
        if (timing.getJobState().equals("1")) {
            holder.onOrOff_iv.setSelected(true);
        } else {
            holder.onOrOff_iv.setSelected(false);
        }
        // A new listener is set on each bind, replacing the one from the row's previous item, so
        // clicks report this row's timing id.
        holder.onOrOff_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickEnableListener != null) {
                    // The toggle flips before the callback, so enable carries the new state.
                    holder.onOrOff_iv.setSelected(!holder.onOrOff_iv.isSelected());
                    onClickEnableListener.OnClickListenerEnable(timing.getId(), holder.onOrOff_iv.isSelected());
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView time_tv;
        TextView state_tv;
        TextView number_tv;
        View onOrOff_iv;
    }

    private OnClickEnableListener onClickEnableListener;

    public interface OnClickEnableListener {
        void OnClickListenerEnable(String id, boolean enable);
    }

    public void setOnClickEnableListener(OnClickEnableListener onClickEnableListener) {
        this.onClickEnableListener = onClickEnableListener;
    }
}
