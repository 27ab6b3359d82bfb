// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;

/**
 * Holds only the seek mode and listener types this app uses; the real interface also declares the
 * player's own methods.
 */
public interface IPlayer {
    enum SeekMode { Inaccurate, Accurate }

    interface OnPreparedListener { void onPrepared(); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnRenderingStartListener { void onRenderingStart(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    interface OnTrackReadyListener { void onTrackReady(MediaInfo mediaInfo); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnSubtitleDisplayListener {
        void onSubtitleShow(int trackIndex, long id, String subtitle);

        void onSubtitleHide(int trackIndex, long id);

        void onSubtitleExtAdded(int trackIndex, String url);

        void onSubtitleHeader(int trackIndex, String header);
    }
}
