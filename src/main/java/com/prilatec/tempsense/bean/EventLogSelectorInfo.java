/*
 * Maps an event-type selector index to its display title and icon. Index 0 maps to the medicine
 * entries, while 1 and every other value, including negatives, fall back to the "other" entries.
 */
package com.prilatec.tempsense.bean;

import android.content.Context;

import com.prilatec.tempsense.R;

public class EventLogSelectorInfo {

    /**
     * Returns the string resolved from resources in the given context. An unknown selector keeps
     * the default set before the switch.
     */
    public static String getSelectorTitle(Context context, int selector) {
        String title = context.getString(R.string.other);
        switch (selector) {
            case 0: {
                title = context.getString(R.string.medicine);
                break;
            }
            case 1:{
                title = context.getString(R.string.other);
                break;
            }
            default:
                break;
        }
        return title;
    }

    /**
     * Returns a mipmap resource id rather than a drawable.
     */
    public static int getSelectorIc(int selector) {
        int selectorIcId = R.mipmap.ic_event_other_selected;
        switch (selector) {
            case 0: {
                selectorIcId = R.mipmap.ic_event_medicine_selected;
                break;
            }
            case 1:{
                selectorIcId = R.mipmap.ic_event_other_selected;
                break;
            }
            default:
                break;
        }
        return selectorIcId;
    }
}
