/*
 * Maps a dialog gravity to its enter or exit animation resource: a fade for center and top, a
 * slide for bottom. Any other gravity, including combined flags such as TOP with
 * CENTER_HORIZONTAL, returns -1.
 */
package com.prilatec.tempsense.alert;

import android.view.Gravity;

import com.prilatec.tempsense.R;

class AlertAnimateUtil {
    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isIn) {
        switch (gravity) {
            case Gravity.CENTER:
                return isIn ? R.anim.fade_in_center : R.anim.fade_out_center;
            case Gravity.TOP:
                return isIn ? R.anim.fade_in_top : R.anim.fade_out_top;
            case Gravity.BOTTOM:
                return isIn ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
