// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /**
     * Unlike the library, every type gives this same class here.
     */
    public BaseDanmaku createDanmaku(int type) {
        BaseDanmaku d = new BaseDanmaku(type);
        d.textSize = 25f;
        d.textColor = 0xffffffff;
        return d;
    }

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        BaseDanmaku d = createDanmaku(type);
        d.flags = context.mGlobalFlagValues;
        return d;
    }
}
