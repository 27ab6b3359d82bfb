// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.vodplayerview.data.PlayAds;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.more.SpeedValue;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The VOD player view: one render view (and its player clock), a control bar whose buttons call the
 * app's listeners, a pre-roll overlay and a danmaku layer. setPlayerViewEnable(false) locks playback
 * (the trial lock) until it is enabled again.
 */
public class AliyunVodPlayerView extends FrameLayout {
    public enum Theme { Blue }

    public interface OnActionListener {
        void onAction();
    }

    public interface OnIntListener {
        void onValue(int value);
    }

    public interface OnBooleanListener {
        void onValue(boolean value);
    }

    public interface OnJumpClickListener {
        void onJump(String url);
    }

    /** Codes given to the play-state and pause-ad listeners. */
    public static final int STATE_PAUSED = 3, STATE_RESUMED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AliyunRenderView renderView;
    private final ControlView controlView;
    private final DanmakuView danmakuView;
    private final AdvVideoView advVideoView;
    private final ImageView coverView;
    private final ImageView nextButton, collectButton;

    private boolean autoPlay, enabled = true, pausedByLock, resumeOnResume, startAfterPrepare, inAdv, projection, isBig;
    private Theme theme;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private int screenBrightness;
    private float currentVolume = 1f, currentSpeed = 1f;
    private String thumbnailUrl, cacheDir;
    private PlayAds ads;
    private VidAuth advAuth;

    private IPlayer.OnPreparedListener onPrepared;
    private IPlayer.OnInfoListener onInfo;
    private IPlayer.OnCompletionListener onCompletion;
    private IPlayer.OnSeekCompleteListener onSeekComplete;
    private IPlayer.OnLoadingStatusListener onLoading;
    private IPlayer.OnSubtitleDisplayListener onSubtitle;
    private ControlView.OnShowMoreClickListener onShowMore;
    private OnIntListener onScreenBrightness, onSuspendAdvClick, onPlayStateClick;
    private OnActionListener onAdvCompletion, onAdvPrepared, onCollect, onProjection, onBarrageInput, onSelect, onBarrage, onNext;
    private OnBooleanListener onAdvPlay, onSwitch, onFirstFrame;
    private OnJumpClickListener onJump;

    private final Runnable advStart = this::startAdv;
    private final Runnable advEnd = this::endAdv;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        renderView = new AliyunRenderView(context);
        coverView = new ImageView(context);
        danmakuView = new DanmakuView(context);
        danmakuView.setVisibility(GONE);
        advVideoView = new AdvVideoView(context);
        advVideoView.setVisibility(GONE);
        advVideoView.setOnClickListener(v -> {
            if (inAdv && onJump != null && ads != null) onJump.onJump(ads.getPlayBeforeAdvUrl());
        });
        advVideoView.back.setOnClickListener(v -> clickBack());
        advVideoView.full.setOnClickListener(v -> changeScreenMode());
        controlView = new ControlView(context);
        button("play", v -> togglePlay());
        button("back", v -> clickBack());
        button("full_screen", v -> changeScreenMode());
        button("more", v -> showMoreInHorizontalScreen());
        nextButton = button("next", v -> call(onNext));
        collectButton = button("collect", v -> call(onCollect));
        button("projection", v -> call(onProjection));
        button("barrage", v -> call(onBarrage));
        button("barrage_input", v -> call(onBarrageInput));
        button("select", v -> call(onSelect));
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(danmakuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        addView(advVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        AliPlayer p = player();
        p.setOnPreparedListener(() -> {
            if (onPrepared != null) onPrepared.onPrepared();
            if (autoPlay || startAfterPrepare) start();
            startAfterPrepare = false;
        });
        p.setOnInfoListener(info -> {
            if (onInfo != null) onInfo.onInfo(info);
        });
        p.setOnCompletionListener(() -> {
            if (onCompletion != null) onCompletion.onCompletion();
        });
        p.setOnSeekCompleteListener(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
        p.setOnRenderingStartListener(() -> {
            coverView.setVisibility(GONE);
            if (onFirstFrame != null) onFirstFrame.onValue(true);
        });
        p.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            public void onLoadingBegin() {
                if (onLoading != null) onLoading.onLoadingBegin();
            }

            public void onLoadingProgress(int percent, float netSpeed) {
                if (onLoading != null) onLoading.onLoadingProgress(percent, netSpeed);
            }

            public void onLoadingEnd() {
                if (onLoading != null) onLoading.onLoadingEnd();
            }
        });
    }

