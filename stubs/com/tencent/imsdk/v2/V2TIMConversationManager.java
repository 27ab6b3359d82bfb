// Stand-in for Tencent IM (V2TIM) written for this app: the logged-in user's conversation list.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    private final IMStore store = IMStore.INSTANCE;

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        IMStore.add(store.convListeners, listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        store.convListeners.remove(listener);
    }

    /** Newest activity first; nextSeq is the index the next page starts at. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMConversation> all = new ArrayList<>(store.convsOf(store.loginUser).values());
            all.sort((a, b) -> Long.compare(b.getOrderKey(), a.getOrderKey()));
            // The paging cursor here is a plain index into the list sorted newest first, where the
            // IM SDK's cursor is an opaque value to pass back unchanged.
            int from = (int) Math.max(0, Math.min(nextSeq, all.size()));
            int to = Math.min(all.size(), from + Math.max(0, count));
            IMStore.ok(callback, new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to, to >= all.size()));
        });
    }

    /** Drops the conversation and its messages from the logged-in user's side only. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            V2TIMConversation conv = store.findConv(store.loginUser, conversationID);
            if (conv == null) {
                IMStore.err(callback, IMStore.ERR_NOT_FOUND, "no conversation " + conversationID);
                return;
            }
            long before = store.totalUnread(store.loginUser);
            store.convsOf(store.loginUser).remove(conv.getUserID());
            IMStore.ok(callback);
            long total = store.totalUnread(store.loginUser);
            if (total != before) {
                for (V2TIMConversationListener l : store.convListeners) l.onTotalUnreadMessageCountChanged(total);
            }
        });
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            V2TIMConversation conv = store.findConv(store.loginUser, conversationID);
            if (conv == null) {
                IMStore.err(callback, IMStore.ERR_NOT_FOUND, "no conversation " + conversationID);
                return;
            }
            conv.draftText = IMStore.blank(draftText) ? null : draftText;
            IMStore.ok(callback);
            store.convChanged(store.loginUser, conv, false, store.totalUnread(store.loginUser));
        });
    }
}
