/*
 * Checks static helpers of TimeUtils and Utils directly, using the application context for the
 * formatters and Robolectric's shadow clock for click timing.
 */
package com.prilatec.tempsense.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: 5-minute slots (graphs, saving), durations and ages as shown, and
 * dropping repeated clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeAndClickRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void correctTimeGoesDownToItsFiveMinuteSlot() {
        // 300000 ms is five minutes. slot is 5,000,000 whole slots (1.5e12 ms), so it already lies
        // on a slot boundary.
        long slot = 300000L * 5_000_000;
        assertEquals(slot, TimeUtils.correctTime(slot));
        // One millisecond short of the next slot still goes down to slot, while exactly 300000 ms
        // later is the next slot.
        assertEquals(slot, TimeUtils.correctTime(slot + 299999));
        assertEquals(slot + 300000, TimeUtils.correctTime(slot + 300000));
    }

    @Test
    public void formatTimeShowsDaysOnlyFromOneDay() {
        // formatTime takes seconds. 86399 is one second under a day, so it has no day part; 90061
        // = 86400 + 3600 + 60 + 1 gives "1d 01:01:01".
        assertEquals("00:00:00", TimeUtils.formatTime(context, 0));
        assertEquals("23:59:59", TimeUtils.formatTime(context, 86399));
        assertEquals("1d 01:01:01", TimeUtils.formatTime(context, 90061));
    }

    /**
     * Calendar subtraction, so month and year lengths come from the calendar rather than a fixed
     * count.
     */
    private static long ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return c.getTimeInMillis();
    }

    @Test
    public void formatAgeInYearsThenMonthsThenDays() {
        assertEquals("3 years", TimeUtils.formatAge(context, ago(Calendar.YEAR, 3)));
        assertEquals("11 months", TimeUtils.formatAge(context, ago(Calendar.MONTH, 11)));
        assertEquals("5 days", TimeUtils.formatAge(context, System.currentTimeMillis() - 5 * 86400000L));
    }

    @Test
    public void isFastClickDropsRepeatsWithinASecond() {
        // true means the click is accepted. A call 999 ms later is refused, and one at 1000 ms
        // after the first is accepted, so the refused call did not restart the one-second window.
        assertTrue(Utils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertFalse(Utils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(Utils.isFastClick());
    }
}
