// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model.android;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.GlobalFlagValues;
import master.flame.danmaku.danmaku.model.IDisplayer;

/** Display settings shared by a danmaku view and its parser. */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
    /** By start time. */
    public final Comparator<BaseDanmaku> baseComparator = (a, b) -> Long.compare(a.time, b.time);

    public int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
    public float[] danmakuStyleValues = new float[0];
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public int margin;
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    public final Map<Integer, Boolean> overlappingEnabled = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        mGlobalFlagValues.visibleResetFlag++;
        return this;
    }

    /**
     * Setters here only store the value; the library's setters also pass each change to its
     * registered config callbacks.
     */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        if (lines != null) maximumLines.putAll(lines);
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> enabled) {
        overlappingEnabled.clear();
        if (enabled != null) overlappingEnabled.putAll(enabled);
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }
}
