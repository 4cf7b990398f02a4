/*
 * Shows one member's stored temperature readings for a time window on a chart, with a draggable
 * marker that reads out the value under it. The window runs from startTime to lastTime and begins
 * as the four hours up to now. Horizontal drags move it, pinches resize it, and the date dialog
 * jumps it to a chosen day. Each change sends message 1 to a "History" handler thread, which
 * queries the database and passes the list back. The main thread then stores the list in
 * currentData, redraws the chart and asks MyHandler to refresh the date label, marker visibility
 * and marker text.
 */
package com.prilatec.tempsense.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnDismissListener;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.TempUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.DateTimePicker;
import com.prilatec.tempsense.view.TempGraphView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史测温数据分析
 */

public class HistoryTempAct extends BaseActivity {

    @BindView(R.id.history_temp_chart_view)
    TempGraphView historyTempView;
    @BindView(R.id.time_history)
    TextView timeHistory;
    @BindView(R.id.temp_refer_hint)
    TextView tempReferHint;
    @BindView(R.id.refer_view)
    LinearLayout referView;
    /**
     * The window is changed on the main thread and on the "History" thread, so both fields are
     * volatile.
     */
    private volatile long startTime;
    private volatile long lastTime;
    /**
     * Raw screen x of the previous marker move, so each move shifts the marker by the distance
     * since the last event.
     */
    int lastRawX;
    private String unit;
    /**
     * True while the current gesture began on the marker; moves then drag the marker instead of
     * scrolling or zooming the chart.
     */
    boolean inRangeOfView;
    private boolean tempInt;
    private Handler childHandler;
    private HandlerThread handlerThread;
    /**
     * X of the last down on the chart; drags are measured from it, and it is not updated on moves.
     */
    private int lastX = 0;
    private DateTimePicker dateTimePicker;
    private String[] displayedValues;

    private Unbinder bind;
    private String mHeader;
    /**
     * Set and read on the main thread only; the "History" thread hands each query result over.
     */
    private List<TempInfo> currentData = new ArrayList<>();
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * 0 until the first touch, MODE_DRAG after a one-finger down on the chart, MODE_ZOOM once a
     * second finger lands.
     */
    private int mMode = 0;
    private float mStartDis;

    /**
     * Step in ms for scrolling and zooming, starting at 5 minutes; zoom halves or doubles it.
     */
    private int intervalTime = 5 * 60 * 1000;

    public HistoryTempAct() {
    }

    /**
     * Day shown in timeHistory; compared so the label is rewritten, and a picked day reloaded,
     * only on a real change.
     */
    private String currentDate = "";
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished screen in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HistoryTempAct> mActivity;

        MyHandler(HistoryTempAct activity) {
            mActivity = new WeakReference<HistoryTempAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryTempAct activity = mActivity.get();
            // A message that arrives after the screen is destroyed (views unbound) or collected
            // is dropped.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A window with no readings hides the marker.
                    if (activity.currentData.size() == 0) {
                        activity.referView.setVisibility(View.GONE);
                    } else {
                        activity.referView.setVisibility(View.VISIBLE);
                    }
                    // The label shows the day of startTime, so a window that crosses midnight is
                    // labelled with its first day.
                    String date = TimeUtils.longToString(activity.startTime, "yyyy-MM-dd");
                    if (date != null && !date.equals(activity.currentDate)) {
                        activity.currentDate = date;
                        activity.timeHistory.setText(activity.currentDate);
                    }
                    break;
                case 2:
                    // Message 2 carries the marker text built by searchData.
                    String temp = msg.obj.toString();
                    if (temp != null) {
                        activity.tempReferHint.setText(temp);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_temp);
        bind = ButterKnife.bind(this);
        MemberInfo memberInfo = (MemberInfo) getIntent().getExtras().getSerializable("MemberInfo");
        if(memberInfo != null) {
            mHeader = memberInfo.getHeader();
        }
        // TEMP_SET true, the default, shows stored values as they are; false converts them with
        // convertC2F in searchData, and unit picks the matching suffix.
        tempInt = mSP.getBoolean("TEMP_SET", true);
        unit = getString(tempInt ? R.string.unit_1 : R.string.unit_2);
        historyTempView.setSetting(tempInt, 1);
        handlerThread = new HandlerThread("History");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
        // Message 3 sets the first window and loads data and dates off the main thread.
        childHandler.sendEmptyMessage(3);
    }

