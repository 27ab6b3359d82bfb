// stand-in for SVGAPlayer written for this app
package com.opensource.svgaplayer;

/** What the stand-in parser knows of an animation file: its key and size. It plays for a fixed time. */
public class SVGAVideoEntity {
    public static long playMs = 1000;
    private final String cacheKey;
    private final int byteCount;

    public SVGAVideoEntity(String cacheKey, int byteCount) {
        this.cacheKey = cacheKey;
        this.byteCount = byteCount;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getByteCount() {
        return byteCount;
    }

    public long getDurationMs() {
        return playMs;
    }
}
