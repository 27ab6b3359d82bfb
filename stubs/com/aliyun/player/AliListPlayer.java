// stand-in for the Aliyun player SDK written for this app
package com.aliyun.player;

import android.content.Context;

import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;
import java.util.Map;

/** A player over a list of URLs keyed by the caller's ids; moveTo switches to one and prepares it. */
public class AliListPlayer extends AliPlayer {
    private final Map<String, String> urls = new HashMap<>();

    protected AliListPlayer(Context context) {
        super(context);
    }

    public void addUrl(String url, String uid) {
        urls.put(uid, url);
    }

    public void moveTo(String uid) {
        stop();
        UrlSource source = new UrlSource();
        source.setUri(uid == null ? null : urls.get(uid));
        setDataSource(source);
        prepare();
    }

    public void moveTo(String uid, StsInfo stsInfo) {
        moveTo(uid);
    }
}
