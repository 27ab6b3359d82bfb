// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** The danmaku clock, in ms. */
    public long currMillisecond;
}
