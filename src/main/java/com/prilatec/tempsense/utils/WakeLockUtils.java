/*
 * Holds one partial CPU wake lock in a static field, taken by acquireCpuWakeLock and let go by
 * releaseCpuLock.
 */
package com.prilatec.tempsense.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running (a partial wake lock) while the app watches the thermometer.
 */
public class WakeLockUtils {
    private static PowerManager.WakeLock sCpuWakeLock;

    public static void acquireCpuWakeLock(Context context) {
        // A lock already held is kept, so repeated acquires take it once and one release frees it.
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TempSense:cpu");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
