/*
 * Starts WXEntryActivity once per reply code, and checks both the toast for that code and that the
 * activity finishes by itself.
 */
package com.prilatec.tempsense.wxapi;

import android.content.Intent;

import com.prilatec.tempsense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WeChat's reply, started as WeChat starts it: the result by its code, then the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void theReplyCodeIsToastedAndTheScreenCloses() {
        // Each pair is a reply error code and the string it must toast: 0, -4, -2 and -3 in turn.
        int[][] replies = {{0, R.string.ok_share}, {-4, R.string.err__share}, {-2, R.string.cancel_share},
                {-3, R.string.no__share}};
        for (int[] reply : replies) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                    .putExtra("_wxapi_baseresp_errcode", reply[0]);
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
            assertEquals(RuntimeEnvironment.getApplication().getString(reply[1]), ShadowToast.getTextOfLatestToast());
            // isFinishing is already true right after setup, so the screen closes with no input.
            assertTrue(entry.isFinishing());
        }
    }
}
