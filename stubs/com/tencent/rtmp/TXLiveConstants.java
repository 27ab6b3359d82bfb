// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final String EVT_DESCRIPTION = "EVT_MSG";
    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";
    public static final String EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS";

    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    /**
     * Absent from LiteAV's class: an event Bundle holding just the description.
     */
    static android.os.Bundle event(String description) {
        android.os.Bundle b = new android.os.Bundle();
        b.putString(EVT_DESCRIPTION, description);
        return b;
    }
}
