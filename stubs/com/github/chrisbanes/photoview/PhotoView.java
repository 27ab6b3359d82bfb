// Stand-in for PhotoView, written for this app: an ImageView whose picture can be pinch-zoomed (1x to 3x); a tap
// still clicks.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleType fitType;
    private float zoom = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                float target = Math.max(1f, Math.min(3f, zoom * detector.getScaleFactor()));
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the matrix the current scale type draws with.
                    fitType = getScaleType();
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoomMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = target;
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new picture starts unzoomed.
        if (fitType != null) {
            setScaleType(fitType);
            fitType = null;
            zoom = 1f;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            // A pinch is not a tap: cancel the press so no click follows.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
