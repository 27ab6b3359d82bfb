// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    /** Start time in ms on the danmaku clock. */
    public long time;
    public CharSequence text;
    public int priority;
    public int padding;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public GlobalFlagValues flags;
    private final int type;
    private boolean visible = true;

    /**
     * The library's BaseDanmaku is abstract and typed by its subclass; here the type is a
     * constructor argument.
     */
    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public boolean isShown() {
        return visible;
    }
}
