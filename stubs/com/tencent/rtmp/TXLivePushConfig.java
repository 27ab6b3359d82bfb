// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

/** Push settings; the stand-in pusher sends nothing, so none are read. */
public class TXLivePushConfig {
}
