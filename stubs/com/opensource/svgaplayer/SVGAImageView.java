// stand-in for SVGAPlayer written for this app
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows an SVGADrawable; startAnimation plays it for its entity's time, then reports onFinished. */
public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finish;
    private SVGACallback callback;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) return;
        handler.removeCallbacks(finish);
        animating = true;
        d.setVisible(true, true);
        // Only onFinished is called here, once, after the entity's fixed time; the real
        // SVGAImageView steps through frames and reports onStep and onRepeat.
        handler.postDelayed(finish, ((SVGADrawable) d).getVideoItem().getDurationMs());
    }

    public void stopAnimation() {
        handler.removeCallbacks(finish);
        animating = false;
    }

    private void finish() {
        animating = false;
        if (callback != null) callback.onFinished();
    }
}
