// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.nativeclass;

import java.util.List;

public class MediaInfo {
    private final int duration;
    private final List<TrackInfo> trackInfos;

    public MediaInfo(int duration, List<TrackInfo> trackInfos) {
        this.duration = duration;
        this.trackInfos = trackInfos;
    }

    /** In ms. */
    public int getDuration() {
        return duration;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
