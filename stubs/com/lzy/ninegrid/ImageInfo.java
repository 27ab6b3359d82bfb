// Stand-in for NineGridView, written for this app: one image of the grid and, after a tap, its cell's bounds.
package com.lzy.ninegrid;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public int imageViewWidth;
    public int imageViewHeight;
    public int imageViewX;
    public int imageViewY;
    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
