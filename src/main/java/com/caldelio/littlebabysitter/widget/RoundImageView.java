/*
 * Draws the ImageView's drawable clipped to a circle. onDraw turns the drawable into a bitmap and
 * scales it so its shorter side spans the circle's diameter. It centres the bitmap through a
 * BitmapShader matrix and paints a single circle with it. super.onDraw is not called, so the
 * circle is the only content drawn.
 */
package com.caldelio.littlebabysitter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片 (the user's head image): draws its image scaled to fill a circle centred in the view.
 */

public class RoundImageView extends ImageView {

    /**
     * Reused on every draw rather than created anew, and anti-aliasing smooths the circle's edge.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null when there is no drawable, or when a drawable without size is drawn before layout.
        Bitmap bitmap = getBitmap(getDrawable());
        // setImageBitmap may be given null, and then there is nothing to draw.
        if (bitmap == null) {
            return;
        }
        // Content area inside the padding. For a 100x80 view with 10 padding on each side, the
        // area is 80x60, the radius is 30 and the centre is (50, 40).
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;

        // Scale the image so its shorter side covers the circle, centred on it.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 200x100 bitmap and a radius of 30, scale = 60/100 = 0.6, which gives 120x60. The
        // translation is (50-60, 40-30) = (-10, 10), so the image spans x -10..110 and y 10..70
        // and covers the circle at x 20..80, y 10..70.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        // CLAMP repeats edge pixels beyond the bitmap, but the scaling above already covers the
        // whole circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colours, are rendered at the view's size.
        // For these, a new bitmap is created on each draw.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
