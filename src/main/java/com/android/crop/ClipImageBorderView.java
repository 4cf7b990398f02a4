/*
 * Draws the crop overlay above the picture: a translucent black fill over everything outside a
 * centered circle, then a white ring on that circle. The radius comes from setmRadius but is
 * capped so the circle keeps mHorizontalPadding from the left and right edges.
 * ClipZoomImageView.getClipRect uses the same formula, so the ring outlines the square that onClip
 * cuts out.
 */
package com.android.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

/**
 * The crop frame over the picture: draws the circle and dims what lies outside it.
 */
public class ClipImageBorderView extends View {

    private static final int HORIZONTAL_PADDING_DP = 20;
    private static final int DIM_COLOR = 0x99000000; //圆外半透明黑

    private int mHorizontalPadding = HORIZONTAL_PADDING_DP; //左右最小边距
    private int mRadius; //裁切圆半径
    private final int mBorderWidth; //圆边线宽
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ClipImageBorderView(Context context) {
        super(context);
        // This is 1 dp in pixels, truncated by the int cast. At a density of 2.625 it gives 2 px.
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
    }

    /**
     * 左右最小边距 20dp 转成像素，与 ClipZoomImageView 的一致
     */
    public void setHorizontalPadding() {
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
    }

    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division runs before the subtraction. Example: width 1080, padding 55 and
        // mRadius 600 give r = min(600, 540 - 55) = 485.
        float r = Math.min(mRadius, getWidth() / 2 - mHorizontalPadding);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 圆外变暗
        mPath.reset();
        mPath.addCircle(cx, cy, r, Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the circle, so one drawPath dims the whole view
        // except the crop area.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DIM_COLOR);
        canvas.drawPath(mPath, mPaint);
        // 圆边
        mPaint.setStyle(Paint.Style.STROKE);
        // Both draws share one Paint, so style, width and color are set again here; otherwise the
        // ring would take the dim fill color.
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, mPaint);
    }
}
