/*
 * Robolectric tests for the warning list screen reached through the main screen's menu. open
 * stores one member and two warnings, opens the screen from the menu, and waits for the list to
 * fill. The screen and act fields it sets are what each test then drives. row, text and icon read
 * a list row's text and the resource its type icon was made from.
 */
package com.prilatec.tempsense.acts;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.view.SlideListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The warning records, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WarnEventActTest {
    private ActivityController<WarnEventAct> screen;
    private WarnEventAct act;

    /** A member, a low then a high warning, and the warning screen opened through the menu. */
    private void open() throws InterruptedException {
        AppStart.storeMembers("Ann");
        Database db = Database.getInstance();
        // Type 5 is the low warning and 6 the high one, as the icons checked in
        // listsWarningsNewestFirst show.
        db.addWarn(new WarnInfo("35.1", 5));
        Thread.sleep(5); // the later warning gets a later time
        db.addWarn(new WarnInfo("39.2", 6));
        MainActivity main = AppStart.main().get();
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.click(main.getString(R.string.warn_menu_title));
        screen = AppStart.open(main, WarnEventAct.class);
        act = screen.get();
        // The list fills after the screen appears, so tests start only once it has rows.
        AppStart.waitFor(() -> act.warnListView.getCount() > 0);
    }

    private View row(int i) {
        return act.warnListView.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id the icon's drawable was made from, compared with the mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.type_warn_iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsWarningsNewestFirst() throws Exception {
        open();
        // Row 0 is the warning stored later, so the list runs newest first.
        assertEquals(2, act.warnListView.getChildCount());
        assertEquals("39.2°C", text(row(0), R.id.des_warn_tv));
        assertEquals(R.mipmap.ic_warn_high, icon(row(0)));
        assertEquals("35.1°C", text(row(1), R.id.des_warn_tv));
        assertEquals(R.mipmap.ic_warn_low, icon(row(1)));
        // The time is shown as date and time to the second.
        assertTrue(text(row(0), R.id.time_warn_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, act.warnNoView.getVisibility());
        assertEquals(View.VISIBLE, act.operateToolbar.getVisibility());
    }

    @Test
    public void swipeAndDeleteOne() throws Exception {
        open();
        SlideListView list = act.warnListView;
        float y = row(0).getY() + row(0).getHeight() / 2f;
        // The swipe starts at 80% of the list's width and moves left through 40% to 20%, in 50 ms
        // steps along the first row's centre line.
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x / 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x / 4, y, 0));
        assertTrue(list.isSlided());
        View delete = row(0).findViewById(R.id.del_event_warn_item_view);
        // Once slid open, the row is scrolled by exactly the delete view's width, which brings
        // that view into sight.
        assertEquals(delete.getWidth(), row(0).getScrollX());

        delete.performClick();
        AppStart.waitFor(() -> list.getCount() == 1);
        assertEquals("35.1°C", text(row(0), R.id.des_warn_tv));
        List<WarnInfo> stored = Database.getInstance().getWarnList();
        assertEquals(1, stored.size());
        // Deleting row 0 removes the high warning, leaving only the low one, type 5, in the store
        // and on screen.
        assertEquals(5, stored.get(0).getType());
    }

    @Test
    public void clearAllAsksFirst() throws Exception {
        open();
        act.operateToolbar.performClick();
        AppStart.idle();
        assertTrue(AppStart.find(act.getString(R.string.msg_clear_warn)) != null);
        AppStart.click(act.getString(R.string.cancel));
        // The clock moves a second forward, so any delayed clear would have run before the counts
        // are checked.
        AppStart.idleFor(1000);
        assertEquals(2, Database.getInstance().getWarnList().size());
        assertEquals(2, act.warnListView.getCount());

        act.operateToolbar.performClick();
        AppStart.idle();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // back closes it, and it asks again
        AppStart.idleFor(1000);
        // After back the dialog is gone, so the next toolbar tap must open it again.
        assertNull(AppStart.find(act.getString(R.string.msg_clear_warn)));

        act.operateToolbar.performClick();
        AppStart.idle();
        AppStart.click(act.getString(R.string.ok));
        // Confirming clears the store and swaps the list and toolbar for the empty view.
        AppStart.waitFor(() -> act.warnNoView.getVisibility() == View.VISIBLE);
        assertEquals(0, Database.getInstance().getWarnList().size());
        assertEquals(View.GONE, act.warnListView.getVisibility());
        assertEquals(View.GONE, act.operateToolbar.getVisibility());
    }

    @Test
    public void leavingWhileADeleteRunsShowsNothingMoreAndEndsTheThread() throws Exception {
        // Listed before open, so the delete worker started later is the new thread named
        // WarnEvent.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open();
        Thread worker = AppStart.newThread("WarnEvent", before);
        row(0).findViewById(R.id.del_event_warn_item_view).performClick();
        AppStart.idle(worker); // the delete job is started
        // The screen is torn down while the worker may still be running.
        screen.pause().stop().destroy();
        // The delete still completes in the store, and the worker thread ends.
        AppStart.waitFor(() -> Database.getInstance().getWarnList().size() == 1 && !worker.isAlive());
        // Runs whatever the worker posted back after destroy; the test passes as long as that
        // throws nothing.
        AppStart.idle();
    }
}
