// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
