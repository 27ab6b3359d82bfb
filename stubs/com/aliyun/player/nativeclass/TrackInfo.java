// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.nativeclass;

public class TrackInfo {
    private final String vodPlayUrl;
    private final String subtitleLang;

    public TrackInfo(String vodPlayUrl, String subtitleLang) {
        this.vodPlayUrl = vodPlayUrl;
        this.subtitleLang = subtitleLang;
    }

    public String getVodPlayUrl() {
        return vodPlayUrl;
    }

    public String getSubtitleLang() {
        return subtitleLang;
    }
}
