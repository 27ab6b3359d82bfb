// Stand-in for Tencent IM (V2TIM) written for this app: message creation, sending and history.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    private final IMStore store = IMStore.INSTANCE;

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMStore.add(store.msgListeners, listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        store.msgListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, store.loginUser);
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, store.loginUser);
        m.customElem = new V2TIMCustomElem(data);
        return m;
    }

    /** The image stays a local file: no upload server, so its image list is empty. */
    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, store.loginUser);
        m.imageElem = new V2TIMImageElem(imagePath);
        return m;
    }

    /** With a groupID the message goes to the group, otherwise to the receiver. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // The priority, onlineUserOnly and offlinePushInfo arguments are ignored here, while in
        // the real SDK onlineUserOnly keeps the message out of history and unread counts.
        if (groupID != null) {
            V2TIMManager.getInstance().sendGroup(message, groupID, callback);
        } else {
            store.run(() -> {
                if (store.ready(callback)) store.sendC2C(store.loginUser, receiver, message, callback);
            });
        }
        return message == null ? null : message.getMsgID();
    }

    /** Newest first: the count messages older than lastMsg, or the newest count when it is null. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMMessage> page = new ArrayList<>();
            V2TIMConversation conv = store.convsOf(store.loginUser).get(userID);
            if (conv != null) {
                int end = lastMsg == null ? conv.messages.size() : conv.messages.indexOf(lastMsg);
                if (end < 0) end = conv.messages.size();
                for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(conv.messages.get(i));
            }
            IMStore.ok(callback, page);
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            V2TIMConversation conv = store.convsOf(store.loginUser).get(userID);
            if (conv != null && conv.unreadCount > 0) {
                long before = store.totalUnread(store.loginUser);
                conv.unreadCount = 0;
                store.convChanged(store.loginUser, conv, false, before);
            }
            IMStore.ok(callback);
        });
    }

    /** Only the sender may revoke; the message stays, marked revoked, for both users. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            // No time limit applies here, unlike the real service, which by default refuses to
            // revoke a message more than two minutes after it was sent.
            if (msg == null || msg.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC || !msg.isSelf()) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "only a sent message of one's own can be revoked");
                return;
            }
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            IMStore.ok(callback);
            V2TIMConversation conv = store.convsOf(store.loginUser).get(msg.getUserID());
            if (conv != null) store.convChanged(store.loginUser, conv, false, store.totalUnread(store.loginUser));
        });
    }

    /** Removes the messages from the logged-in user's own conversations only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            for (V2TIMConversation conv : store.convsOf(store.loginUser).values()) {
                if (messages != null && conv.messages.removeAll(messages)) {
                    store.convChanged(store.loginUser, conv, false, store.totalUnread(store.loginUser));
                }
            }
            IMStore.ok(callback);
        });
    }
}
