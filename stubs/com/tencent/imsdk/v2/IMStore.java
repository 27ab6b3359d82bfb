// Stand-in for Tencent IM (V2TIM) written for this app: the in-process store behind the managers.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One store per process, shared by all users. One user is logged in at a time, and the listeners
 * hear the events of that user. Every call runs as a task on the main thread, in call order, and
 * answers its callback there.
 */
final class IMStore {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_FOUND = 6004;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_IN_PEER_BLACKLIST = 20007;

    static final IMStore INSTANCE = new IMStore();

    boolean inited;
    volatile String loginUser;
    volatile int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    V2TIMSDKListener sdkListener;
    V2TIMOfflinePushConfig pushConfig;
    private long seq;

    final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    /** owner -> peer -> the owner's conversation with that peer */
    final Map<String, Map<String, V2TIMConversation>> convs = new HashMap<>();
    final Map<String, List<V2TIMMessage>> groupMsgs = new HashMap<>();
    final Map<String, Set<String>> members = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Set<String>> blacks = new HashMap<>();

    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMConversationListener> convListeners = new CopyOnWriteArrayList<>();

    void run(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static <T> void add(List<T> list, T item) {
        if (item != null && !list.contains(item)) list.add(item);
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- callbacks ----

    static void ok(V2TIMCallback cb) {
        if (cb != null) cb.onSuccess();
    }

    static <T> void ok(V2TIMValueCallback<T> cb, T value) {
        if (cb != null) cb.onSuccess(value);
    }

    static void err(V2TIMCallback cb, int code, String desc) {
        if (cb != null) cb.onError(code, desc);
    }

    static void err(V2TIMValueCallback<?> cb, int code, String desc) {
        if (cb != null) cb.onError(code, desc);
    }

    /** Returns the reason the call can't run, or null when a user is logged in. */
    String notReady() {
        if (!inited) return "sdk not initialized";
        if (loginUser == null) return "not logged in";
        return null;
    }

    int notReadyCode() {
        return inited ? ERR_NOT_LOGGED_IN : ERR_SDK_NOT_INITIALIZED;
    }

    boolean ready(V2TIMCallback cb) {
        String why = notReady();
        if (why != null) err(cb, notReadyCode(), why);
        return why == null;
    }

    boolean ready(V2TIMValueCallback<?> cb) {
        String why = notReady();
        if (why != null) err(cb, notReadyCode(), why);
        return why == null;
    }

    // ---- users ----

    V2TIMUserFullInfo profile(String userID) {
        return profiles.computeIfAbsent(userID, id -> {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.setUserID(id);
            return info;
        });
    }

    // ---- conversations ----

    Map<String, V2TIMConversation> convsOf(String owner) {
        return convs.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    V2TIMConversation findConv(String owner, String conversationID) {
        for (V2TIMConversation c : convsOf(owner).values()) {
            if (c.getConversationID().equals(conversationID)) return c;
        }
        return null;
    }

    long totalUnread(String owner) {
        long total = 0;
        for (V2TIMConversation c : convsOf(owner).values()) total += c.getUnreadCount();
        return total;
    }

    void convChanged(String owner, V2TIMConversation conv, boolean isNew, long unreadBefore) {
        if (!owner.equals(loginUser)) return;
        ArrayList<V2TIMConversation> list = new ArrayList<>();
        list.add(conv);
        for (V2TIMConversationListener l : convListeners) {
            if (isNew) l.onNewConversation(list);
            else l.onConversationChanged(list);
        }
        long total = totalUnread(owner);
        if (total != unreadBefore) {
            for (V2TIMConversationListener l : convListeners) l.onTotalUnreadMessageCountChanged(total);
        }
    }

    // ---- messages ----

    private void stamp(V2TIMMessage m, String from) {
        V2TIMUserFullInfo p = profile(from);
        m.sender = from;
        m.nickName = p.getNickname();
        m.faceUrl = p.getFaceUrl();
        m.timestamp = System.currentTimeMillis() / 1000;
        m.seq = ++seq;
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
    }

    /** Checks a message before it is sent; returns the reason it can't be, or null. */
    static String invalid(V2TIMMessage m) {
        if (m == null) return "no message";
        if (m.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) return "message already sent";
        if (m.imageElem != null && (m.imageElem.getPath() == null || !new File(m.imageElem.getPath()).isFile())) {
            return "image file not found: " + m.imageElem.getPath();
        }
        return null;
    }

    /**
     * Stores a one-to-one message in the conversations of both users; the receiver's unread count
     * goes up. The logged-in user's listeners hear of the conversations that change, and of the
     * message itself when it is the receiver and not the sender.
     */
    void sendC2C(String from, String to, V2TIMMessage m, V2TIMSendCallback<V2TIMMessage> cb) {
        String bad = blank(to) ? "no receiver" : invalid(m);
        if (bad != null) {
            err(cb, ERR_INVALID_PARAMETERS, bad);
            return;
        }
        if (set(blacks, to).contains(from)) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            err(cb, ERR_IN_PEER_BLACKLIST, "the receiver has blocked the sender");
            return;
        }
        stamp(m, from);
        m.receiver = to;
        addToConv(from, to, m, false);
        if (!to.equals(from)) addToConv(to, from, m, true);
        if (cb != null) {
            if (m.imageElem != null) cb.onProgress(100);
            cb.onSuccess(m);
        }
        if (to.equals(loginUser) && !from.equals(loginUser)) {
            for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvNewMessage(m);
            V2TIMUserInfo sender = new V2TIMUserInfo(from, m.nickName, m.faceUrl);
            for (V2TIMSimpleMsgListener l : simpleListeners) {
                if (m.textElem != null) l.onRecvC2CTextMessage(m.msgID, sender, m.textElem.getText());
                if (m.customElem != null) l.onRecvC2CCustomMessage(m.msgID, sender, m.customElem.getData());
            }
        }
    }

    private void addToConv(String owner, String peer, V2TIMMessage m, boolean unread) {
        Map<String, V2TIMConversation> map = convsOf(owner);
        long before = totalUnread(owner);
        V2TIMConversation conv = map.get(peer);
        boolean isNew = conv == null;
        if (isNew) {
            conv = new V2TIMConversation(peer);
            map.put(peer, conv);
        }
        conv.messages.add(m);
        conv.orderKey = m.seq;
        if (unread) conv.unreadCount++;
        convChanged(owner, conv, isNew, before);
    }

    /**
     * Stores a group message in the group's history. The sender must be a member. Group messages
     * make no conversation; they reach the listeners when the logged-in user is a member, which
     * includes its own messages, since all members share this process.
     */
    void sendGroup(String from, String groupID, V2TIMMessage m, V2TIMValueCallback<V2TIMMessage> cb) {
        String bad = blank(groupID) ? "no group" : invalid(m);
        if (bad != null) {
            err(cb, ERR_INVALID_PARAMETERS, bad);
            return;
        }
        if (!set(members, groupID).contains(from)) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            err(cb, ERR_NOT_GROUP_MEMBER, "not a member of group " + groupID);
            return;
        }
        deliverGroup(from, groupID, m, cb);
    }

    /** Stores a checked group message and hands it to the listeners of a member logged in here. */
    void deliverGroup(String from, String groupID, V2TIMMessage m, V2TIMValueCallback<V2TIMMessage> cb) {
        stamp(m, from);
        m.groupID = groupID;
        groupMsgs.computeIfAbsent(groupID, k -> new ArrayList<>()).add(m);
        if (cb instanceof V2TIMSendCallback && m.imageElem != null) ((V2TIMSendCallback<V2TIMMessage>) cb).onProgress(100);
        ok(cb, m);
        if (loginUser == null || !set(members, groupID).contains(loginUser)) return;
        for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvNewMessage(m);
        V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo(from, m.nickName, m.faceUrl);
        for (V2TIMSimpleMsgListener l : simpleListeners) {
            if (m.textElem != null) l.onRecvGroupTextMessage(m.msgID, groupID, sender, m.textElem.getText());
            if (m.customElem != null) l.onRecvGroupCustomMessage(m.msgID, groupID, sender, m.customElem.getData());
        }
    }
}