    /**
     * Runs on the History thread's looper, so these messages are handled one at a time, in the
     * order sent.
     */
    private class ChildCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    selectData();
                    break;
                case 2:
                    // msg.obj is the query result. The chart and the marker are views, so it is
                    // taken and shown on the main thread, unless the screen is destroyed by then.
                    final List<TempInfo> data = (List<TempInfo>) msg.obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            // Assigned before message 1 is sent so MyHandler sees the new list
                            // when it checks its size.
                            currentData = data;
                            handler.sendEmptyMessage(1);
                            historyTempView.setCurrentData(currentData, startTime, lastTime);
                            if (currentData.size() > 0) {
                                // Refreshes the marker text for its current position against the
                                // new data.
                                searchData(referView.getLeft() + referView.getWidth() / 2 - historyTempView.getStartX());
                            }
                        }
                    });
                    break;
                case 3:
                    // The window is the four hours ending at the corrected current time.
                    lastTime = TimeUtils.correctTime(TimeUtils.currentTime());
                    startTime = lastTime - 4 * 60 * 60 * 1000L;
                    childHandler.sendEmptyMessage(1);
                    // Days that have data, for the date picker; with none, the calendar button
                    // only shows a toast.
                    displayedValues = mDB.queryTempDate(mHeader);
                    if (displayedValues != null && displayedValues.length > 0) {
                        initDatePicker();
                    }
                    break;
                case 4:
                    // startTime was set to the chosen day by the date dialog; the window becomes
                    // 10 to 14 hours after it.
                    startTime += 10 * 60 * 60 * 1000L;
                    lastTime = startTime + 4 * 60 * 60 * 1000L;
                    childHandler.sendEmptyMessage(1);
                    break;
            }
            return false;
        }
    }

    /**
     * Maps a pixel offset from the chart's start to a chart slot and looks up the reading nearest
     * that time. Each slot counts as 5 minutes after startTime. With a slot width of 20 px, an
     * offset of 110 gives round(5.5) = 6, so the target is startTime + 30 min, and the first
     * reading within 150 s of it is used. Readings from 25 to 45 show time and value. Below 25 the
     * low-temperature text is shown, and above 45 or with no match the no-data text. The result
     * reaches tempReferHint through MyHandler.
     */
    private void searchData(float offset) {
        int tempIndex = Math.round(offset / historyTempView.getSpaceWidth());
        int tempPosition = historyTempView.getDataPosition();

        String tempData = getString(R.string.data_no);
        // Slots before the chart start or left of getDataPosition() show no data.
        if (tempIndex >= 0 && tempIndex >= tempPosition && currentData.size() > 0) {
            for (int i = 0; i < currentData.size(); i++) {
                long tempTime = currentData.get(i).getTimestamp();
                if (Math.abs(tempTime - (startTime + tempIndex * 5 * 60 * 1000)) < 150 * 1000) {
                    double temp = currentData.get(i).getTemp0();
                    if (temp >= 25 && temp <= 45) {
                        tempData = TimeUtils.longToString(tempTime, "HH:mm") + " " + String.format(" %.2f ", tempInt ? temp : TempUtils.convertC2F(temp)) + unit;
                    } else if (temp < 25) {
                        tempData = getString(R.string.temp_low);
                    }
                    break;
                }
            }
        }

        Message message = new Message();
        message.what = 2;
        message.obj = tempData;
        handler.sendMessage(message);
    }

    private void initDatePicker() {
        dateTimePicker = new DateTimePicker(this);
        dateTimePicker.setYearMonthDay(displayedValues);
    }

    /**
     * query current data
     */
    private void selectData() {
        // The result goes back to this same thread as message 2, whose handling moves it to the
        // main thread.
        childHandler.obtainMessage(2, mDB.selectData(mHeader, startTime, lastTime)).sendToTarget();
    }

    @OnClick(R.id.calendar_history)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_history:
                if (displayedValues != null && displayedValues.length > 0) {
                    showDateSelect();
                } else {
                    toast(getString(R.string.history_data_no));
                }
                break;
            default:
                break;
        }
    }

    /**
     * select date
     */
    protected void showDateSelect() {
        // Only one dialog exists at a time; onDismiss clears the field so the next tap builds a
        // fresh one.
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.msg_date_select), null, getString(R.string.cancel), null,
                    new String[]{getString(R.string.ok)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Any position other than -1 is taken as confirming the picked day.
                    if (position != -1) {
                        String displayedValue = displayedValues[dateTimePicker.getYearMonthDay()];
                        // Picking the day already shown does nothing.
                        if (displayedValue != null && !currentDate.equals(displayedValue)) {
                            startTime = TimeUtils.stringToLong(displayedValue, "yyyy-MM-dd");
                            childHandler.sendEmptyMessage(4);
                        }
                    }
                }
            });
            mAlertView.addExtView(dateTimePicker);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                    if (dateTimePicker != null) {
                        // The picker is reused across dialogs, and a view that still has a parent
                        // cannot be added to another, so it is detached here.
                        ViewGroup parent = (ViewGroup) dateTimePicker.getParent();
                        if (parent != null) {
                            parent.removeView(dateTimePicker);
                        }
                    }
                }
            });

        }
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // Compares the event's x and y with the view's bounds in window coordinates.
        return ev.getX() >= x && ev.getX() <= (x + view.getWidth())
                && ev.getY() >= y && ev.getY() <= (y + view.getHeight());
    }

    private boolean isConsideredDoubleTap(
            MotionEvent firstUp, MotionEvent secondDown) {
        // A second down counts as a double tap if it comes within 200 ms of the previous up and
        // less than 100 px away (squared distance under 10000). For example, 60 px right and 70 px
        // down gives 3600 + 4900 = 8500, a double tap.
        if (secondDown.getEventTime() - firstUp.getEventTime() > 200) {
            return false;
        }
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (inRangeOfView(referView, event)) {
                    inRangeOfView = true;
                    lastRawX = (int) event.getRawX();
                } else {
                    mMode = MODE_DRAG;
                    // A double tap on the chart area leaves the screen.
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mPreviousUpEvent, event)) {
                        exit();
                    }
                    lastX = x;
                    inRangeOfView = false;
                    // Copied because the system reuses MotionEvent objects after dispatch.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = MODE_ZOOM;
                mStartDis = distance(event);
                break;
            case MotionEvent.ACTION_UP:
                mPreviousUpEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Zoom is applied once, when one of two fingers lifts, by comparing with the
                // distance measured at the second down.
                if (!inRangeOfView && mMode == MODE_ZOOM) {
                    //变焦
                    setZoomMatrix(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inRangeOfView) {
                    if (mMode == MODE_DRAG) {
                        // The offset is from the down position, so each move event past 200 px
                        // shifts the window again.
                        scrollChangeData(x - lastX);
                    }
                } else {
                    float startX = historyTempView.getStartX();
                    int width = referView.getWidth();
                    int rightEdge = historyTempView.getMeasuredWidth();
                    int dx = (int) event.getRawX() - lastRawX;
                    int left = referView.getLeft() + dx;
                    int bottom = referView.getBottom();
                    int right = referView.getRight() + dx;
                    int top = referView.getTop();
                    // Keeps the marker's centre at or right of the chart's start, and its right
                    // edge inside the chart.
                    if (left < startX - width / 2) {
                        left = (int) startX - width / 2;
                        right = left + width;
                    }
                    if (right > rightEdge) {
                        right = rightEdge;
                        left = right - width;
                    }
                    searchData(left + width / 2 - startX);
                    referView.layout(left, top, right, bottom);
                    lastRawX = (int) event.getRawX();
                    // Margins record the new position so a later layout pass keeps the marker
                    // where it was dragged.
                    RelativeLayout.LayoutParams lpFeedback = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    lpFeedback.setMargins(referView.getLeft(), referView.getTop(), 0, 0);
                    referView.setLayoutParams(lpFeedback);
                }
                break;

        }
        // Every touch is consumed.
        return true;
    }

    private float distance(MotionEvent event) {
        // ACTION_POINTER_DOWN and the pointer-count check in setZoomMatrix ensure index 1 exists.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * zoom chart
     *
     * @param event motion Event
     */
    private void setZoomMatrix(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float endDis = distance(event);
            // A change smaller than one slot width is ignored. Spreading narrows the window by
            // intervalTime on each side, then halves it; pinching doubles it, then widens by the
            // new value, so the two undo each other. From 4 h at 5 min, a pinch gives 4 h 20 min
            // at 10 min, and a spread returns to 4 h at 5 min. intervalTime stays between 5 and
            // 160 minutes.
            if (Math.abs(endDis - mStartDis) > historyTempView.getSpaceWidth()) {
                if (endDis > mStartDis && intervalTime > 5 * 60 * 1000) {
                    startTime += intervalTime;
                    lastTime -= intervalTime;
                    intervalTime /= 2;
                    childHandler.sendEmptyMessage(1);
                    //放大
                } else if (endDis < mStartDis && intervalTime <= 2 * 60 * 60 * 1000) {
                    //缩小
                    intervalTime *= 2;
                    startTime -= intervalTime;
                    lastTime += intervalTime;
                    childHandler.sendEmptyMessage(1);
                }
                mStartDis = endDis;
            }
        }
    }

    private void scrollChangeData(int x) {
        // Moves of 200 px or less are ignored.
        if (Math.abs(x) <= 200) {
            return;
        }
        if (x < -200) {
            long currentTime = TimeUtils.stringToLong(TimeUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd");
            // A leftward drag pages forward, but stops once lastTime reaches one day after the
            // time parsed from today's date; a rightward drag pages back without a limit.
            if (lastTime < currentTime + 24 * 60 * 60 * 1000L) {
                startTime += intervalTime;
                lastTime += intervalTime;
                childHandler.sendEmptyMessage(1);
            }
        } else {
            lastTime -= intervalTime;
            startTime -= intervalTime;
            childHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the History looper; results already queued for the main thread check isDestroyed
        // before touching views.
        handlerThread.quit();
        bind.unbind();
    }

    /**
     * 返回键监听
     *
     * @param keyCode 快捷事件编码
     * @param event   键盘事件
     * @return boolean
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mAlertView != null && mAlertView.isShowing()) {
                mAlertView.dismiss();
                mAlertView = null;
                ((ViewGroup)dateTimePicker.getParent()).removeView(dateTimePicker);
            } else {
                exit();
            }
        }
        return true;
    }

    /**
     * leave this screen with a fade-out
     */
    private void exit() {
        IntentUtils.out(this, RESULT_CANCELED, null);
        // The result is RESULT_CANCELED whether the screen closes by back or by a double tap.
        setResult(RESULT_CANCELED);
        overridePendingTransition(0, R.anim.fade_out_center);
        finish();
    }
}
