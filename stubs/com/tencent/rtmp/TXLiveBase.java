// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    /** Keeps no licence: nothing here checks one. */
    public void setLicence(Context context, String url, String key) {
    }
}
