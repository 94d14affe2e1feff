/*
 * Reports every scroll position change to one optional listener. After each layout it also records
 * how far its content can scroll vertically, which getCanScrollY returns.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;
    private int scrollY;
    private int canScrollY;
    private boolean isScrolledToBottom;

    public int getCanScrollY() {
        return canScrollY;
    }

    public boolean isScrolledToBottom() {
        return isScrolledToBottom;
    }

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the vertical pixel offset of the visible area, which is 0 at the
        // top.
        scrollY = getScrollY();
        if (onScrollListener != null) {
            onScrollListener.onScroll(scrollY);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Takes the content from child index 0, since a ScrollView holds one direct child.
        // canScrollY is content height minus viewport height: content of 1800 px in a 1200 px view
        // gives 600, the largest scroll offset. Content shorter than the view gives a negative
        // value.
        View view = getChildAt(0);
        //参数 l, t, r, b 分别代表 左, 上, 右, 下 四个点的坐标
        canScrollY = view.getHeight() - this.getHeight();
    }

}
