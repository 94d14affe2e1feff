/*
 * A compound view that wraps an EditText with a clear icon. Tapping the icon empties the text, and
 * after every edit a watcher shows the icon when text is present, hides it when the field is empty
 * and tells an optional listener which case applies. Callers set up the field itself through
 * getEditText.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.caldelio.littlebabysitter.R;

public class EditTextWithClear extends RelativeLayout {
    private View mClear_iv;
    private EditText mText_et;
    private OnTextInputListener mOnTextInputListener;

    public EditTextWithClear(Context context) {
        super(context);
        initView(context);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(final Context context) {
        inflate(context, R.layout.widget_edit_text_with_clear, this);
        mClear_iv = findViewById(R.id.widget_edit_text_with_clear_iv);
        mText_et = findViewById(R.id.widget_edit_text_with_clear_et);

        mClear_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires afterTextChanged, so the icon hides and noInput is
                // reported without extra code here.
                mText_et.setText("");
            }
        });

        mText_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, so hadInput repeats for each keystroke while the text is
                // non-empty, not only when the text first appears.
                if (mText_et.getEditableText().length() >= 1) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    if (null != mOnTextInputListener) {
                        mOnTextInputListener.hadInput();
                    }
                } else {
                    // GONE rather than INVISIBLE, so the icon takes no space while the field is
                    // empty.
                    mClear_iv.setVisibility(View.GONE);
                    if (null != mOnTextInputListener) {
                        mOnTextInputListener.noInput();
                    }
                }
            }
        });
    }

    public EditText getEditText() {
        return mText_et;
    }


    public interface OnTextInputListener {

        void hadInput();

        void noInput();
    }

    /**
     * Passing null stops the callbacks, while the icon keeps toggling.
     */
    public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        this.mOnTextInputListener = onTextInputListener;
    }

    public void setHint(String text) {
        mText_et.setHint(text);
    }
}
