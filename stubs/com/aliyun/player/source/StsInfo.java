// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.source;

/** Only passed through by the app; the stand-in player needs no credentials. */
public class StsInfo {
}
