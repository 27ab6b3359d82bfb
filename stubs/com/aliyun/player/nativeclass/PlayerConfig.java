// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public boolean mClearFrameWhenStop;
}
