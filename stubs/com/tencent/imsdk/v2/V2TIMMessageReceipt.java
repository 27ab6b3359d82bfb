// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

/** A read receipt: the peer has read my messages up to the time. */
public class V2TIMMessageReceipt {
    private final String userID;
    private final long timestamp;

    V2TIMMessageReceipt(String userID, long timestamp) {
        this.userID = userID;
        this.timestamp = timestamp;
    }

    public String getUserID() {
        return userID;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
