// Stand-in for EasyPhotos, written for this app: camera and album picks run in EasyPhotosActivity, which returns
// the result as a list of Photo under RESULT_PHOTOS.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public final class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static Builder createCamera(Activity activity, boolean useFileProvider) {
        return new Builder(activity, null, true, false, useFileProvider);
    }

    public static Builder createCamera(Fragment fragment, boolean useFileProvider) {
        return new Builder(fragment.requireActivity(), fragment, true, false, useFileProvider);
    }

    /**
     * The engine argument is ignored here; EasyPhotos uses it to load the images in its own album
     * screen.
     */
    public static Builder createAlbum(Activity activity, boolean showCamera, boolean useFileProvider, ImageEngine engine) {
        return new Builder(activity, null, false, showCamera, useFileProvider);
    }

    public static Builder createAlbum(Fragment fragment, boolean showCamera, boolean useFileProvider, ImageEngine engine) {
        return new Builder(fragment.requireActivity(), fragment, false, showCamera, useFileProvider);
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final Intent intent;

        Builder(Activity activity, Fragment fragment, boolean camera, boolean showCamera, boolean useFileProvider) {
            this.activity = activity;
            this.fragment = fragment;
            intent = new Intent(activity, EasyPhotosActivity.class)
                    .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera)
                    .putExtra(EasyPhotosActivity.EXTRA_SHOW_CAMERA, showCamera)
                    .putExtra(EasyPhotosActivity.EXTRA_FILE_PROVIDER, useFileProvider);
        }

        @SuppressWarnings("deprecation")
        public void start(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
