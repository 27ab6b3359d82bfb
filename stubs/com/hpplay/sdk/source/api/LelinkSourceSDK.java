// Stand-in for the Lebo (hpplay Lelink) casting SDK written for this app.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.AliPlayer;
import com.hpplay.sdk.source.bean.BrowserConfigBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A cast device. Browsing finds none unless the system property lebo.device names one. Playing
 * keeps the device's clock: the position advances one second a second until paused, stopped or at
 * the end of the media (where it reports completion, then its stop), whose duration is read as the
 * player stand-in reads it (AliPlayer.durationOf).
 * All listeners are called on the main thread.
 */
public class LelinkSourceSDK {
    /** onError what: no bound SDK, or the chosen device is not there. */
    private static final int ERROR_NO_DEVICE = -1;

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private IBindSdkListener bindListener;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private boolean bound;
    private LelinkServiceInfo connected;
    private boolean playing;
    private boolean paused;
    private long position;
    /** Seconds, of the media handed to startPlayMedia. */
    private long duration;
    private float volume = 0.5f;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || paused) return;
            position = Math.min(duration, position + 1);
            if (playListener != null) playListener.onPositionUpdate(duration, position);
            if (position < duration) {
                main().postDelayed(this, 1000);
                return;
            }
            // a receiver at the end has stopped, and says so as its own stop does
            playing = false;
            if (playListener != null) {
                playListener.onCompletion();
                playListener.onStop();
            }
        }
    };

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    private Handler handler;

    private Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void post(Runnable r) {
        main().post(r);
    }

    public LelinkSourceSDK setBindSdkListener(IBindSdkListener listener) {
        bindListener = listener;
        return this;
    }

    public LelinkSourceSDK setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
        return this;
    }

    public LelinkSourceSDK setConnectListener(IConnectListener listener) {
        connectListener = listener;
        return this;
    }

    public LelinkSourceSDK setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
        return this;
    }

    /**
     * The context, app id and secret are ignored here; the Lebo SDK uses the app id and secret to
     * authorize the binding that bindSdk starts.
     */
    public LelinkSourceSDK setSdkInitInfo(Context context, String appId, String appSecret) {
        return this;
    }

    /**
     * Binding always succeeds here, one main-thread post later; the Lebo SDK's bind can fail and
     * then calls onBindCallback(false).
     */
    public void bindSdk() {
        post(() -> {
            bound = true;
            if (bindListener != null) bindListener.onBindCallback(true);
        });
    }

    private static List<LelinkServiceInfo> devices() {
        List<LelinkServiceInfo> list = new ArrayList<>();
        String name = System.getProperty("lebo.device");
        if (name != null && !name.trim().isEmpty()) list.add(new LelinkServiceInfo(name.trim()));
        return list;
    }

    public void startBrowse(BrowserConfigBean config) {
        post(() -> {
            if (browseListener == null) return;
            if (bound) browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, devices());
            else browseListener.onBrowse(IBrowseListener.BROWSE_ERROR, new ArrayList<>());
        });
    }

    /**
     * This does nothing in the stub; in the Lebo SDK it ends a device search started by
     * startBrowse.
     */
    public void stopBrowse() {
    }

    public void startPlayMedia(LelinkPlayerInfo info) {
        post(() -> {
            LelinkServiceInfo device = info == null ? null : info.getLelinkServiceInfo();
            if (!bound || device == null || !devices().contains(device)) {
                if (playListener != null) playListener.onError(ERROR_NO_DEVICE, 0);
                return;
            }
            // The stub connects as a side effect of the first play to a device; the Lebo SDK has
            // its own connect call, which is what reports onConnect.
            if (!device.equals(connected)) {
                connected = device;
                if (connectListener != null) connectListener.onConnect(device, 0);
            }
            main().removeCallbacks(tick);
            duration = AliPlayer.durationOf(info.getUrl()) / 1000;
            position = Math.max(0, Math.min(duration, info.getStartPosition()));
            playing = true;
            paused = false;
            if (playListener != null) {
                playListener.onLoading();
                playListener.onStart();
            }
            main().postDelayed(tick, 1000);
        });
    }

    public void pause() {
        post(() -> {
            if (!playing || paused) return;
            paused = true;
            main().removeCallbacks(tick);
            if (playListener != null) playListener.onPause();
        });
    }

    public void resume() {
        post(() -> {
            if (!playing || !paused) return;
            paused = false;
            if (playListener != null) playListener.onStart();
            main().postDelayed(tick, 1000);
        });
    }

    public void stopPlay() {
        post(() -> {
            if (!playing) return;
            playing = false;
            paused = false;
            main().removeCallbacks(tick);
            if (playListener != null) playListener.onStop();
        });
    }

    /** Seconds. */
    public void seekTo(int seconds) {
        post(() -> {
            if (!playing) return;
            position = Math.max(0, Math.min(duration, seconds));
            if (playListener != null) {
                playListener.onSeekComplete((int) position);
                playListener.onPositionUpdate(duration, position);
            }
        });
    }

    public void addVolume() {
        changeVolume(0.1f);
    }

    public void subVolume() {
        changeVolume(-0.1f);
    }

    /**
     * Volume here is a local number that starts at 0.5 and moves by 0.1 within 0 to 1; the Lebo
     * SDK sends the change to the receiver.
     */
    private void changeVolume(float step) {
        post(() -> {
            volume = Math.max(0f, Math.min(1f, volume + step));
            if (playListener != null) playListener.onVolumeChanged(volume);
        });
    }
}
