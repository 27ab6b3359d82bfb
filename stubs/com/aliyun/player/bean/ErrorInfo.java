// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.bean;

public class ErrorInfo {
    public static final int EMPTY_SOURCE = 1;
    private final int code;
    private final String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
