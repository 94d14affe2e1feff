/*
 * Base for activities: onCreate sets the layout from getLayoutId, then calls initViews, initEvents
 * and initDates in that order, so subclasses can bind events to views already found. Every
 * subclass also acts as a click listener.
 */
package com.caldelio.littlebabysitter.base;

import android.os.Bundle;
import android.view.View;

import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initViews();
        initEvents();
        initDates();

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initDates();

}
