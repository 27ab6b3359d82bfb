// stand-in for the Aliyun svideo common utils written for this app
package com.aliyun.svideo.common.utils;

import android.os.SystemClock;

/** True when the previous accepted click was less than the interval ago. */
public class FastClickUtil {
    private static long lastClick = Long.MIN_VALUE / 2;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < intervalMs) return true;
        lastClick = now;
        return false;
    }
}
