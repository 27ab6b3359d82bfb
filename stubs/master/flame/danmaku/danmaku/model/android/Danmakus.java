// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/** A list of danmaku kept in the order of its comparator (by time for ST_BY_TIME). */
public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Comparator<BaseDanmaku> comparator;
    private final boolean allowDuplicates;

    public Danmakus() {
        this(ST_BY_TIME, false, (a, b) -> Long.compare(a.time, b.time));
    }

    /**
     * sortType is ignored here and order comes from comparator alone; the library picks a list or
     * a sorted set by sortType.
     */
    public Danmakus(int sortType, boolean allowDuplicates, Comparator<BaseDanmaku> comparator) {
        this.comparator = comparator;
        this.allowDuplicates = allowDuplicates;
    }

    @Override
    public boolean addItem(BaseDanmaku item) {
        if (!allowDuplicates && items.contains(item)) return false;
        int i = items.size();
        while (i > 0 && comparator.compare(items.get(i - 1), item) > 0) i--;
        items.add(i, item);
        return true;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<BaseDanmaku> items() {
        return items;
    }
}
