/*
 * Provides a ViewPager whose paging by touch can be turned off with setAble(false). It starts
 * enabled.
 */
package com.caldelio.littlebabysitter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean isAble=true;


    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setAble(boolean able) {
        isAble = able;
    }

    /**
     * When disabled, returning false from both intercept and touch handling means the pager
     * neither claims nor consumes drags. Swipes then no longer change pages, while child views
     * still get their own touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAble)
        return super.onInterceptTouchEvent(ev);
        else return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAble)
            return super.onTouchEvent(ev);
        else return false;
    }


}
