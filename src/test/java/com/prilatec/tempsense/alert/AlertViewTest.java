/*
 * Checks two behaviours of AlertView under Robolectric: the index each button reports to the click
 * listener, and when the dismiss listener runs relative to the out animation. Both tests build
 * their alerts on one plain activity set up for the test instance.
 */
package com.prilatec.tempsense.alert;

import android.app.Activity;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AlertView rules the screens rely on: button numbers, and a dismiss listener that runs once the view is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void destructiveButtonsComeFirstAndCancelIsMinusOne() {
        List<Integer> clicks = new ArrayList<>();
        // Each pass builds a fresh alert and clicks one button. The destructive "Delete" reports
        // 0, the other buttons follow it so "A" is 1 and "B" is 2, and Cancel reports -1.
        for (String button : new String[]{"Delete", "B", "Cancel"}) {
            new AlertView("T", null, "Cancel", new String[]{"Delete"}, new String[]{"A", "B"}, activity,
                    AlertView.Style.Alert, clicks::add).show();
            AppStart.idle();
            AppStart.click(button);
            // Lets the shown alert finish going away before the next pass shows another.
            AppStart.idleFor(1000);
        }
        assertEquals(Arrays.asList(0, 2, -1), clicks);
    }

    @Test
    public void dismissListenerRunsOnceAfterTheOutAnimationWithTheViewGone() {
        AlertView alert = new AlertView("T", "M", "Cancel", null, null, activity, AlertView.Style.ActionSheet, null);
        List<Boolean> shownAtDismiss = new ArrayList<>();
        alert.setOnDismissListener(() -> shownAtDismiss.add(AppStart.find("M") != null));
        alert.setCancelable(true);
        alert.show();
        AppStart.idle();
        // Two dismiss requests in a row: a tap on the outer container, which setCancelable(true)
        // allows, then dismiss(). The listener must still run only once, and not until the 1000 ms
        // wait is over.
        activity.findViewById(R.id.outmost_container).performClick();
        alert.dismiss();
        assertTrue(shownAtDismiss.isEmpty());
        AppStart.idleFor(1000);
        assertEquals(Arrays.asList(false), shownAtDismiss);
    }
}
