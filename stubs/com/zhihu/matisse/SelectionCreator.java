// Stand-in for Matisse, written for this app: collects the pick options, then starts MatisseActivity for a result.
package com.zhihu.matisse;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    /** The options of the pick in progress; MatisseActivity reads them. */
    public static final class Spec {
        public Set<MimeType> mimeTypes;
        public int maxSelectable = 1;
        public final List<Filter> filters = new ArrayList<>();
        public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static Spec current = new Spec();

    private final Matisse matisse;
    private final Spec spec = new Spec();

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        spec.mimeTypes = mimeTypes;
    }

    /** The system picker draws its own screen, so the theme, counters, thumbnails, engine and preview are not used. */
    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator showPreview(boolean show) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        spec.maxSelectable = Math.max(1, max);
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        spec.filters.add(filter);
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void forResult(int requestCode) {
        current = spec;
        Intent intent = new Intent(matisse.activity, MatisseActivity.class);
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.activity.startActivityForResult(intent, requestCode);
        }
    }
}
