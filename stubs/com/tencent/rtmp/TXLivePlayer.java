// Stand-in for Tencent LiteAV (live push/play) written for this app.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Renders nothing; reports play begin when a stream starts and play end when it stops. A recording (VOD type) keeps a
 * real clock: its duration is the address's duration parameter in seconds, the position is reported every second,
 * seek moves it, and it ends at the duration.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXCloudVideoView view;
    private ITXLivePlayListener listener;
    private String url;
    private boolean playing;
    private boolean paused;
    private boolean vod;
    private long duration, position, startedAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || !vod) return;
            long now = position();
            Bundle b = TXLiveConstants.event("progress");
            b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) now);
            b.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) duration);
            if (listener != null) listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, b);
            if (now >= duration) stopPlay(false);
            else main.postDelayed(this, 1000);
        }
    };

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
        vod = playType == PLAY_TYPE_VOD_MP4;
        if (vod) {
            String d = Uri.parse(url).getQueryParameter("duration");
            duration = d == null ? 0 : Long.parseLong(d) * 1000;
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(tick, 1000);
        }
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin: " + url);
        return 0;
    }

    /** Moves a recording to [sec] seconds. */
    public int seek(int sec) {
        if (!playing || !vod) return -1;
        position = Math.max(0, Math.min(sec * 1000L, duration));
        startedAt = SystemClock.uptimeMillis();
        return 0;
    }

    private long position() {
        return paused ? position : Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public int stopPlay(boolean clearLastFrame) {
        if (!playing) return -1;
        main.removeCallbacks(tick);
        playing = false;
        paused = false;
        report(TXLiveConstants.PLAY_EVT_PLAY_END, "play end: " + url);
        return 0;
    }

    public void pause() {
        if (playing && !paused) {
            position = position();
            paused = true;
        }
    }

    public void resume() {
        if (paused) startedAt = SystemClock.uptimeMillis();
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
