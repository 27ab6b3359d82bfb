// Stand-in for Tencent IM (V2TIM) written for this app: SDK entry, login, profiles and groups.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP = new V2TIMFriendshipManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH = new V2TIMOfflinePushManager();

    private final IMStore store = IMStore.INSTANCE;

    V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGES;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH;
    }

    /** Any positive app id is accepted; the listener hears connecting, then connected. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) return false;
        store.inited = true;
        store.sdkListener = listener;
        store.run(() -> {
            if (listener != null) {
                listener.onConnecting();
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (store.inited && !IMStore.blank(userID) && !userID.equals(store.loginUser)) {
            store.loginStatus = V2TIM_STATUS_LOGINING;
        }
        store.run(() -> {
            if (!store.inited) {
                IMStore.err(callback, IMStore.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            } else if (IMStore.blank(userID) || IMStore.blank(userSig)) {
                if (store.loginUser == null) store.loginStatus = V2TIM_STATUS_LOGOUT;
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "userID and userSig are required");
            } else {
                store.loginUser = userID;
                store.loginStatus = V2TIM_STATUS_LOGINED;
                store.profile(userID);
                IMStore.ok(callback);
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        store.run(() -> {
            store.loginUser = null;
            store.loginStatus = V2TIM_STATUS_LOGOUT;
            IMStore.ok(callback);
        });
    }

    public int getLoginStatus() {
        return store.loginStatus;
    }

    /** Stores nickname, face and allow type as the logged-in user's profile. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            if (info == null) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "no profile");
                return;
            }
            V2TIMUserFullInfo mine = store.profile(store.loginUser);
            if (info.getNickname() != null) mine.setNickname(info.getNickname());
            if (info.getFaceUrl() != null) mine.setFaceUrl(info.getFaceUrl());
            // The allow type is always copied, even when the caller never set it, whereas the real
            // SDK changes only the fields that were set on the info.
            mine.setAllowType(info.getAllowType());
            IMStore.ok(callback);
        });
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            if (userIDList != null) {
                for (String id : userIDList) if (!IMStore.blank(id)) list.add(store.profile(id).copy());
            }
            IMStore.ok(callback, list);
        });
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        IMStore.add(store.simpleListeners, listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        store.simpleListeners.remove(listener);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        // The priority argument is ignored in this stub, while the real SDK passes it on for the
        // group message.
        V2TIMMessage m = MESSAGES.createTextMessage(text);
        sendGroup(m, groupID, callback);
        return m.getMsgID();
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage m = MESSAGES.createCustomMessage(customData);
        sendGroup(m, groupID, callback);
        return m.getMsgID();
    }

    void sendGroup(V2TIMMessage m, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        store.run(() -> {
            if (store.ready(callback)) store.sendGroup(store.loginUser, groupID, m, callback);
        });
    }

    /** A group is made the first time someone joins it. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            if (IMStore.blank(groupID)) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "no group");
                return;
            }
            // Joining an unknown group creates it here, unlike the real service, which fails the
            // join when the group does not exist.
            IMStore.set(store.members, groupID).add(store.loginUser);
            IMStore.ok(callback);
        });
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            if (groupID == null || !IMStore.set(store.members, groupID).remove(store.loginUser)) {
                IMStore.err(callback, IMStore.ERR_NOT_GROUP_MEMBER, "not a member of group " + groupID);
                return;
            }
            IMStore.ok(callback);
        });
    }
}
