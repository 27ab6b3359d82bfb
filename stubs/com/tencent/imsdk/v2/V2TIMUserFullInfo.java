// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private String userID;
    private String nickname;
    private String faceUrl;
    private int allowType;

    public String getUserID() {
        return userID;
    }

    /**
     * Public here so the store can give each profile its ID; in the IM SDK a profile's user ID can
     * only be read.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public int getAllowType() {
        return allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo();
        c.userID = userID;
        c.nickname = nickname;
        c.faceUrl = faceUrl;
        c.allowType = allowType;
        return c;
    }

    @Override
    public String toString() {
        return "V2TIMUserFullInfo{userID=" + userID + ", nickname=" + nickname + ", faceUrl=" + faceUrl + ", allowType=" + allowType + "}";
    }
}
