// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;

/** Seek thumbnails; no sprite images are loaded here, so there is no thumbnail to give. */
public class TXImageSprite {
    public TXImageSprite(Context context) {
    }

    public Bitmap getThumbnail(float seconds) {
        return null;
    }
}
