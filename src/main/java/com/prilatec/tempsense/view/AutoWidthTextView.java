/*
 * Refits the pixel text size on every text change and every width change. Each refit starts from
 * the layout's size and steps down one pixel at a time, measuring with a copy of the paint, until
 * the text fits the width less padding or the 8sp floor is reached. setColorAndText picks warning
 * red or the layout's colours, then sets the text, which triggers the refit.
 */
package com.prilatec.tempsense.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.prilatec.tempsense.R;

/**
 * 自动缩小字号的TextView: one line of text, shrunk until it fits the view's width, shown red
 * while a warning is on and in the layout's colour otherwise.
 */
public class AutoWidthTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private Paint mTestPaint;
    private float mMaxTextSize;     //布局里的字号
    private float mMinTextSize;
    private ColorStateList mNormalColors;   //布局里的颜色

    public AutoWidthTextView(Context context) {
        this(context, null);
    }

    public AutoWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTestPaint = new Paint(getPaint());
        // Read once, before any refit shrinks the view, so each refit starts from the layout's
        // size and text can grow back when there is room.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        mNormalColors = getTextColors();
    }

    public void setColorAndText(boolean warn, String text) {
        if (warn) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        } else {
            setTextColor(mNormalColors);
        }
        setText(text);
    }

    public void setColorAndText(boolean warn, int resId) {
        setColorAndText(warn, getContext().getString(resId));
    }

    private void refitText(String text, int viewWidth) {
        // 父类构造时也会setText，那时字段还没初始化
        if (mTestPaint == null || viewWidth <= 0) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        // Example: from 40px, a text too wide at 40 and 39 but fitting at 38 ends at 38px; at the
        // floor the loop stops whatever the width.
        while (size > mMinTextSize && mTestPaint.measureText(text) > availableWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before the first layout, so this refit is skipped then and onSizeChanged
        // does it once the width is known.
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height-only change leaves the fit as it was.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
