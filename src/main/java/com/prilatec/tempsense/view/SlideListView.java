package com.prilatec.tempsense.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可侧滑的ListView: in MOD_RIGHT a left swipe on a row scrolls that row to show its buttons.
 * A row's layout is a horizontal ViewGroup whose first child fills the row and whose last child,
 * the buttons, has a fixed width and so lies beyond the right edge until the row is slid.
 * Header and footer rows do not slide. A touch anywhere but on the slid row's buttons slides it
 * back.
 */
public class SlideListView extends ListView {
    /**
     * 右侧按钮, shown by a left swipe.
     */
    public static final int MOD_RIGHT = 2;

    private final int mTouchSlop;
    private int mMode = 0;              //0: 不能侧滑
    private float mDownX;
    private float mDownY;
    private int mStartScrollX;
    private ViewGroup mTouchedRow;      //按下的行
    private ViewGroup mSlidedRow;       //已滑开的行
    private boolean mDragging = false;
    private boolean mSwallowing = false; //滑回时吞掉这次手势

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void initSlideMode(int mode) {
        mMode = mode;
    }

    public boolean isSlided() {
        return mSlidedRow != null;
    }

    public void slideBack() {
        if (mSlidedRow != null) {
            mSlidedRow.scrollTo(0, 0);
            mSlidedRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mSwallowing = false;
                mTouchedRow = findSlideRow((int) ev.getX(), (int) ev.getY());
                if (mSlidedRow != null && (mTouchedRow != mSlidedRow
                        || ev.getX() < mSlidedRow.getWidth() - getButtonsWidth(mSlidedRow))) {
                    slideBack();
                    mSwallowing = true;
                    return true;
                }
                mStartScrollX = mTouchedRow != null ? mTouchedRow.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwipe(ev)) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwallowing) {
            return true;
        }
        if (!mDragging) {
            // 没有子控件接收按下时，后面的事件不经过onInterceptTouchEvent，直接到这里
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
                mDragging = true;
                cancelListTouch(ev);
            } else {
                return super.onTouchEvent(ev);
            }
        }
        int buttonsWidth = getButtonsWidth(mTouchedRow);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = (int) (mStartScrollX - (ev.getX() - mDownX));
                mTouchedRow.scrollTo(Math.max(0, Math.min(buttonsWidth, scrollX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mTouchedRow.getScrollX() > buttonsWidth / 2) {
                    mTouchedRow.scrollTo(buttonsWidth, 0);
                    mSlidedRow = mTouchedRow;
                } else {
                    mTouchedRow.scrollTo(0, 0);
                    mSlidedRow = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        return mMode == MOD_RIGHT && mTouchedRow != null
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    /**
     * Ends the list's own handling of the gesture (pressed row, pending click) once it becomes a
     * swipe.
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * The row under the point if it can slide: an adapter row (not a header or footer) with at
     * least two children.
     */
    private ViewGroup findSlideRow(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return (ViewGroup) row;
        }
        return null;
    }

    private static int getButtonsWidth(ViewGroup row) {
        return row.getChildAt(row.getChildCount() - 1).getWidth();
    }
}
