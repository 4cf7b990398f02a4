/*
 * Lays a crop frame over a zoomable image so that the user can pick part of a picture to keep. The
 * constructor stacks the image view and the border view at full size, works out a circle radius
 * from the screen width, and hands the same radius and padding to both views so that they agree on
 * the crop area. clip() then returns the cropped bitmap from the image view.
 */
package com.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;
    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The border view is added second, so it draws on top of the image and stays visible while
        // the image is moved.
        this.addView(mZoomImageView, lp);
        this.addView(mClipImageView, lp);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        manager.getDefaultDisplay().getSize(outSize);
        // The radius is three eighths of the screen width, so the crop circle spans three quarters
        // of it; on a 1080 px wide screen the radius is 1080 × 3 / 8 = 405 px.
        int mRadius = 3 * outSize.x / 8;
        // Converts the 20 dp padding to pixels, e.g. 60 px on a display with density 3.
        mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding,
                getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding();
        mZoomImageView.setmRadius(mRadius);
        mClipImageView.setmRadius(mRadius);
    }

    public void setHorizontalPadding(int mHorizontalPadding)
    {
        this.mHorizontalPadding = mHorizontalPadding;
    }

    /**
     * 裁切图片
     */
    public Bitmap clip()
    {
        return mZoomImageView.onClip();
    }

    /**
     * 完成后设置的bitmap
     *
     */
    public void setBitmap(Bitmap bitmap) {
       mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * 完成切割后设置不可见
     */
    public void setClipImageViewVisible() {
        mClipImageView.setVisibility(INVISIBLE);
    }
}
