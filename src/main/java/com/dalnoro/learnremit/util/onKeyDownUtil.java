package com.dalnoro.learnremit.util;

import android.os.SystemClock;

/**
 * Guards buttons against repeated taps.
 */
public class onKeyDownUtil {

    /** Least time between two accepted clicks, in milliseconds. */
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /** True when the click may go on: the last accepted click lies at least a second back. */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
