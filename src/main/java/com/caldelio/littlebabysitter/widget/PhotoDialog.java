/*
 * Shows a bottom dialog with take photo, choose from album and cancel. The first two choices pass
 * a mode number to the owning MyFragment through dealPhoto (1 for taking a photo, 2 for the
 * album). Every choice closes the dialog.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.ui.home.MyFragment;
import com.caldelio.littlebabysitter.utils.ToastUtil;

public class PhotoDialog extends Dialog implements View.OnClickListener {


    private MyFragment mMyFragment;

    public PhotoDialog(Context context,int themeResId, MyFragment fragment){
        super(context,themeResId);
        mMyFragment = fragment;
        initView();
    }

    private void initView(){
        setContentView(R.layout.pop_window_photo);
        findViewById(R.id.pop_window_take_photo).setOnClickListener(this);
        findViewById(R.id.pop_window_select_from_photos).setOnClickListener(this);
        findViewById(R.id.pop_window_cancel).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToastUtil.e("----AddressDialog---onCreate");
        super.onCreate(savedInstanceState);

        // The window gravity is set once the dialog is created, so the sheet sits at the bottom of
        // the screen.
        getWindow().setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The fragment's dealPhoto is called before dismiss, and what modes 1 and 2 then do is
            // decided there.
            case R.id.pop_window_take_photo:
                //拍照
                mMyFragment.dealPhoto(1);
                dismiss();
                break;
            case R.id.pop_window_select_from_photos:
                mMyFragment.dealPhoto(2);
                dismiss();
                //从相册选择
                break;
            case R.id.pop_window_cancel:
                dismiss();
                //取消
                break;
        }
    }
}
