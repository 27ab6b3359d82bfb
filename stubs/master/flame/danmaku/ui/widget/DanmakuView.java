// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the danmaku it is given on its own clock (start, pause, resume, seekTo), reports each one
 * through the callback when its time comes and draws the ones on screen as plain text rows.
 */
public class DanmakuView extends View {
    private static final long TICK_MS = 100, SHOW_MS = 3800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private boolean running, finishedReported, showFps, drawingCache;
    private long position, resumedAt, reportedUpTo = -1, clearedUpTo = Long.MIN_VALUE;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmaku and the settings, then reports prepared. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        if (context != null) config = context;
        parser.setConfig(config);
        for (BaseDanmaku d : parser.getDanmakus().items()) insert(d);
        handler.post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    /**
     * The flag is only kept here; the library draws the frame rate on the view when it is on.
     */
    public void showFPS(boolean show) {
        showFps = show;
    }

    /**
     * Also only kept; this stub never draws through a cache.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        insert(danmaku);
        finishedReported = false;
        invalidate();
    }

    private void insert(BaseDanmaku d) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).time > d.time) i--;
        items.add(i, d);
    }

    public long getCurrentTime() {
        return running ? position + (SystemClock.uptimeMillis() - resumedAt) : position;
    }

    public void start() {
        seekTo(0L);
        resume();
    }

    public void resume() {
        if (running) return;
        running = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!running) return;
        position = getCurrentTime();
        running = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(long ms) {
        position = Math.max(0, ms);
        resumedAt = SystemClock.uptimeMillis();
        reportedUpTo = position - 1;
        finishedReported = false;
        invalidate();
    }

    public void stop() {
        pause();
        position = 0;
        reportedUpTo = -1;
    }

    /** Takes the danmaku now on screen off it. */
    public void clear() {
        clearedUpTo = getCurrentTime();
        invalidate();
    }

    public void clearDanmakusOnScreen() {
        clear();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        items.clear();
        if (isClearDanmakusOnScreen) clear();
    }

    private void onTick() {
        if (!running) return;
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) callback.updateTimer(timer);
        for (BaseDanmaku d : new ArrayList<>(items)) {
            if (d.time > reportedUpTo && d.time <= now && d.isShown() && callback != null) callback.danmakuShown(d);
        }
        reportedUpTo = Math.max(reportedUpTo, now);
        if (!items.isEmpty() && !finishedReported && now >= items.get(items.size() - 1).time + showMs()) {
            finishedReported = true;
            if (callback != null) callback.drawingFinished();
        }
        invalidate();
        if (running) handler.postDelayed(tick, TICK_MS);
    }

    private long showMs() {
        return (long) (SHOW_MS * config.scrollSpeedFactor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        Integer maxLines = config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int row = 0;
        for (BaseDanmaku d : items) {
            if (d.time > now || now >= d.time + showMs() || d.time <= clearedUpTo || !d.isShown() || d.text == null) continue;
            if (maxLines != null && row >= maxLines) break;
            paint.setTextSize(d.textSize * config.scaleTextSize);
            paint.setColor(d.textColor);
            float lineHeight = paint.getTextSize() + d.padding * 2 + config.margin;
            String text = d.text.toString();
            float x = d.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    ? getWidth() - (getWidth() + paint.measureText(text)) * (now - d.time) / showMs()
                    : (getWidth() - paint.measureText(text)) / 2;
            canvas.drawText(text, x, getPaddingTop() + lineHeight * (row + 1), paint);
            row++;
        }
    }
}
