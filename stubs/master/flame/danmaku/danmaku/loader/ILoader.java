// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    IDataSource<?> getDataSource();

    void load(String uri);

    void load(InputStream in);
}
