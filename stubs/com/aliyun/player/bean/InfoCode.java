// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition
}
