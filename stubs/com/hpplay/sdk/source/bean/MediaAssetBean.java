// Stand-in for the Lebo (hpplay Lelink) casting SDK written for this app.
package com.hpplay.sdk.source.bean;

public class MediaAssetBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
