/*
 * Draws a single logo bitmap, decoded from a drawable resource at construction, horizontally
 * centred across the screen width at the top of the view. The drawing bounds come from the screen
 * size rather than the view's measured size. Calling animState releases the logo and any bitmaps
 * held in the bitmap list, after which onDraw draws nothing.
 */
package tv.amm.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import tv.amm.app.R;
import tv.amm.app.util.DisplayUtil;
import tv.amm.app.util.MyLog;

public class LoadTextView extends View {
    private Bitmap backBitmap;

    private int mBitW, mBitH;
    private int centerX;//居中

    private Paint mPaint;
    private int mCurW, mCurH;
    private int mCurTop;

    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private int time = 0;

    private boolean anim = false;

    public LoadTextView(Context context) {
        this(context, null);
    }

    public LoadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen dimensions set the layer bounds and the centring; init reads mCurW, so these must
        // be assigned before it runs.
        mCurW = DisplayUtil.INSTANCE.getScreenWidth(context);
        mCurH = DisplayUtil.INSTANCE.getScreenHeight(context);
        init();
    }

    public LoadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurW = DisplayUtil.INSTANCE.getScreenWidth(context);
        mCurH = DisplayUtil.INSTANCE.getScreenHeight(context);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launchimage_logo);
        mBitH = backBitmap.getHeight();
        mBitW = backBitmap.getWidth();
        // For a 1080 px wide screen and a 600 px logo, centerX is 240; a logo wider than the
        // screen gives a negative offset and is cropped on both sides.
        centerX = (mCurW - mBitW) / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The check keeps a recycled bitmap from being drawn once animState has run.
        if (!backBitmap.isRecycled()) {
            canvas.saveLayer(0, 0, mCurW, mCurH, mPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(backBitmap, centerX, 0, mPaint);
        }
    }

    /**
     * After this call the view cannot show the logo again, since the logo is decoded only during
     * construction.
     */
    public void animState() {
        anim = false;
        MyLog.INSTANCE.d("LoadTextView", "recycle start");
        if (!backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            if (!bitmaps.get(i).isRecycled()) {
                bitmaps.get(i).recycle();
                MyLog.INSTANCE.d("LoadTextView", "recycle -> " + i);
            }
        }
    }

    /**
     * Drawable resource ids, read by index in getBitmap; bitmaps holds decoded images that
     * animState frees.
     */
    private ArrayList<Integer> list = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();


    /**
     * Each call decodes a fresh bitmap for the resource at index time, so the caller owns the
     * result; an index outside list throws IndexOutOfBoundsException.
     */
    private Bitmap getBitmap() {
        return BitmapFactory.decodeResource(getResources(), list.get(time));
    }

    private Bitmap getBitmap(int time) {
        return BitmapFactory.decodeResource(getResources(), list.get(time));
    }
}
