// Stand-in for WheelView of the wx WheelView library, which no registry here serves: a picker wheel.
// It shows WHEEL_SIZE rows of the adapter's items, snaps a row into the middle when scrolling stops
// (or when a row is tapped), and reports that row's data index and item as the selection.
package com.wx.wheelview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    /**
     * The wheel always shows three rows here. The library's WheelView takes its row count from
     * setWheelSize.
     */
    private static final int WHEEL_SIZE = 3;
    private static final int HALF = WHEEL_SIZE / 2;
    // A looping wheel repeats its data this many times and starts in the middle round.
    private static final int LOOP_ROUNDS = 10000;

    /**
     * Holo is the only skin here. The library's Skin also has Common and None.
     */
    public enum Skin {
        Holo
    }

    /**
     * This style carries only colours and text alpha. The library's style also sets the text sizes
     * and the zoom of the selected text.
     */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int holoBorderColor = Color.LTGRAY;
        public int selectedTextColor = Color.BLACK;
        public int textColor = Color.GRAY;
        public float textAlpha = 1f;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private WheelViewStyle mStyle = new WheelViewStyle();
    private Skin mSkin;
    private boolean mLoop;
    private BaseWheelAdapter<T> mWheelAdapter;
    private OnWheelItemSelectedListener<T> mListener;
    private int mSelection = -1;
    private int mItemHeight;
    private final Paint mBorderPaint = new Paint();
    private final RowAdapter mRowAdapter = new RowAdapter();
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        super.setAdapter(mRowAdapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshRows();
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = dataIndex(position);
                if (index >= 0) {
                    select(index, true);
                }
            }
        });
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        refreshRows();
        invalidate();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setLoop(boolean loop) {
        if (mLoop != loop) {
            mLoop = loop;
            onDataChanged();
        }
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        if (mWheelAdapter != null) {
            mWheelAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mWheelAdapter = adapter;
        mWheelAdapter.registerDataSetObserver(mDataObserver);
        onDataChanged();
    }

    public void setWheelData(List<T> list) {
        mWheelAdapter.setData(list);
    }

    /**
     * Centres the item at this data index; the listener hears of it when the selection changes.
     */
    @Override
    public void setSelection(int selection) {
        select(selection, true);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            int height = mItemHeight * WHEEL_SIZE + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A selection made before the wheel was shown (the list redoes its layout on attach).
        if (dataSize() > 0) {
            showSelection();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo && mItemHeight > 0) {
            // Two lines frame the middle row.
            mBorderPaint.setColor(mStyle.holoBorderColor);
            float top = getPaddingTop() + HALF * mItemHeight;
            float bottom = top + mItemHeight;
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mBorderPaint);
        }
    }

    private int dataSize() {
        return mWheelAdapter == null ? 0 : mWheelAdapter.getCount();
    }

    /**
     * The data index shown by a list row, or -1 for the blank rows that let the first and last
     * items of a wheel that does not loop reach the middle.
     */
    private int dataIndex(int row) {
        int size = dataSize();
        if (size == 0) {
            return -1;
        }
        if (mLoop) {
            return row % size;
        }
        int index = row - HALF;
        return index >= 0 && index < size ? index : -1;
    }

    private void onDataChanged() {
        int size = dataSize();
        if (size > 0) {
            View row = mWheelAdapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = row.getMeasuredHeight();
        }
        mRowAdapter.notifyDataSetChanged();
        if (size > 0) {
            select(Math.max(0, Math.min(mSelection, size - 1)), false);
        }
        requestLayout();
    }

    private void select(int index, boolean notify) {
        int old = mSelection;
        mSelection = index;
        int size = dataSize();
        if (size == 0) {
            // Kept until the data come.
            return;
        }
        showSelection();
        if (notify && index != old && mListener != null) {
            mListener.onItemSelected(index, mWheelAdapter.getItem(index));
        }
    }

    /**
     * Scrolls the selected item to the middle; a looping wheel goes back to its middle round.
     */
    private void showSelection() {
        int size = dataSize();
        int firstRow = mLoop ? size * (LOOP_ROUNDS / 2) + mSelection - HALF : mSelection;
        setSelectionFromTop(firstRow, 0);
    }

    private void snap() {
        View first = getChildAt(0);
        if (first == null || mItemHeight == 0) {
            return;
        }
        int row = getFirstVisiblePosition();
        if (getPaddingTop() - first.getTop() > mItemHeight / 2) {
            row++;
        }
        int index = dataIndex(row + HALF);
        if (index >= 0) {
            select(index, true);
        }
    }

    private void refreshRows() {
        int middle = getPaddingTop() + (HALF * 2 + 1) * mItemHeight / 2;
        int firstRow = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (dataIndex(firstRow + i) < 0) {
                continue;
            }
            View row = getChildAt(i);
            boolean selected = row.getTop() <= middle && row.getBottom() > middle;
            row.setAlpha(selected ? 1f : mStyle.textAlpha);
            colourText(row, selected ? mStyle.selectedTextColor : mStyle.textColor);
        }
    }

    private static void colourText(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colourText(group.getChildAt(i), color);
            }
        }
    }

    /**
     * The rows the list shows: the data repeated for a looping wheel, else the data between
     * blank rows.
     */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = dataSize();
            if (size == 0) {
                return 0;
            }
            return mLoop ? size * LOOP_ROUNDS : size + 2 * HALF;
        }

        @Override
        public Object getItem(int position) {
            int index = dataIndex(position);
            return index < 0 ? null : mWheelAdapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return dataIndex(position) < 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = dataIndex(position);
            if (index >= 0) {
                return mWheelAdapter.getView(index, convertView, parent);
            }
            View blank = convertView != null ? convertView : new View(getContext());
            blank.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            return blank;
        }
    }
}
