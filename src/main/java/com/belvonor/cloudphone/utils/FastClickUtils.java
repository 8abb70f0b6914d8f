package com.belvonor.cloudphone.utils;

import android.os.SystemClock;

/**
 * Guards buttons against double taps: a click within MIN_CLICK_DELAY_TIME of the last accepted
 * one counts as fast.
 */
public class FastClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
