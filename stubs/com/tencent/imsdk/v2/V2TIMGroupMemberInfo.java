// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo extends V2TIMUserInfo {
    V2TIMGroupMemberInfo(String userID, String nickName, String faceUrl) {
        super(userID, nickName, faceUrl);
    }
}
