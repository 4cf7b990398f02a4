/*
 * Drives the history chart activity under Robolectric with made-up touch events. A double tap on
 * the main screen's graph opens it, a drag over the marker reads one reading, and a drag elsewhere
 * moves the window. The calendar dialog picks a stored day, and a double tap on the screen
 * finishes it. Each test stores Ann and readings in the Database singleton at offsets from start.
 * storeMember computes start after setting the default time zone to UTC, and restoreZone puts the
 * zone back. The shared time field keeps every made-up event later than the one before.
 */
package com.prilatec.tempsense.acts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.TempGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history chart, opened by a double tap on the main screen's graph: the marker, the drag, the calendar and the
 * double tap that leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTempActTest {
    /**
     * One slot is 5 × 60 × 1000 = 300000 ms, and HOUR is 12 slots, 3600000 ms.
     */
    private static final long SLOT = 5 * 60 * 1000L;
    private static final long HOUR = 12 * SLOT;
    /**
     * Captured when the test object is built, before storeMember changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /** The start of the 4-hour window the chart opens on. */
    private long start;
    /**
     * The clock for made-up events. touch adds 50 ms per event, and each gesture first adds 1000
     * ms so it is not read as continuing the last one.
     */
    private long time = SystemClock.uptimeMillis();
    private Database db;

    @Before
    public void storeMember() {
        // SQLite lists the stored days by the machine's local date, which is UTC here.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppStart.storeMembers("Ann");
        db = Database.getInstance();
        // 48 slots of 5 minutes is 240 minutes, so start lies four hours before the corrected
        // current time.
        start = TimeUtils.correctTime(TimeUtils.currentTime()) - 48 * SLOT;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void touch(Object target, int action, float x, float y) {
        // Down time and event time are both the running clock; the trailing 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // A View gets the event directly. An Activity gets it through its dispatchTouchEvent,
        // which is how the leaving double tap reaches the history screen as a whole.
        if (target instanceof View) {
            ((View) target).dispatchTouchEvent(event);
        } else {
            ((Activity) target).dispatchTouchEvent(event);
        }
        // The event is recycled only after dispatch has returned.
        event.recycle();
        time += 50;
    }

    private void doubleTap(Object target, float x, float y) {
        time += 1000;
        // Two down/up pairs, 50 ms apart each, keep the second tap well inside the double-tap
        // window.
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_UP, x, y);
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_UP, x, y);
        AppStart.idle();
    }

    private void drag(Activity history, float x, float y, float dx) {
        time += 1000;
        touch(history, MotionEvent.ACTION_DOWN, x, y);
        // The move jumps from x to x + dx in one event, with no steps between.
        touch(history, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(history, MotionEvent.ACTION_UP, x + dx, y);
        AppStart.idle();
    }

    private HistoryTempAct openHistory() {
        MainActivity main = AppStart.main().get();
        View chart = main.findViewById(R.id.chart_temp_graph);
        // The double tap lands at the centre of the chart in its own coordinates.
        doubleTap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        HistoryTempAct history = AppStart.open(main, HistoryTempAct.class).get();
        // A frame drawn, as the screen shows it: the chart learns its width there.
        View screen = history.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return history;
    }

    @Test
    public void leavingBeforeTheChartShowsItsDataShowsNothingMoreAndEndsTheThread() {
        db.addTemp(new TempInfo("ann", start + 12 * SLOT, 37.0));
        MainActivity main = AppStart.main().get();
        View chart = main.findViewById(R.id.chart_temp_graph);
        doubleTap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        // A snapshot of live threads taken before the activity exists. AppStart.newThread compares
        // against it to find the thread the activity starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HistoryTempAct> screen =
                Robolectric.buildActivity(HistoryTempAct.class, shadowOf(main).getNextStartedActivity()).create();
        Thread worker = AppStart.newThread("History", before);
        // The query is answered before the activity is destroyed.
        AppStart.idle(worker); // the query is answered; the main thread has not shown it yet
        screen.destroy();
        // Waiting for the worker to end proves destroying the screen stops the thread.
        AppStart.waitFor(() -> !worker.isAlive());
    }

    @Test
    public void theMarkerReadsTheNearestReadingAndADragMovesTheWindow() {
        // Slots 12 through 36, 25 readings in all. The value at slot i is 37 + i / 100, so slot 20
        // reads 37.20.
        for (int i = 12; i <= 36; i++) {
            // A minute past each slot.
            db.addTemp(new TempInfo("ann", start + i * SLOT + 60000, 37 + i / 100.0));
        }
        HistoryTempAct history = openHistory();
        TempGraphView chart = history.findViewById(R.id.history_temp_chart_view);
        View marker = history.findViewById(R.id.refer_view);
        TextView hint = history.findViewById(R.id.temp_refer_hint);
        // The first reading sits at slot 12, so the chart's data position is 12 once it has
        // loaded.
        AppStart.waitFor(() -> chart.getDataPosition() == 12 && marker.isShown());
        int[] at = new int[2];
        marker.getLocationOnScreen(at);
        // The drag starts at the marker's centre, 100 pixels below its top on screen.
        float x = at[0] + marker.getWidth() / 2f, y = at[1] + 100;
        // Onto slot 20, then onto slot 40, where nothing was stored.
        float dx = chart.getStartX() + 20 * chart.getSpaceWidth() - (marker.getLeft() + marker.getWidth() / 2);
        drag(history, x, y, Math.round(dx));
        // The hint shows the reading's own time, a minute past slot 20, then two spaces and the
        // value with two decimals.
        assertEquals(TimeUtils.longToString(start + 20 * SLOT + 60000, "HH:mm") + "  37.20 °C", hint.getText().toString());
        // A further 20 slot widths puts the marker on slot 40, past slot 36, the last reading
        // stored.
        drag(history, x + Math.round(dx), y, Math.round(20 * chart.getSpaceWidth()));
        assertEquals(history.getString(R.string.data_no), hint.getText().toString());

        // A drag to the right, outside the marker, moves the window 5 minutes back.
        drag(history, 20, y, 250);
        // With the window one slot earlier, the first reading's index goes from 12 to 13.
        AppStart.waitFor(() -> chart.getDataPosition() == 13);
    }

    @Test
    public void theCalendarPicksAStoredDayAndADoubleTapLeaves() {
        // Today's date parsed at midnight UTC, minus 48 hours, is midnight two days ago.
        long older = TimeUtils.stringToLong(TimeUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd") - 48 * HOUR;
        db.addTemp(new TempInfo("ann", start, 37.0));
        // A second stored day, with one reading at 11:00 two days ago.
        db.addTemp(new TempInfo("ann", older + 11 * HOUR, 37.0));
        HistoryTempAct history = openHistory();
        AppStart.waitFor(() -> history.findViewById(R.id.refer_view).isShown());
        history.findViewById(R.id.calendar_history).performClick();
        AppStart.idle();
        // The dialog is reached through the root view of its OK button, since the test holds no
        // reference to it.
        NumberPicker days = AppStart.find(history.getString(R.string.ok)).getRootView().findViewById(R.id.yearMonthDay);
        // The wheel turned one step, as a flick does, to the older day.
        AppStart.spin(days, 1);
        AppStart.click(history.getString(R.string.ok));
        TextView date = history.findViewById(R.id.time_history);
        TempGraphView chart = history.findViewById(R.id.history_temp_chart_view);
        // The day's window is 10:00 to 14:00: the reading at 11:00 is slot 12.
        AppStart.waitFor(() -> TimeUtils.longToString(older, "yyyy-MM-dd").equals(date.getText().toString())
                && chart.getDataPosition() == 12);

        // Checked before the double tap so the next assertion proves the tap finished the screen.
        assertFalse(history.isFinishing());
        // The tap at (20, 300) goes through the activity's dispatch rather than through one view.
        doubleTap(history, 20, 300);
        assertTrue(history.isFinishing());
    }
}
