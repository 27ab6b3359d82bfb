// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import java.util.Collections;

/**
 * Renders nothing but keeps a real playback clock: prepare, start, pause, seek, position updates
 * every 500 ms through OnInfoListener (InfoCode.CurrentPosition) and completion at the duration.
 * Callbacks run on the main thread.
 */
public class AliPlayer implements IPlayer {
    public static final long POSITION_INTERVAL_MS = 500;
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETED = 5, STOPPED = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private UrlSource urlSource;
    private VidAuth vidAuth;
    private PlayerConfig config = new PlayerConfig();
    private MediaInfo mediaInfo;
    private int state = IDLE;
    private int generation;
    private long duration, position, startedAt;
    private float speed = 1f;
    private boolean loop, startWhenPrepared, rendered;
    private Object display;

    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnRenderingStartListener onRenderingStart;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnTrackReadyListener onTrackReady;
    private OnLoadingStatusListener onLoading;

    /**
     * The context is ignored, since this stub has no renderer to create.
     */
    protected AliPlayer(Context context) {
    }

    public void setDataSource(UrlSource source) {
        reset();
        urlSource = source;
        vidAuth = null;
    }

    public void setDataSource(VidAuth source) {
        reset();
        vidAuth = source;
        urlSource = null;
    }

    public void prepare() {
        reset();
        String url = urlSource == null ? null : urlSource.getUri();
        String vid = vidAuth == null ? null : vidAuth.getVid();
        final int gen = generation;
        if ((url == null || url.isEmpty()) && (vid == null || vid.isEmpty())) {
            handler.post(() -> {
                if (gen == generation && onError != null) onError.onError(new ErrorInfo(ErrorInfo.EMPTY_SOURCE, "no source to play"));
            });
            return;
        }
        state = PREPARING;
        String auth = vidAuth == null ? null : vidAuth.getPlayAuth();
        // Duration comes from a duration query parameter or the factory default, not from the
        // media itself as in the real player.
        duration = durationOf(url != null && !url.isEmpty() ? url : auth != null ? auth : "");
        mediaInfo = new MediaInfo((int) duration, Collections.singletonList(new TrackInfo(url != null ? url : vid, null)));
        if (onLoading != null) onLoading.onLoadingBegin();
        handler.post(() -> {
            if (gen != generation || state != PREPARING) return;
            state = PREPARED;
            if (onTrackReady != null) onTrackReady.onTrackReady(mediaInfo);
            if (onLoading != null) onLoading.onLoadingEnd();
            if (onPrepared != null) onPrepared.onPrepared();
            if (startWhenPrepared && state == PREPARED) start();
        });
    }

    /** The duration query parameter of the URL (or of the playAuth the backend stand-in mints), in seconds, or the factory default. */
    public static long durationOf(String url) {
        try {
            String d = Uri.parse(url).getQueryParameter("duration");
            if (d != null) return Math.max(1, (long) (Double.parseDouble(d) * 1000));
        } catch (RuntimeException ignored) {
        }
        return AliPlayerFactory.defaultDurationMs;
    }

    public void start() {
        if (state == PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state != PREPARED && state != PAUSED && state != COMPLETED) return;
        if (state == COMPLETED) position = 0;
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        if (!rendered) {
            rendered = true;
            final int gen = generation;
            handler.post(() -> {
                if (gen == generation && onRenderingStart != null) onRenderingStart.onRenderingStart();
            });
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, POSITION_INTERVAL_MS);
    }

    public void pause() {
        startWhenPrepared = false;
        if (state != STARTED) return;
        position = currentPosition();
        state = PAUSED;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        reset();
    }

    public void release() {
        stop();
        onPrepared = null;
        onInfo = null;
        onError = null;
        onRenderingStart = null;
        onCompletion = null;
        onSeekComplete = null;
        onTrackReady = null;
        onLoading = null;
    }

    private void reset() {
        generation++;
        handler.removeCallbacks(tick);
        position = 0;
        startWhenPrepared = false;
        rendered = false;
        if (state != IDLE) state = STOPPED;
    }

    public void seekTo(long ms) {
        seekTo(ms, SeekMode.Inaccurate);
    }

    public void seekTo(long ms, SeekMode mode) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) return;
        position = Math.max(0, Math.min(ms, duration));
        if (state == STARTED) startedAt = SystemClock.uptimeMillis();
        if (state == COMPLETED) state = PAUSED;
        final int gen = generation;
        handler.post(() -> {
            if (gen == generation && onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
    }

    private long currentPosition() {
        if (state != STARTED) return position;
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    private void onTick() {
        if (state != STARTED) return;
        long now = currentPosition();
        if (now >= duration) {
            if (loop) {
                position = 0;
                startedAt = SystemClock.uptimeMillis();
                info(0);
            } else {
                position = duration;
                state = COMPLETED;
                info(duration);
                if (onCompletion != null) onCompletion.onCompletion();
                return;
            }
        } else {
            info(now);
        }
        if (state == STARTED) handler.postDelayed(tick, POSITION_INTERVAL_MS);
    }

    private void info(long pos) {
        if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
    }

    /** Position in ms, as the clock stands now. */
    public long getCurrentPosition() {
        return currentPosition();
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public long getDuration() {
        return state == IDLE || state == STOPPED ? 0 : duration;
    }

    public void setSpeed(float speed) {
        position = currentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Only stores the holder; no frame is ever drawn to it, unlike the real player, which renders
     * video onto it.
     */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /**
     * Only stores the surface; nothing is ever rendered to it.
     */
    public void setSurface(Surface surface) {
        display = surface;
    }

    /**
     * Empty body: there is no frame to redraw.
     */
    public void redraw() {
    }

    public PlayerConfig getConfig() {
        return config;
    }

    /**
     * The config is kept for getConfig but never applied to playback.
     */
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public MediaInfo getMediaInfo() {
        return state == IDLE || state == STOPPED || state == PREPARING ? null : mediaInfo;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        onRenderingStart = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnTrackReadyListener(OnTrackReadyListener l) {
        onTrackReady = l;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        onLoading = l;
    }
}
