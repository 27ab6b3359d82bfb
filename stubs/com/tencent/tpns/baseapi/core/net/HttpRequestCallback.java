// Stand-in for Tencent TPNS push written for this app.
package com.tencent.tpns.baseapi.core.net;

public interface HttpRequestCallback {
    void onSuccess(String result);

    void onFailure(int code, String message);
}
