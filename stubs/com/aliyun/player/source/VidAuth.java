// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player.source;

import java.util.List;

public class VidAuth {
    private String vid;
    private String playAuth;
    private String title;
    private List<Definition> definition;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Definition> getDefinition() {
        return definition;
    }

    public void setDefinition(List<Definition> definition) {
        this.definition = definition;
    }
}
