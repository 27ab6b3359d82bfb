// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;

/** The home list's small player: setLocalSource prepares, the caller starts it from onPrepared; a click goes to the click listener. */
public class AliyunHomePlayerView extends FrameLayout {
    public interface OnPlayerViewClickListener {
        void onPlayerViewClick();
    }

    private final AliPlayer aliPlayer;
    private OnPlayerViewClickListener clickListener;

    public AliyunHomePlayerView(Context context) {
        this(context, null);
    }

    public AliyunHomePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aliPlayer = AliPlayerFactory.createAliPlayer(context);
        setOnClickListener(v -> {
            if (clickListener != null) clickListener.onPlayerViewClick();
        });
    }

    public void setCirclePlay(boolean circle) {
        aliPlayer.setLoop(circle);
    }

    public void setmOnPlayerViewClickListener(OnPlayerViewClickListener l) {
        clickListener = l;
    }

    public void setLocalSource(UrlSource source) {
        aliPlayer.setDataSource(source);
        aliPlayer.prepare();
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        aliPlayer.setOnPreparedListener(l);
    }

    public void start() {
        aliPlayer.start();
    }

    public void pause() {
        aliPlayer.pause();
    }
}
