// Stand-in for Tencent IM (V2TIM) written for this app: friend lists and blacklists kept in the store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class V2TIMFriendshipManager {
    private final IMStore store = IMStore.INSTANCE;

    V2TIMFriendshipManager() {
    }

    private Set<String> friendsOf(String userID) {
        return IMStore.set(store.friends, userID);
    }

    /** Single adds the user to my list; both also adds me to theirs. */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            String id = application == null ? null : application.getUserID();
            if (IMStore.blank(id) || id.equals(store.loginUser)) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "invalid friend " + id);
                return;
            }
            // The friend is linked at once, whatever the other user's allow type, unlike the real
            // SDK, where a user who requires confirmation gets a pending application instead.
            link(store.loginUser, id, application.getAddType() == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH);
            IMStore.ok(callback, new V2TIMFriendOperationResult(id));
        });
    }

    private void link(String me, String other, boolean both) {
        friendsOf(me).add(other);
        if (both) friendsOf(other).add(me);
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                friendsOf(store.loginUser).remove(id);
                if (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) friendsOf(id).remove(store.loginUser);
                results.add(new V2TIMFriendOperationResult(id));
            }
            IMStore.ok(callback, results);
        });
    }

    /** A blocked user can no longer send me one-to-one messages. */
    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                IMStore.set(store.blacks, store.loginUser).add(id);
                results.add(new V2TIMFriendOperationResult(id));
            }
            IMStore.ok(callback, results);
        });
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                IMStore.set(store.blacks, store.loginUser).remove(id);
                results.add(new V2TIMFriendOperationResult(id));
            }
            IMStore.ok(callback, results);
        });
    }

    /** The applicant becomes my friend; agree-and-add makes it both ways. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            String id = application == null ? null : application.getUserID();
            if (IMStore.blank(id)) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "no applicant");
                return;
            }
            link(id, store.loginUser, responseType == V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD);
            IMStore.ok(callback, new V2TIMFriendOperationResult(id));
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            if (application == null || IMStore.blank(application.getUserID())) {
                IMStore.err(callback, IMStore.ERR_INVALID_PARAMETERS, "no applicant");
                return;
            }
            // No friend state changes here, while the real SDK removes the refused application
            // from the pending list.
            IMStore.ok(callback, new V2TIMFriendOperationResult(application.getUserID()));
        });
    }

    /** Single looks only at my list; both also looks at theirs. */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        store.run(() -> {
            if (!store.ready(callback)) return;
            List<V2TIMFriendCheckResult> results = new ArrayList<>();
            for (String id : userIDList) {
                int type = friendsOf(store.loginUser).contains(id) ? V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_MY_FRIEND_LIST : 0;
                if (checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && friendsOf(id).contains(store.loginUser)) {
                    type |= V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_OTHER_FRIEND_LIST;
                }
                results.add(new V2TIMFriendCheckResult(id, type));
            }
            IMStore.ok(callback, results);
        });
    }
}
