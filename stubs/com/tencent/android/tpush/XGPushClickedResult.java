// Stand-in for Tencent TPNS push written for this app.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushMessage {
    XGPushClickedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
