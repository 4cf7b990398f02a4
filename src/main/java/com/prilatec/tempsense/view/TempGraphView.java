/*
 * Draws a temperature line chart on a grid of five-minute slots, with y labels from lowY to highY
 * and time labels at half-hour or whole-hour boundaries. setSetting or setY must run before the
 * first draw, because they build yLines; setCurrentData then fixes startTime, the slot count and
 * the first and last reading slots. onDraw first draws the axes and a gradient band over the data
 * span. drawPoint then connects the readings and paints the area between each segment and the top
 * edge in the background colour, so the gradient stays visible only under the curve. Warn lines
 * are drawn last, and type selects the mode: type 0 shows warn lines and red points, type 1 uses
 * gray, and type 2 labels whole hours.
 */
package com.prilatec.tempsense.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.Config;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.utils.TempUtils;
import com.prilatec.tempsense.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 温度折线图 view
 */
public class TempGraphView extends View {
    private Paint paintNormalLine, paintNormalBack, paintLine, paintWarnLine;
    private List<TempInfo> currentData = new ArrayList<>();
    /**
     * Number of five-minute slots across the x axis; getSpaceWidth divides the plot width by it.
     */
    private int countPoint = 0;
    private final int margin = 10;
    private long startTime;
    /**
     * Slot indexes of the first and last reading, counted from startTime.
     */
    private int data_startX_position = 0, data_endX_position = 0;
    private boolean tempInt = true;
    private List<String> yLines;
    private float pedding = 1;//刻度间隔
    private float highY, lowY;//温度最高 最低值
    /**
     * lowY and highY are still 0 when these fields are initialised, so both warn values start at 0
     * until setWarnValue runs.
     */
    private float warnHighTempValue = highY, warnLowTempValue = lowY;
    /**
     * Vertical shift of the scale, in degrees for Celsius; Fahrenheit shifts twice as far.
     */
    private int slideY = 0;
    /**
     * Records whether the previous point was in range; the state carries across drawPoint calls
     * and across draws.
     */
    boolean circle = true;
    private Paint circlePaint;
    private int type;

    private int width, height;
    private Context mContext;

    public TempGraphView(Context context) {
        this(context, null);
    }

