// stand-in for SVGAPlayer written for this app
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Shows an animation plainly: a translucent solid fill. */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint();

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setColor(0x66ffcc00);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
        // Unlike SVGAPlayer, which draws the animation's current frame here, every frame is the
        // same fill of the bounds.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
