// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Sends nothing; reports push begin when pushing starts. */
public class TXLivePusher {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private boolean pushing;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /**
     * Only keeps the view: no camera is opened and nothing is drawn, unlike LiteAV, which starts
     * the camera and shows its preview in the view.
     */
    public int startCameraPreview(TXCloudVideoView view) {
        preview = view;
        return 0;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    /** Returns 0 when pushing starts, -1 without an address. */
    public int startPusher(String url) {
        if (url == null || url.trim().isEmpty()) return -1;
        pushing = true;
        main.post(() -> {
            if (listener != null && pushing) {
                listener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, TXLiveConstants.event("push begin: " + url));
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public boolean isPushing() {
        return pushing;
    }
}