    public TempGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
    }

    /**
     * 刻度高度
     */
    public float getLineHeight() {
        // yLines is null until setSetting or setY runs, so one of them must run before the first
        // measure or draw. The drawing height is split evenly per label, one label every pedding
        // degrees.
        return getStartY() / yLines.size();
    }

    /**
     * 原点Y轴坐标
     */
    private float getStartY() {
        // Leaves room at the bottom for one line of time labels plus the margin.
        return height - getFontHeight() - margin;
    }

    /**
     * 字体高度
     */
    public float getFontHeight() {
        Paint.FontMetrics fm = paintLine.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 根据温度 计算温度点 Y轴坐标
     */
    private float getYPosition(double tem) {
        // With lowY 35, a label every degree and a line height of 20 px, a temperature of 37 sits
        // 40 px above the origin.
        return getStartY() - ((float) tem - lowY) / pedding * getLineHeight();
    }

    /**
     * 原点X轴坐标
     */
    public float getStartX() {
        // The origin sits one label width from the left, measured on highY printed as a float (for
        // example "42.0"), so the y labels fit to its left.
        return paintLine.measureText(String.valueOf(highY));
    }

    /**
     * 点与点之间的距离
     */
    public float getSpaceWidth() {
        // Example: width 1000, start x 40, margin 10 and 288 slots (one day) give 950 / 288, about
        // 3.3 px per slot.
        return (width - getStartX() - margin) / countPoint;
    }

    /**
     * 根据实际温度数据 计算温度点 X轴坐标
     */
    private float getXPosition(int position) {
        return getStartX() + position * getSpaceWidth();
    }

    public int getDataPosition() {
        return data_startX_position;
    }

    /**
     * set warn temperature value
     */
    public void setWarnValue(float warnValue, float lowTemp) {
        warnHighTempValue = warnValue;
        warnLowTempValue = lowTemp;
    }

    /**
     * @param tempInt true 表示的摄氏度温度 false 华氏度温度
     */
    public void setSetting(boolean tempInt, int type) {
        this.tempInt = tempInt;
        this.type = type;
        // A Fahrenheit degree is smaller, so the same slide moves the range two units.
        int sy = slideY * (tempInt ? 1 : 2);
        highY = (tempInt ? Config.HIGH_TEMP_DEFAULT : Config.HIGH_TEMP_DEFAULT_F) + sy;
        lowY = (tempInt ? Config.LOW_TEMP_DEFAULT : Config.LOW_TEMP_DEFAULT_F) + sy;
        yLines = new ArrayList<>();
        // setSetting always resets the step to 1 and lists every whole degree; for example, 35 to
        // 42 gives 8 labels.
        pedding = 1;
        for (int i = (int) lowY; i <= (int) highY; i++) {
            yLines.add(String.valueOf(i));
        }
    }

    /***
     * @param slideY 上下滑动Y 的值
     * @param pedding 刻度间隔
     *
     */
    public void setY(int slideY, float pedding) {
        this.slideY = slideY;
        this.pedding = pedding;
        highY = (tempInt ? Config.HIGH_TEMP_DEFAULT : Config.HIGH_TEMP_DEFAULT_F) + slideY * (tempInt ? 1 : 2);
        lowY = (tempInt ? Config.LOW_TEMP_DEFAULT : Config.LOW_TEMP_DEFAULT_F) + slideY * (tempInt ? 1 : 2);
        yLines = new ArrayList<>();
        // A fractional step yields labels such as "35", "35.5", "36"; the loop stops at the
        // integer part of highY.
        for (float i = lowY; i <= (int) highY; i += pedding) {
            yLines.add(i == (int) i ? String.valueOf((int) i) : String.valueOf(i));
        }
        // postInvalidate lets the scale be changed from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * 显示某一段时间的温度数据
     *
     * @param sourceData 源数据
     * @param sTime      数据区间 开始时间
     * @param endTime    数据结束时间
     */
    public void setCurrentData(List<TempInfo> sourceData, long sTime, long endTime) {
        this.currentData = sourceData;
        // In type 0 the axis starts one slot early, so a reading taken at sTime falls in slot 1.
        this.startTime = type == 0 ? sTime - 5 * 60 * 1000 : sTime;
        // Example: a 24-hour span is 86,400,000 / 300,000 = 288 slots, and type 0 gets one more
        // because it starts early.
        countPoint = (int) ((endTime - startTime) / (5 * 60 * 1000L));
        if (currentData != null && currentData.size() > 0) {
            // For a null or empty list the previous slot positions are kept.
            data_startX_position = getDataPosition(currentData.get(0));//显示区域开始X轴坐标点
            data_endX_position = getDataPosition(currentData.get(currentData.size() - 1));//显示区域结束X轴坐标点
        }
        postInvalidate();

    }

    private int getDataPosition(TempInfo tempInfo) {
        long sub = tempInfo.getTimestamp() - startTime;
        // The slot index truncates; a reading 12 minutes after startTime lands in slot 2.
        return (int) sub / (5 * 60 * 1000);
    }

    private void initPaint() {
        paintNormalLine = new Paint();
        paintNormalLine.setAntiAlias(true);
        paintNormalLine.setStrokeJoin(Paint.Join.ROUND);
        paintNormalLine.setStrokeCap(Paint.Cap.ROUND);
        paintNormalLine.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        paintNormalLine.setStrokeWidth(4);
        //预警温度线
        paintWarnLine = new Paint();
        paintWarnLine.reset();
        paintWarnLine.setAntiAlias(true);
        paintWarnLine.setStyle(Paint.Style.STROKE);
        paintWarnLine.setColor(ContextCompat.getColor(mContext, R.color.colorRed));
        paintWarnLine.setStrokeWidth(3);
        //柱体样式
        paintNormalBack = new Paint();
        paintNormalBack.setAntiAlias(true);
        paintNormalBack.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        //XY轴样式
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        paintLine.setTextSize(getResources().getDimension(R.dimen.num_textSize_y));
        paintLine.setStrokeWidth(3);
        //顶部实点
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        circlePaint.setStrokeWidth(3);
    }

    /**
     * 画预警温度线
     */
    private void drawWarnSplineLine(Canvas canvas, float warnValue) {
        float warnY = getYPosition(warnValue);
        // The warn line is skipped when its y would fall above the top margin, that is, when the
        // value is above the visible range.
        if (warnY >= 10) {
            // Dashes are 5 px long with 4 px gaps.
            PathEffect effects = new DashPathEffect(new float[]{5, 4}, 1);
            paintWarnLine.setPathEffect(effects);
            Path path = new Path();
            path.moveTo(getStartX(), warnY);
            path.lineTo(width - margin, warnY);
            canvas.drawPath(path, paintWarnLine);
        }
    }

    /**
     * 是否 达到预警温度
     */
    public boolean getTemperatureLevel(double value) {
        // Only the high threshold decides the red colouring.
        return value >= warnHighTempValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is captured here, so the geometry getters return values based on zero before
        // the first draw.
        width = getWidth();
        height = getHeight();
        // Order matters: the gradient band is drawn first, the data then masks the band above the
        // curve, and the warn lines go on top.
        drawXY(canvas);
        if (currentData != null && currentData.size() != 0) {
            drawPoint(canvas);
        }
        if (type == 0) {
            drawWarnSplineLine(canvas, warnHighTempValue);
            // The low line is drawn only when it lies above the bottom of the scale. The colour is
            // switched to green and back, so the next draw's high line stays red.
            if (warnLowTempValue > lowY) {
                paintWarnLine.setColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                drawWarnSplineLine(canvas, warnLowTempValue);
                paintWarnLine.setColor(ContextCompat.getColor(mContext, R.color.colorRed));
            }
        }
    }

    /**
     * 开始绘制
     */
    private void drawPoint(Canvas canvas) {
        long lasttime = 0;
        PointF startPoint;
        boolean status;
        int xposition = data_startX_position;
        // The first segment rises from the x axis at the first slot (slot 0 in type 0).
        float x = getXPosition(type == 0 ? 0 : data_startX_position);
        float y = getStartY();
        startPoint = new PointF(x, y);
        for (int i = 0; i < currentData.size(); i++) {
            double mTemp = currentData.get(i).getTemp0();
            long time = currentData.get(i).getTimestamp();
            status = true;
            if (!tempInt) {
                mTemp = TempUtils.convertC2F(mTemp);
            }
            // Values are clamped into the scale. Points at or below lowY are marked out of range;
            // points at the top keep status true.
            if (mTemp <= lowY) {
                status = false;
                mTemp = lowY;
            } else if (mTemp >= highY) {
                mTemp = highY;
            }
            if (lasttime > 0) {
                // between is the number of empty slots since the last kept reading. With readings
                // 15 minutes apart, judgeTime gives 3 and between is 2, so two filler points are
                // drawn at lowY. Readings 5 minutes apart give 0, so the next slot follows
                // directly. Readings under 5 minutes apart give -1, so the reading is skipped and
                // lasttime keeps the earlier time.
                int between = judgeTime(lasttime, time);
                between--;
                if (between > 0) {
                    for (int j = 0; j < between; j++) {
                        x = getXPosition(xposition + j);
                        y = getYPosition(lowY);
                        startPoint = drawPoint(canvas, startPoint, x, y, false, false);
                    }
                    xposition += between;
                } else if (between >= 0) {
                    xposition += between;
                } else {
                    continue;
                }
            }
            lasttime = time;
            x = getXPosition(xposition);
            xposition++;
            y = getYPosition(mTemp);
            startPoint = drawPoint(canvas, startPoint, x, y, status, getTemperatureLevel(mTemp));
        }
        // Marks the last plotted point with a dot.
        canvas.drawCircle(x, y, 2, paintNormalLine);
    }

    //时间间隔
    private int judgeTime(long time, long time1) {
        // Counts whole five-minute slots between the two times, truncating.
        return (int) ((time1 - time) / (5 * 60 * 1000));
    }

    //开始绘制点
    @NonNull
    private PointF drawPoint(Canvas canvas, PointF startPoint, float x, float y, boolean status, boolean warn) {
        if (startPoint != null) {
            Path path2 = new Path();
            path2.reset();
            // This closed path covers the area from the segment (2 px above it, since margin / 5
            // is integer 2) up to the top edge. It is filled in the background colour to hide the
            // gradient band there.
            path2.moveTo(startPoint.x, startPoint.y - margin / 5);
            path2.lineTo(startPoint.x, margin);
            path2.lineTo(x + 1, margin);
            path2.lineTo(x + 1, y - margin / 5);
            path2.close();
            // The segment is drawn when either of its endpoints is in range.
            if (status || circle) {
                canvas.drawLine(startPoint.x, startPoint.y, x + 1, y, circlePaint);
            }
            int colorBot = R.color.colorBg;
            if (this.type == 1) {
                colorBot = R.color.colorGray;
            }
            // Both gradient colours are the same, so the fill is solid.
            Shader mShader = new LinearGradient(startPoint.x, startPoint.y - margin / 5, startPoint.x, margin,
                    ContextCompat.getColor(mContext, colorBot), ContextCompat.getColor(mContext, colorBot), Shader.TileMode.MIRROR);
            paintNormalBack.setShader(mShader);
            canvas.drawPath(path2, paintNormalBack);
            if (circle) {
                // The dot for the start point is drawn only if that point was in range.
                canvas.drawCircle(startPoint.x, startPoint.y, 2, paintNormalLine);
            }
            // The colour set here is used for the next dot, which marks this point, so a dot turns
            // red when its own reading reaches the warn value.
            if (this.type == 0) {
                int colorLine = R.color.colorPrimary;
                if (warn) {
                    colorLine = R.color.colorRed;
                }
                paintNormalLine.setColor(ContextCompat.getColor(mContext, colorLine));
            }
        }
        // Stores this point's range status for the next segment and its dot.
        circle = status;

        PointF pointF = new PointF();
        pointF.set(x, y);
        return pointF;
    }

    /**
     * 画坐标系XY轴
     */
    private void drawXY(Canvas canvas) {
        float startX = getStartX();
        float startY = getStartY();
        int endY = margin;
        int endX = width - margin;
        if (this.type == 1) {
            // In type 1 the axes and labels are drawn in gray.
            paintLine.setColor(ContextCompat.getColor(mContext, R.color.colorGrayTwo));
        }
        canvas.drawLine(startX, startY, startX, endY, paintLine);//画Y轴
        canvas.drawLine(startX, startY, endX, startY, paintLine);//画X轴
        for (String value : yLines) {
            float y = getYPosition(Double.parseDouble(value));
            // Labels end 5 px left of the y axis, with their baseline at the value's height.
            canvas.drawText(value, startX - paintLine.measureText(value) - margin / 2, y, paintLine);
        }
        if (currentData != null && currentData.size() > 0) {
            // The band runs from the first slot (slot 0 in type 0, otherwise the first reading's
            // slot) to the last reading's slot, clipped at the right edge.
            int xposition = type == 0 ? 0 : data_startX_position;
            float startX_fill = getXPosition(xposition);
            float endX_fill = getXPosition(data_endX_position);
            if (endX_fill > endX) endX_fill = endX;
            Path path = new Path();
            path.reset();
            path.moveTo(startX_fill, startY - margin / 5);
            path.lineTo(startX_fill, endY);
            path.lineTo(endX_fill - 1, endY);
            path.lineTo(endX_fill - 1, startY - margin / 5);
            path.close();
            // The vertical gradient runs from colorPrimary at the top to colorPrimaryFF at the
            // axis.
            Shader shader = new LinearGradient(startX_fill, endY, startX_fill, startY - margin / 5,
                    ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimaryFF), Shader.TileMode.MIRROR);
            paintNormalBack.setShader(shader);
            canvas.drawPath(path, paintNormalBack);
        }

        long time = startTime;
        float position = 0;
        // Walks every slot and labels only those whose time falls on a boundary.
        for (int i = 0; i < countPoint; i++) {
            long pos = judgeTime(time);
            if (pos == 0) {
                float x = getXPosition(i);
                String text = TimeUtils.longToString(time, type == 2 ? "HH" : "HH:mm");
                float textWidth = paintLine.measureText(text);
                // A label is placed only if it starts at least one and a half text widths after
                // the previous label's start. It is offset left by a quarter of its width, and it
                // is drawn only if it ends before the right edge.
                if (position == 0 || (x - position - textWidth) >= textWidth / 2) {
                    position = x - textWidth / 4;
                    if (x + textWidth < endX) canvas.drawText(text, position, height - margin, paintLine);
                }
            }
            time += (5 * 60 * 1000);
        }
    }

    /**
     * 是否是整点时间
     */
    public long judgeTime(long date) {
        // Boundaries are counted in local time, so the device's zone offset is added first. Type 2
        // uses whole hours; other types use half hours.
        date += TimeZone.getDefault().getOffset(date);
        // Returns zero exactly on a boundary.
        if (this.type == 2) {
            return date % 3600000L;
        }
        return date % 1800000L;
    }
}
