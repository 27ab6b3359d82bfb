/*
 * Animates a shine sweeping across a centred logo. Each onDraw draws the logo into an offscreen
 * layer, then draws a semi-transparent white diagonal line with SRC_IN so it shows only where the
 * logo has pixels, merges the layer, and draws a second background-logo bitmap over it at the same
 * position. The line advances 12 px per frame and restarts once it passes the logo's width. The
 * invalidate at the end of onDraw schedules the next frame, so the animation runs for as long as
 * the view is drawn.
 */
package tv.amm.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tv.amm.app.R;
import tv.amm.app.util.DisplayUtil;
import tv.amm.app.util.MyLog;

public class LoadTextView_bk2 extends View {
    private Bitmap backBitmap, bgBitmap;
    private Path mPath;
    private Rect mDynamicRect;

    private int mBitW, mBitH;
    private int centerX;//居中

    private Paint mPaint;
    private int mCurW, mCurH;
    private int mCurTop;
    private int mCurStart;

    /**
     * SRC_IN keeps the line only where the layer already has logo pixels and takes its coverage
     * from them.
     */
    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int time = 0;

    public LoadTextView_bk2(Context context) {
        this(context, null);
    }

    public LoadTextView_bk2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurW = DisplayUtil.INSTANCE.getScreenWidth(context);
        mCurH = DisplayUtil.INSTANCE.getScreenHeight(context);
        init();
    }

    public LoadTextView_bk2(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The 40 px stroke width sets the thickness of the sweep line.
        mPaint.setStrokeWidth(40);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launchimage_logo);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launchimage_logo_bg);
        mBitH = backBitmap.getHeight();
        mBitW = backBitmap.getWidth();
        mCurTop = mBitH;

        mCurStart = 0;

        mDynamicRect = new Rect(0, 0, mBitW, mBitH);
        mPath = new Path();

        centerX = (mCurW - mBitW) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 镂空 动态位置绘制

        mPaint.setColor(Color.WHITE);//重置画笔颜色WHITE
        // The layer isolates the logo so the SRC_IN line composites against it alone, not against
        // whatever is behind the view.
        int saveLayer = canvas.saveLayer(0, 0, mCurW, mCurH, mPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backBitmap, centerX, 0, mPaint);

        mPaint.setXfermode(mXfermode);
        mPaint.setColor(Color.parseColor("#CCFFFFFF"));//半透明白色
        // The line leans: its top end is 120 px right of its bottom end.
        canvas.drawLine(mCurStart+120, 0, mCurStart, mBitH, mPaint);

        // Resetting the mode before the restore matters because the same paint later draws
        // bgBitmap, which must draw normally.
        mPaint.setXfermode(null);    //重置Xfermode
        canvas.restoreToCount(saveLayer);

        mCurStart+= 12;

        time ++;
        // With a 600 px wide logo the sweep takes 50 frames before mCurStart and the frame counter
        // return to zero.
        if(mCurStart>=mBitW){
            mCurStart=0;
            time = 0;
            MyLog.INSTANCE.d("LoadTextView", "End...");
        }

        mDynamicRect.right = mCurStart + 50;//从左至右顺序显示
        mPaint.setColor(Color.WHITE);
        // Drawn after the layer is restored, so it lands on top of the composed logo and shine
        // without the SRC_IN mode.
        canvas.drawBitmap(bgBitmap, centerX, 0, mPaint);

        invalidate();
        MyLog.INSTANCE.d("LoadTextView", "Loading..." + time);
    }
}
