/*
 * Makes a frame layout ignore presses that land on transparent pixels of its background bitmap. On
 * the first press it caches the background's current bitmap and the view's size. It then maps each
 * press point into bitmap coordinates and declines the gesture if that pixel is zero.
 */
package tv.amm.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuViewItem extends FrameLayout {

    /**
     * -1 marks the cache as not yet filled; it is filled once and not refreshed if the view is
     * later resized or the background changes.
     */
    private int width = -1, height = -1;
    private Bitmap bitmap;

    public MenuViewItem(Context context) {
        super(context);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (width == -1 || height == -1) {
                // The casts require a StateListDrawable background whose current state is a
                // BitmapDrawable; any other background throws ClassCastException.
                StateListDrawable stateListDrawable = (StateListDrawable) this.getBackground();
                BitmapDrawable current = (BitmapDrawable) stateListDrawable.getCurrent();
                bitmap = current.getBitmap();
                width = getWidth();
                height = getHeight();
            }

            // Touches on transparent pixels of the background are ignored
            // The background is drawn stretched to the view, so the touch is scaled to the bitmap.
            if (bitmap != null && x >= 0 && y >= 0 && x < width && y < height) {
                // For a 300 px wide view over a 150 px wide bitmap, a press at x 200 reads pixel
                // column 100.
                int color = bitmap.getPixel(x * bitmap.getWidth() / width, y * bitmap.getHeight() / height);
                if (color == 0) {
                    // A zero colour is fully transparent; returning false on the down event means
                    // this view gets none of the gesture's later events.
                    return false;
                }
            } else {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
