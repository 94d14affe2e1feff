/*
 * Base for fragments: onCreateView inflates getLayoutId into root. Once the host activity is
 * created, the fragment runs initViews, initEvents and initDates in that order, so subclasses can
 * look up views through root.
 */
package com.caldelio.littlebabysitter.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initDates();

    protected abstract void initEvents();

    protected View root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(getLayoutId(), null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        initDates();
    }



}
