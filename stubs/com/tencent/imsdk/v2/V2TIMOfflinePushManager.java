// Stand-in for Tencent IM (V2TIM) written for this app.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    V2TIMOfflinePushManager() {
    }

    /** Keeps the push token; no push server here sends to it. */
    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        IMStore store = IMStore.INSTANCE;
        store.run(() -> {
            if (!store.ready(callback)) return;
            store.pushConfig = config;
            IMStore.ok(callback);
        });
    }
}
