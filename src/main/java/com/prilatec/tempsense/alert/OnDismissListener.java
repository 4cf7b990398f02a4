package com.prilatec.tempsense.alert;

/**
 * if the alertView is dismissed, you can listen this event
 */
public interface OnDismissListener {
    /**
     * The dismiss callback of alertView.
     */
    void onDismiss();
}
