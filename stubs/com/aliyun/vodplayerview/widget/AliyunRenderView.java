// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

/** A view around one player; it renders nothing, the player keeps the clock. */
public class AliyunRenderView extends FrameLayout {
    public enum SurfaceType { TEXTURE_VIEW, SURFACE_VIEW }

    private final AliPlayer aliPlayer;
    private SurfaceType surfaceType = SurfaceType.TEXTURE_VIEW;

    public AliyunRenderView(Context context) {
        this(context, null);
    }

    public AliyunRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aliPlayer = AliPlayerFactory.createAliPlayer(context);
    }

    public AliPlayer getAliPlayer() {
        return aliPlayer;
    }

    /**
     * Only records the type; no surface is created, whereas the Aliyun demo view builds a
     * TextureView or SurfaceView from it and hands it to the player.
     */
    public void setSurfaceType(SurfaceType type) {
        surfaceType = type;
    }

    public SurfaceType getSurfaceType() {
        return surfaceType;
    }

    public void setDataSource(UrlSource source) {
        aliPlayer.setDataSource(source);
    }

    public void setDataSource(VidAuth source) {
        aliPlayer.setDataSource(source);
    }

    public void prepare() {
        aliPlayer.prepare();
    }

    public void start() {
        aliPlayer.start();
    }

    public void pause() {
        aliPlayer.pause();
    }

    public void stop() {
        aliPlayer.stop();
    }

    public void release() {
        aliPlayer.release();
    }

    public void setLoop(boolean loop) {
        aliPlayer.setLoop(loop);
    }
}
