// Stand-in for NineGridView, written for this app: the images of one grid and what a tap on one does.
package com.lzy.ninegrid;

import android.content.Context;

import java.util.List;

public class NineGridViewAdapter {
    private final List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /** Called with the index of the tapped image. */
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
    }
}
