// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.source;

public enum Definition {
    DEFINITION_AUTO
}
