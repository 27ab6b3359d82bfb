// Stand-in for Tencent TPNS push written for this app.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushClickedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
