// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

/** A request from userID to become my friend. */
public class V2TIMFriendApplication {
    public static final int V2TIM_FRIEND_ACCEPT_AGREE = 0;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;

    private final String userID;

    V2TIMFriendApplication(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
