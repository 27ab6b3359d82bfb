// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.data;

/** The video config the backend answers (playAuth, videoMeta.videoId) plus the pre-roll and pause ad fields. */
public class PlayAds {
    private String playAuth;
    private VideoMeta videoMeta;
    private int advType;
    private String playBeforeAdv;
    private String playBeforeAdvUrl;
    private int playBeforeForeNum;
    private String suspendAdv;
    private String suspendAdvUrl;

    public static class VideoMeta {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public VideoMeta getVideoMeta() {
        return videoMeta;
    }

    public void setVideoMeta(VideoMeta videoMeta) {
        this.videoMeta = videoMeta;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public String getPlayBeforeAdv() {
        return playBeforeAdv;
    }

    public void setPlayBeforeAdv(String playBeforeAdv) {
        this.playBeforeAdv = playBeforeAdv;
    }

    public String getPlayBeforeAdvUrl() {
        return playBeforeAdvUrl;
    }

    public void setPlayBeforeAdvUrl(String playBeforeAdvUrl) {
        this.playBeforeAdvUrl = playBeforeAdvUrl;
    }

    /** Length of the pre-roll in seconds. */
    public int getPlayBeforeForeNum() {
        return playBeforeForeNum;
    }

    public void setPlayBeforeForeNum(int playBeforeForeNum) {
        this.playBeforeForeNum = playBeforeForeNum;
    }

    public String getSuspendAdv() {
        return suspendAdv;
    }

    public void setSuspendAdv(String suspendAdv) {
        this.suspendAdv = suspendAdv;
    }

    public String getSuspendAdvUrl() {
        return suspendAdvUrl;
    }

    public void setSuspendAdvUrl(String suspendAdvUrl) {
        this.suspendAdvUrl = suspendAdvUrl;
    }
}
