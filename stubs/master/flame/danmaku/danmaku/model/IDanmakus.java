// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    int ST_BY_TIME = 0;

    boolean addItem(BaseDanmaku item);

    int size();

    /** The items in order. */
    List<BaseDanmaku> items();
}
