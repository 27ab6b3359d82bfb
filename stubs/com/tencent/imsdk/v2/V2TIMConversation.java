// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** One user's one-to-one conversation with a peer; it stays live as the store changes. */
public class V2TIMConversation {
    /**
     * Every conversation here is one-to-one, so the type is always C2C and the group ID always
     * null, unlike the real SDK, which also has group conversations.
     */
    public static final int V2TIM_C2C = 1;

    final String peer;
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;
    long orderKey;
    String draftText;

    V2TIMConversation(String peer) {
        this.peer = peer;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getConversationID() {
        return "c2c_" + peer;
    }

    public String getUserID() {
        return peer;
    }

    public String getGroupID() {
        return null;
    }

    public String getShowName() {
        V2TIMUserFullInfo p = IMStore.INSTANCE.profiles.get(peer);
        return p == null || IMStore.blank(p.getNickname()) ? peer : p.getNickname();
    }

    public String getFaceUrl() {
        V2TIMUserFullInfo p = IMStore.INSTANCE.profiles.get(peer);
        return p == null ? null : p.getFaceUrl();
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getOrderKey() {
        return orderKey;
    }

    public String getDraftText() {
        return draftText;
    }
}
