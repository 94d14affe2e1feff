package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;

/**
 * 标题栏: a centred title between a left and a right icon. The activities set the title and icons
 * and listen on the two containers, whose ids are R.id.title_bar_left_fl and
 * R.id.title_bar_right_fl. The right icon is empty until an activity sets one.
 */

public class TitleBar extends RelativeLayout {

    private TextView mTitle_tv;
    private View mLeftContain_fl;
    private ImageView mLeft_iv;
    private View mRightContain_fl;
    private ImageView mRight_iv;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_title_bar, this);

        mTitle_tv = findViewById(R.id.title_bar_title_tv);
        mLeftContain_fl = findViewById(R.id.title_bar_left_fl);
        mLeft_iv = findViewById(R.id.title_bar_left_iv);
        mRightContain_fl = findViewById(R.id.title_bar_right_fl);
        mRight_iv = findViewById(R.id.title_bar_right_iv);
    }

    public TextView getTitle() {
        return mTitle_tv;
    }

    public View getLeftContain() {
        return mLeftContain_fl;
    }

    public ImageView getLeftImageView() {
        return mLeft_iv;
    }

    public View getRightContain() {
        return mRightContain_fl;
    }

    public ImageView getRightImageView() {
        return mRight_iv;
    }
}
