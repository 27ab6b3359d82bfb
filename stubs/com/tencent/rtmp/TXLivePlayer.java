// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Renders nothing; reports play begin when a stream starts and play end when it stops. */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXCloudVideoView view;
    private ITXLivePlayListener listener;
    private String url;
    private boolean playing;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Returns 0 when the stream starts, -1 without an address. */
    public int startLivePlay(String url, int playType) {
        if (url == null || url.trim().isEmpty()) return -1;
        if (playing) stopPlay(false);
        this.url = url;
        playing = true;
        paused = false;
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin: " + url);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        if (!playing) return -1;
        playing = false;
        paused = false;
        report(TXLiveConstants.PLAY_EVT_PLAY_END, "play end: " + url);
        return 0;
    }

    public void pause() {
        if (playing) paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void report(int event, String description) {
        main.post(() -> {
            if (listener != null) listener.onPlayEvent(event, TXLiveConstants.event(description));
        });
    }
}
