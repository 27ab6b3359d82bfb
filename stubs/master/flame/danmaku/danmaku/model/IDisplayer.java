// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_STROKEN = 2;
}
