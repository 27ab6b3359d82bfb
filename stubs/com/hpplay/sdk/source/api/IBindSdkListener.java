// Stand-in for the Lebo (hpplay Lelink) casting SDK written for this app.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
