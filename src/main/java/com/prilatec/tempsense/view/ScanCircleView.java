/*
 * Draws a circular scan-progress ring. startScan starts a daemon timer that adds maxCount / period
 * to currentCount on each tick, and setCurrentCount clamps that value and posts a redraw. onDraw
 * turns currentCount / maxCount into an arc, a sweep gradient and a dot at the arc's end. stopScan
 * and reset put the count back to half of maxCount, and only stopScan also cancels the timer;
 * detaching from the window calls it. A touch down records whether it falls inside the last drawn
 * ring bounds, which isScanClick reports.
 */
package com.prilatec.tempsense.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prilatec.tempsense.R;

import java.util.Timer;
import java.util.TimerTask;

public class ScanCircleView extends View {

    /**
     * Index 0 is used only when colorStatus is off; with it on, the gradient takes entries from
     * index 1 up to the band number, at most index 10.
     */
    private static final int[] SECTION_COLORS = new int[]{
            Color.parseColor("#ff4bd0e3"), Color.parseColor("#00a78c"),
            Color.parseColor("#86b5d1"), Color.parseColor("#bdd84d"),
            Color.parseColor("#ffdf5e"), Color.parseColor("#88f88a71"),
            Color.parseColor("#f88a71"), Color.parseColor("#f88a71"),
            Color.parseColor("#ed3431"), Color.parseColor("#ed3431"),
            Color.parseColor("#00a78c")};
    private int mHeight;
    private int mWidth;
    private float bgRectWidth;
    private Paint mPaint;
    private Paint mTextPaint;
    private float maxCount = 20;// 最大进度
    /**
     * Starting at half of maxCount, the idle ring shows a half circle.
     */
    private double currentCount = maxCount / 2;//当前进度
    private boolean isScan = false;//判读是否进行扫描

    private RectF mCircle;//当前控件的圆形区域

    private boolean scanClick = false;
    private boolean colorStatus = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Context mContext;
    private int period;

    public ScanCircleView(Context context) {
        this(context, null);
    }

    public ScanCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        manager.getDefaultDisplay().getSize(outSize);
        // Radius of the ring; the drawn bounds are a square twice this wide.
        bgRectWidth = getResources().getDimension(R.dimen.scan_radius);
    }

    private void initTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                if (isScan) {
                    // Each tick adds maxCount / period, so a lap takes about period ticks spaced
                    // period ms apart; with SCAN_PERIOD 10, 50 ticks of 0.4 every 50 ms take about
                    // 2.5 s.
                    setCurrentCount(currentCount += maxCount / period);
                }
            }
        };
        // The true flag makes the timer thread a daemon.
        mTimer = new Timer(true);
    }

    private void init() {
        mPaint = new Paint();
        mTextPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.scan_stroke_width));
        mPaint.setStyle(Paint.Style.STROKE);//画笔样式，画笔的实心
        mPaint.setStrokeCap(Paint.Cap.ROUND);//把线冒画成圆型

        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(3f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.colorWhite));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is centred horizontally and lifted 10 px above the vertical centre; the dot and
        // gradient use the same 10 px offset.
        RectF bgRect = new RectF(mWidth / 2 - bgRectWidth,
                mHeight / 2 - bgRectWidth - 10,
                mWidth / 2 + bgRectWidth,
                mHeight / 2 + bgRectWidth - 10);
        mCircle = bgRect;
        double section = currentCount / maxCount;
        int surround = 0;//判断落在那一片范围内
        // The fraction selects one of ten bands in tenths; for example, 0.35 gives band 4, so the
        // gradient is entries 1 to 4 followed by entry 1 again to close the sweep.
        if (colorStatus) {
            if(section <= 0.1f){
                surround=1;
            }else if(section <= 0.2f){
                surround=2;
            }else if(section <= 0.3f){
                surround=3;
            }else if(section <= 0.4f){
                surround=4;
            }else if(section <= 0.5){
                surround=5;
            }else if(section <= 0.6f){
                surround=6;
            }else if(section <= 0.7f){
                surround=7;
            }else if(section <= 0.8f){
                surround=8;
            }else if(section <= 0.9f){
                surround=9;
            }else if(section <= 1){
                surround=10;
            }
        }
        // A sweep gradient needs at least two colours, so bands 0 and 1 repeat one colour twice.
        int[] colors = new int[surround >= 2 ? surround + 1 : 2];
        if (surround == 0 || surround == 1) {
            colors[0] = SECTION_COLORS[surround];
            colors[1] = SECTION_COLORS[surround];
        } else {
            System.arraycopy(SECTION_COLORS, 1, colors, 0, surround);
            colors[surround] = SECTION_COLORS[1];
        }
        // drawArc starts at 0 degrees and sweeps clockwise, and screen y grows downward, so cos
        // and sin of the same angle land the dot on the arc's end.
        double angle = 2 * Math.PI * section;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        float marginLeft = mWidth / 2;
        float marginTop = mHeight / 2;
        float x = marginLeft + (float) (cos * bgRectWidth);
        float y = marginTop + (float) (sin * bgRectWidth);
        mPaint.setShader(new SweepGradient(mWidth / 2, mHeight / 2 - 10, colors, null));
        canvas.drawArc(bgRect, 0, 360 * (float) section, false, mPaint);
        canvas.drawCircle(x, y - 10, getResources().getDimension(R.dimen.scan_stroke_width) / 4, mTextPaint);
        // A full ring sends the count back to 0, so a running scan starts a new lap on the next
        // tick.
        if (section == 1) {
            currentCount = 0;
        }
    }

    public synchronized void setCurrentCount(double currentCount) {
        // Values passed here end in the range 0.1 to maxCount; startScan and onDraw assign 0
        // directly and skip this clamp.
        if (currentCount <= 0) {
            currentCount = 0.1;
        } else if (currentCount > maxCount) {
            currentCount = maxCount;
        }
        this.currentCount = currentCount;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    public boolean isScan() {
        return isScan;
    }

    public void startScan(int SCAN_PERIOD) {
        currentCount = 0;
        isScan = true;
        // The same product serves as the step divisor and as the tick interval in milliseconds.
        period = SCAN_PERIOD * 5;
        // A cancelled Timer cannot be scheduled again, so any old timer is dropped and initTimer
        // builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        initTimer();
        mTimer.schedule(mTimerTask, 0, SCAN_PERIOD * 5);
    }

    public void stopScan() {
        isScan = false;
        currentCount = maxCount / 2;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        postInvalidate();
    }

    public void setColorStatus(boolean b) {
        colorStatus = b;
    }

    public synchronized void reset() {
        isScan = false;
        currentCount = maxCount / 2;
        colorStatus = false;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A scan left running would keep the timer thread ticking and holding this view.
        stopScan();
        super.onDetachedFromWindow();
    }

    public boolean isScanClick() {
        return scanClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //按下表示ACTION_DOWN
                // mCircle stays null until the first onDraw, so earlier touches leave scanClick
                // unchanged.
                if (mCircle != null)    //是否在大圆中
                    scanClick = mCircle.contains(event.getX(), event.getY());
                break;
        }

        return super.onTouchEvent(event);

    }
}
