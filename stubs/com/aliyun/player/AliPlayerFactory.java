// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    /** Duration given to a source that names none (a URL or playAuth without a duration query parameter). */
    public static long defaultDurationMs = Long.getLong("aliplayer.duration.ms", 60_000L);

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }

    public static AliListPlayer createAliListPlayer(Context context) {
        return new AliListPlayer(context);
    }
}
