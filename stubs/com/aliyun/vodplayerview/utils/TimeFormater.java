// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.utils;

import java.util.Locale;

public class TimeFormater {
    /** mm:ss, or H:mm:ss from one hour up. */
    public static String formatMs(long ms) {
        long s = Math.max(0, ms) / 1000;
        long h = s / 3600, m = s / 60 % 60, sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec) : String.format(Locale.US, "%02d:%02d", m, sec);
    }

    public static String formatMs(int ms) {
        return formatMs((long) ms);
    }
}