    private ImageView button(String name, View.OnClickListener l) {
        ImageView b = new ImageView(getContext());
        b.setContentDescription(name);
        b.setOnClickListener(l);
        controlView.addView(b);
        return b;
    }

    private static void call(OnActionListener l) {
        if (l != null) l.onAction();
    }

    private AliPlayer player() {
        return renderView.getAliPlayer();
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private void togglePlay() {
        if (!enabled) return;
        if (player().isPlaying()) {
            pause();
            notifyPlayState(STATE_PAUSED);
        } else {
            start();
            if (player().isPlaying()) notifyPlayState(STATE_RESUMED);
        }
    }

    private void notifyPlayState(int code) {
        if (onPlayStateClick != null) onPlayStateClick.onValue(code);
        if (onSuspendAdvClick != null) onSuspendAdvClick.onValue(code);
    }

    // playback

    public void setAuthInfo(VidAuth auth) {
        cancelAdv();
        prepareMain(auth);
    }

    private void prepareMain(VidAuth auth) {
        resumeOnResume = false;
        coverView.setVisibility(VISIBLE);
        player().setDataSource(auth);
        player().prepare();
    }

    /** Plays the pre-roll for playBeforeForeNum seconds, then prepares and starts the video. */
    public void setAdsAuthInfo(VidAuth auth, PlayAds ads) {
        cancelAdv();
        player().stop();
        this.ads = ads;
        advAuth = auth;
        inAdv = true;
        advVideoView.setVisibility(VISIBLE);
        handler.post(advStart);
        handler.postDelayed(advEnd, Math.max(0, ads.getPlayBeforeForeNum()) * 1000L);
    }

    private void startAdv() {
        if (onAdvPrepared != null) onAdvPrepared.onAction();
        if (onAdvPlay != null) onAdvPlay.onValue(false);
    }

    private void endAdv() {
        inAdv = false;
        advVideoView.setVisibility(GONE);
        if (onAdvCompletion != null) onAdvCompletion.onAction();
        startAfterPrepare = true;
        prepareMain(advAuth);
    }

    private void cancelAdv() {
        handler.removeCallbacks(advStart);
        handler.removeCallbacks(advEnd);
        inAdv = false;
        advVideoView.setVisibility(GONE);
    }

    public void showBeforeAdv() {
        if (inAdv) advVideoView.setVisibility(VISIBLE);
    }

    public void start() {
        if (!enabled) return;
        player().start();
    }

    public void pause() {
        player().pause();
    }

    public void seekTo(int ms) {
        player().seekTo(ms);
    }

    public void seekTo(long ms, IPlayer.SeekMode mode) {
        player().seekTo(ms, mode);
    }

    public long getDuration() {
        return player().getDuration();
    }

    public int getVideoPosition() {
        return (int) player().getCurrentPosition();
    }

    public MediaInfo getCurrentMediaInfo() {
        return player().getMediaInfo();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Locks (false) or unlocks playback; unlocking resumes what the lock paused. */
    public void setPlayerViewEnable(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        controlView.setEnabled(enable);
        if (!enable) {
            pausedByLock = player().isPlaying();
            pause();
        } else if (pausedByLock) {
            pausedByLock = false;
            start();
        }
    }

    public void onStop() {
        resumeOnResume = player().isPlaying();
        pause();
    }

    public void onResume() {
        if (resumeOnResume) start();
        resumeOnResume = false;
    }

    public void onDestroy() {
        cancelAdv();
        danmakuView.stop();
        player().release();
    }

    public void changeSpeed(SpeedValue speed) {
        currentSpeed = speed.value;
        player().setSpeed(speed.value);
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    /**
     * Clamps and stores the level only; the player's volume is left unchanged, while the Aliyun
     * player view also passes the value to its player.
     */
    public void setCurrentVolume(float volume) {
        currentVolume = Math.max(0f, Math.min(1f, volume));
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(int brightness) {
        screenBrightness = brightness;
    }

    /**
     * Only remembers the folder, or null when disabled; maxDurationS and maxSizeMB are ignored and
     * no cache config reaches the player, unlike the Aliyun player view, which builds one from
     * these arguments.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationS, long maxSizeMB) {
        cacheDir = enable ? saveDir : null;
    }

    /**
     * Only stored; no control is recoloured, unlike the Aliyun player view, which applies the
     * theme to its child views.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Empty in this stub, so no native player logging is switched on, unlike the Aliyun player
     * view.
     */
    public void enableNativeLog() {
    }

    // screen

    public void changeScreenMode() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        changeScreenMode(landscape ? AliyunScreenMode.Small : AliyunScreenMode.Full, false);
    }

    public void changeScreenMode(AliyunScreenMode mode, boolean isReverse) {
        screenMode = mode;
        Activity a = activity();
        if (a != null) {
            a.setRequestedOrientation(mode == AliyunScreenMode.Small ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (onSwitch != null) onSwitch.onValue(mode == AliyunScreenMode.Full);
    }

    /** Leaves full screen if in it, else closes the page. */
    public void clickBack() {
        if (!onBackPressed()) {
            Activity a = activity();
            if (a != null) a.finish();
        }
    }

    /** True when it left full screen. */
    public boolean onBackPressed() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (screenMode == AliyunScreenMode.Full || landscape) {
            changeScreenMode(AliyunScreenMode.Small, false);
            return true;
        }
        return false;
    }

    public void showMoreInHorizontalScreen() {
        if (onShowMore != null) onShowMore.showMore();
    }

    // parts

    public ControlView getControlView() {
        return controlView;
    }

    public void showControlView(boolean show) {
        if (show) controlView.show();
        else controlView.hide();
    }

    public AdvVideoView getAdvVideoView() {
        return advVideoView;
    }

    public AliyunRenderView getAliyunVodPlayer() {
        return renderView;
    }

    public DanmakuView getDanmakuView() {
        return danmakuView;
    }

    public void showBarrage(boolean show) {
        danmakuView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNextVisible(boolean visible) {
        nextButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCollectIcon(int resId) {
        collectButton.setImageResource(resId);
    }

    public void setCoverResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    public void setIsBig(boolean isBig) {
        this.isBig = isBig;
    }

    /** While casting the local player stays paused. */
    public void setProjection(boolean projection) {
        this.projection = projection;
        if (projection) pause();
    }

    // listeners

    public void setProjection(OnActionListener l) {
        onProjection = l;
    }

    public void setCollect(OnActionListener l) {
        onCollect = l;
    }

    public void setBarrageInput(OnActionListener l) {
        onBarrageInput = l;
    }

    public void setSelect(OnActionListener l) {
        onSelect = l;
    }

    public void setBarrage(OnActionListener l) {
        onBarrage = l;
    }

    public void setNext(OnActionListener l) {
        onNext = l;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnLoadingListener(IPlayer.OnLoadingStatusListener l) {
        onLoading = l;
    }

    /** Kept for a subtitle track; the stand-in player has none. */
    public void setSubtitleListener(IPlayer.OnSubtitleDisplayListener l) {
        onSubtitle = l;
    }

    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener l) {
        onShowMore = l;
    }

    /** Kept for a brightness gesture; the stand-in has no gestures. */
    public void setOnScreenBrightness(OnIntListener l) {
        onScreenBrightness = l;
    }

    public void setOnSuspendAdvClickListener(OnIntListener l) {
        onSuspendAdvClick = l;
    }

    public void setOnPlayStateBtnClickListener(OnIntListener l) {
        onPlayStateClick = l;
    }

    public void setOnAdvCompletionListener(OnActionListener l) {
        onAdvCompletion = l;
    }

    public void setOnAdvPreparedListener(OnActionListener l) {
        onAdvPrepared = l;
    }

    public void setOnAdvPlayListener(OnBooleanListener l) {
        onAdvPlay = l;
    }

    public void setSwitchClickListener(OnBooleanListener l) {
        onSwitch = l;
    }

    public void setFirstFramelistener(OnBooleanListener l) {
        onFirstFrame = l;
    }

    public void setJumpClickListener(OnJumpClickListener l) {
        onJump = l;
    }
}
