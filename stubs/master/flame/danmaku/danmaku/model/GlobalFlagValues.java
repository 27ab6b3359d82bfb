// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model;

/** Flags shared by all danmaku of one context; a change of visibility settings bumps visibleResetFlag. */
public class GlobalFlagValues {
    public int visibleResetFlag;
}
