// Stand-in for Tencent TPNS push written for this app.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile String token;
    static boolean otherPush;
    static boolean debug;

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** The token given at registration, or null before it. */
    public static String getToken(Context context) {
        return token;
    }
}
