// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    public InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() {
        return code;
    }

    /** For CurrentPosition, the position in ms. */
    public long getExtraValue() {
        return extraValue;
    }
}
