/*
 * Holds the picture behind the crop circle and moves it through a single Matrix. fitImage sets a
 * centered scale at which the picture just covers the clip square. onTouchEvent pans by the moving
 * centroid of all fingers and also feeds the ScaleGestureDetector, whose onScale zooms between
 * that scale and MAX_ZOOM times it. After every pan or zoom, checkBounds shifts the picture back
 * so no picture edge stays inside the clip square. onClip redraws the drawable through the same
 * matrix into a bitmap the size of that square.
 */
package com.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the crop circle: the user zooms it with two fingers and drags it, and it
 * always covers the circle. onClip() returns the square around the circle.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /** At most 4 times the scale at which the picture just covers the circle. */
    private static final float MAX_ZOOM = 4.0f;

    private int mHorizontalPadding; //左右最小边距
    private int mRadius; //裁切圆半径
    /**
     * Set by fitImage to the scale at which the picture just covers the clip square; it is the
     * lower bound for onScale.
     */
    private float mMinScale = 1.0f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        // With the MATRIX scale type the view draws through setImageMatrix, and every transform in
        // this class relies on that.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
    }

    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fitImage needs both a drawable and a nonzero size, so it runs from setImageBitmap and
        // from onSizeChanged; whichever call comes second does the fit.
        fitImage();
    }

    /**
     * 裁切区域：圆外接的正方形，居中；圆离左右两边至少留 mHorizontalPadding
     */
    private RectF getClipRect() {
        float r = Math.min(mRadius, getWidth() / 2 - mHorizontalPadding);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    /**
     * 图片短边刚好盖满裁切圆，居中
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF clip = getClipRect();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Taking the larger ratio makes the picture cover the square on both axes. Example: a
        // 970×970 clip and a 1000×500 picture give max(0.97, 1.94) = 1.94, so the 500 side spans
        // 970 and the width grows to 1940.
        mMinScale = Math.max(clip.width() / dw, clip.height() / dh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Moves the scaled picture so its center sits on the clip center, overflowing equally on
        // both sides.
        mMatrix.postTranslate(clip.centerX() - dw * mMinScale / 2, clip.centerY() - dh * mMinScale / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * 移回图片，使其仍盖满裁切区域
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        RectF clip = getClipRect();
        float dx = 0;
        float dy = 0;
        // The picture's mapped bounds are compared with the clip square one axis at a time. If the
        // left edge sits inside the square, the picture is shifted left by the gap; otherwise any
        // gap on the right is closed.
        if (rect.left > clip.left) {
            dx = clip.left - rect.left;
        } else if (rect.right < clip.right) {
            dx = clip.right - rect.right;
        }
        if (rect.top > clip.top) {
            dy = clip.top - rect.top;
        } else if (rect.bottom < clip.bottom) {
            dy = clip.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        // 拖动点取所有手指的中心；手指数变化时重新起算
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Adding or lifting a finger makes the centroid jump. Resetting the last point here keeps
        // that jump from being applied as a pan.
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                checkBounds();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count makes the first event of the next gesture set a fresh start
                // point.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // MSCALE_X stands for the whole scale, because only equal x and y scales are ever applied.
        float scale = values[Matrix.MSCALE_X];
        float factor = detector.getScaleFactor();
        // The factor is clamped so the result lands exactly on a bound. Example: mMinScale 1.94,
        // scale 7.0 and factor 1.2 would give 8.4, which is more than 7.76, so the factor becomes
        // 7.76 / 7.0 ≈ 1.109.
        if (scale * factor < mMinScale) {
            factor = mMinScale / scale;
        } else if (scale * factor > mMinScale * MAX_ZOOM) {
            factor = mMinScale * MAX_ZOOM / scale;
        }
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBounds();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * 裁切图片：圆外接的正方形，按屏幕上看到的样子
     */
    public Bitmap onClip() {
        RectF clip = getClipRect();
        Bitmap bitmap = Bitmap.createBitmap((int) clip.width(), (int) clip.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the clip's top-left corner and then applying the view matrix places the
        // on-screen pixels of the square at the bitmap's origin. The bitmap size is the clip size
        // truncated to int.
        canvas.translate(-clip.left, -clip.top);
        canvas.concat(mMatrix);
        getDrawable().draw(canvas);
        return bitmap;
    }
}
