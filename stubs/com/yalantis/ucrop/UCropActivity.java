// Stand-in for UCropActivity of the yalantis uCrop library (the only served build needs the old
// support library, whose resources clash with androidx): a crop screen built in code. It shows the
// chosen image, turns it by 90 degrees when the options allow rotating, and on "确定" writes it as a
// JPEG, scaled down to fit the maximum result size, to the output uri and answers RESULT_OK.
// A failure answers UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = SCALE | ROTATE;

    private Uri mOutputUri;
    private int mMaxWidth;
    private int mMaxHeight;
    private Bitmap mBitmap;
    private int mDegrees;
    private ImageView mImage_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mOutputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        mMaxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
        mMaxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            StatusBarCompat.setStatusBarColor(this, intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        }
        try {
            mBitmap = decode((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        setContentView(buildViews(intent));
    }

    private View buildViews(Intent intent) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(UCrop.EXTRA_TOOLBAR_COLOR, Color.BLACK));
        TextView cancel = newBarText("取消", padding);
        TextView title = newBarText("裁剪图片", padding);
        title.setGravity(Gravity.CENTER);
        TextView sure = newBarText("确定", padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        layout.addView(bar);

        mImage_iv = new ImageView(this);
        mImage_iv.setBackgroundColor(Color.BLACK);
        mImage_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage_iv.setImageBitmap(mBitmap);
        layout.addView(mImage_iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Only the rotate bit of the gestures has an effect here; SCALE, and the scale part of
        // ALL, change nothing. In the library they allow pinch zoom.
        if (allowsRotate(intent.getIntArrayExtra(UCrop.EXTRA_ALLOWED_GESTURES))) {
            TextView rotate = newBarText("旋转", padding);
            rotate.setGravity(Gravity.CENTER);
            rotate.setTextColor(intent.getIntExtra(UCrop.EXTRA_ACTIVE_WIDGET_COLOR, Color.WHITE));
            rotate.setBackgroundColor(Color.BLACK);
            rotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning goes only in 90-degree steps here. The library's crop screen also
                    // turns the image freely with a rotate wheel.
                    mDegrees = (mDegrees + 90) % 360;
                    mImage_iv.setRotation(mDegrees);
                }
            });
            layout.addView(rotate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        return layout;
    }

    private TextView newBarText(String text, int padding) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private static boolean allowsRotate(int[] gestures) {
        if (gestures != null) {
            for (int gesture : gestures) {
                if ((gesture & ROTATE) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the image, sampled down by powers of two while it stays at least twice the maximum size.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (mMaxWidth > 0 && mMaxHeight > 0
                && options.outWidth / (options.inSampleSize * 2) >= mMaxWidth
                && options.outHeight / (options.inSampleSize * 2) >= mMaxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("无法读取图片 " + uri);
        }
        return bitmap;
    }

    /**
     * The whole image is written, only turned and scaled. The library's crop screen lets the user
     * move and resize a crop frame and saves only the area inside it.
     */
    private void saveCrop() {
        Bitmap result = mBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        int width = mDegrees % 180 == 0 ? result.getWidth() : result.getHeight();
        int height = mDegrees % 180 == 0 ? result.getHeight() : result.getWidth();
        if (mMaxWidth > 0 && mMaxHeight > 0 && (width > mMaxWidth || height > mMaxHeight)) {
            float scale = Math.min((float) mMaxWidth / width, (float) mMaxHeight / height);
            matrix.postScale(scale, scale);
        }
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        try (OutputStream out = openOutput()) {
            if (out == null || !result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("无法保存图片 " + mOutputUri);
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // Only the output uri is returned here. The library's result also carries the crop aspect
        // ratio and the result's width, height and offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, mOutputUri));
        finish();
    }

    private OutputStream openOutput() throws IOException {
        // A file uri (PhotoUtil's cache file) is written directly.
        if ("file".equals(mOutputUri.getScheme())) {
            return new FileOutputStream(mOutputUri.getPath());
        }
        return getContentResolver().openOutputStream(mOutputUri);
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
