// Stand-in for Tencent TPNS push written for this app.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Turns the push broadcasts into the callbacks below; the result callbacks have no sender here. */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
    public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_REGISTER_RESULT.equals(action)) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_CODE, 0), new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
        } else if (ACTION_TEXT_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
        } else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
            onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClickedResult(context, new XGPushClickedResult(title, content, custom));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
