// Stand-in for Tencent IM's server-side API (a REST call there), which the app's server uses to push
// to a room's group, or from an official account to a user, what the app leaves to the server, and to set up
// those official accounts. It shares the IM stand-in's in-process store.
package com.tencent.imsdk.v2;

public final class IMCloud {
    private IMCloud() {
    }

    /** Imports an account with its nickname and face (account_import); an account already there takes them anew. */
    public static void importAccount(String id, String nick, String faceUrl) {
        IMStore s = IMStore.INSTANCE;
        s.run(() -> {
            s.profile(id).setNickname(nick);
            s.profile(id).setFaceUrl(faceUrl);
        });
    }

    /** Sends a custom message to a group on behalf of {@code from}, who need not be a member (an admin send). */
    public static void sendGroupCustomMessage(String from, String groupID, byte[] data) {
        IMStore s = IMStore.INSTANCE;
        s.run(() -> s.deliverGroup(from, groupID, V2TIMManager.getMessageManager().createCustomMessage(data), null));
    }

    /** Sends a custom one-to-one message from {@code from} (an official account) to {@code to}. */
    public static void sendC2CCustomMessage(String from, String to, byte[] data) {
        IMStore s = IMStore.INSTANCE;
        s.run(() -> s.sendC2C(from, to, V2TIMManager.getMessageManager().createCustomMessage(data), null));
    }
}
