// Stand-in for Tencent TPNS push written for this app.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.util.UUID;

public class XGPushManager {
    /**
     * Registration gives this device a token (random, kept for the process), answers the callback
     * on the main thread and tells the app's push receiver.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (XGPushConfig.class) {
                if (XGPushConfig.token == null) XGPushConfig.token = UUID.randomUUID().toString();
            }
            if (callback != null) callback.onSuccess(XGPushConfig.token, 0);
            Intent intent = new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT).setPackage(app.getPackageName());
            intent.putExtra(XGPushBaseReceiver.EXTRA_CODE, 0).putExtra(XGPushBaseReceiver.EXTRA_TOKEN, XGPushConfig.token);
            app.sendBroadcast(intent);
        });
    }

    /** There is no log server here, so the upload fails. */
    public static void uploadLogFile(Context context, HttpRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onFailure(-1, "no log server");
        });
    }
}
