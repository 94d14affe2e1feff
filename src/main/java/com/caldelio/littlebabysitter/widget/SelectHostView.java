/*
 * Builds a wrapping row of host name chips in a FluidLayout and reports taps by position.
 * setSelectHostView copies the given host list and stores the listener, then rebuilds one TextView
 * per host. It adds each to both the layout and mTextViewList, so list position i, chip i and host
 * i all line up. setItemSelect highlights the chip at one position.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.been.Host;
import com.fynn.fluidlayout.FluidLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主机
 */

public class SelectHostView extends LinearLayout {
    private Context mContext;
    private FluidLayout mFluid_fl;

    /**
     * Kept parallel to mHostList by setPopData. setItemSelect relies on the two lists having equal
     * size.
     */
    private List<TextView> mTextViewList = new ArrayList<>();
    private List<Host> mHostList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SelectHostView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SelectHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.widget_select_host_pop, this);

        mFluid_fl = findViewById(R.id.widget_select_host_pop_fluid_fl);
    }

    /**
     * The hosts are copied into mHostList, so later changes to the caller's list do not affect the
     * chips. The listener must be assigned before setPopData runs, because the click handlers are
     * attached only during the rebuild.
     */
    public void setSelectHostView(List<Host> hostList, OnItemClickListener listener) {
        mHostList.clear();
        mHostList.addAll(hostList);

        onItemClickListener = listener;

        setPopData();
    }

    /**
     * Colours the inner FluidLayout, not this view. The string is parsed by Color.parseColor,
     * which throws IllegalArgumentException for text it cannot parse.
     */
    public void setBackgroundColor(String colorString) {
        mFluid_fl.setBackgroundColor(Color.parseColor(colorString));
    }

    /**
     * Call only after setSelectHostView has built the chips. A position outside 0..size-1 clears
     * every chip.
     */
    public void setItemSelect(int position) {
        for (int i = 0; i < mHostList.size(); i++) {
            if (i == position) {
                mTextViewList.get(i).setSelected(true);
            } else {
                mTextViewList.get(i).setSelected(false);
            }
        }
    }

    private void setPopData() {
        // Old chips are removed from both the list and the layout first, so a repeated call does
        // not add the hosts twice.
        mTextViewList.clear();
        mFluid_fl.removeAllViews();

        FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins, text size and padding are raw pixel values, not dp or sp, so chips keep the
        // same pixel size on every screen density.
        params.setMargins(36, 15, 36, 15);

        for (int i = 0; i < mHostList.size(); i++) {
            TextView textView = new TextView(mContext);

            // A host with a null or empty machine name is labelled with its physical id instead.
            if (mHostList.get(i).getMachineName() == null
                    || mHostList.get(i).getMachineName().equals("")) {
                textView.setText(mHostList.get(i).getPhysicalId());
            } else {
                textView.setText(mHostList.get(i).getMachineName());
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);

            textView.setPadding(49, 20, 49, 20);

            textView.setBackgroundResource(R.drawable.selector_solid_orange_and_grey_9e9e9e);

            mFluid_fl.addView(textView, params);
            mTextViewList.add(textView);

            if (onItemClickListener != null) {
                // The loop index is copied into a final local so each listener reports its own
                // chip's position.
                final int index = i;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(index);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
