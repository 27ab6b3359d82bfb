// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMUserInfo(String userID, String nickName, String faceUrl) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
