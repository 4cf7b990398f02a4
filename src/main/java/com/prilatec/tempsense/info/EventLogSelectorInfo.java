/*
 * Maps an event type to its display title and icon. 0 gives the medicine string and icon. 1 and
 * every other value give the "other" string and icon, because both defaults are set before each
 * switch.
 */
package com.prilatec.tempsense.info;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.prilatec.tempsense.R;

public class EventLogSelectorInfo {
    @NonNull
    public static String getSelectorTitle(Context context, int selector) {
        // This default covers types outside 0 and 1; for example, type 5 returns the other-event
        // title.
        String title = context.getString(R.string.other_event_type_text);

        switch (selector) {
            case 0:
                title = context.getString(R.string.medicine_event_type_text);
                break;
            case 1:
                title = context.getString(R.string.other_event_type_text);
                break;
        }

        return title;
    }

    @DrawableRes
    public static int getSelectorIc(int selector) {
        @DrawableRes
        int ic = R.mipmap.ic_event_other_selected;
        switch (selector) {
            case 0:
                ic = R.mipmap.ic_event_medicine_selected;
                break;
            case 1:
                ic = R.mipmap.ic_event_other_selected;
                break;
        }

        return ic;
    }
}
